// Stand-in for the Appnext SDK class BannerSize.
package com.appnext.banners;

public final class BannerSize {
    public static final BannerSize BANNER = new BannerSize();
}

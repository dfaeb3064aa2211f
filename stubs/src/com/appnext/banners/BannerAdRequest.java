// Stand-in for the Appnext SDK class BannerAdRequest.
package com.appnext.banners;

public class BannerAdRequest {
}

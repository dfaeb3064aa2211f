// Stand-in for the Appnext SDK interface OnAdError.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}

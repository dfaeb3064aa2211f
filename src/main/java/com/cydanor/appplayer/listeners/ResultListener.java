/*
 * Callback that async tasks use to hand back a string, a download link or a bitmap, each typed as
 * Object.
 */
package com.cydanor.appplayer.listeners;

public interface ResultListener {
    void onStringResult(Object result);
    void onDownloadLink(Object link);
    void onBitmapResult(Object bitmap);

}

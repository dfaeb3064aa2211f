package com.cydanor.appplayer.listeners;

/**
 * Callback for string or bitmap results from background tasks.
 */
public interface ResultListener {
    void onStringResult(Object result);
    void onStringError(Object result);
    void onBitmapResult(Object bitmap);

}

/*
 * Receives a stream lookup's raw response, with found and failed outcomes split into separate
 * methods.
 */
package com.cydanor.appplayer.listeners;

public interface UrlCallback {
    void onUrlFound(Object result);
    void onUrlFailed(Object result);
}

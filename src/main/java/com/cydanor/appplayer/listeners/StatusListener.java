/*
 * Callback contract that reports progress text through onStatus and completion through onFinish.
 */
package com.cydanor.appplayer.listeners;

public interface StatusListener {
    void onStatus(String status);
    void onFinish();

}

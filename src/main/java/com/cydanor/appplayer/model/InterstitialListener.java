package com.cydanor.appplayer.model;

/**
 * Receives a single notification for any interstitial event.
 */
public interface InterstitialListener {

    //Interstitial methods CALLS
    void onAdEvent();

}

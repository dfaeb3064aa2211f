/*
 * Lists the stages an interstitial ad passes through. Each constant carries a string label equal
 * to its own name, which getValue returns.
 */
package com.cydanor.appplayer.model;

public enum InterstitialState {
    INIT("INIT"),
    LOADED("LOADED"),
    FAILED("FAILED"),
    OPENED("OPENED"),
    CLOSED("CLOSED"),
    SHOWED("SHOWED");

    private final String interstitialState;

    private InterstitialState(String interstitialState) {
        this.interstitialState = interstitialState;
    }

    public String getValue() {
        return this.interstitialState;
    }
}

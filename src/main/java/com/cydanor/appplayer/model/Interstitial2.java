/*
 * Holds one interstitial ad slot: an id, a placement and a network type from configuration, plus a
 * mutable load state that starts at INIT. Equality depends on id alone, so List.contains and
 * indexOf match a slot with the same id even when its state differs. toString builds a multi-line
 * dump of all four values for logging.
 */
package com.cydanor.appplayer.model;

public class Interstitial2 {

    private int id;
    private String placementId;
    private String networkType;
    private InterstitialState state = InterstitialState.INIT;

    public int getId() {
        return id;
    }
    public void setState(InterstitialState state) {
        this.state = state;
    }
    public String getPlacementId() {
        return placementId;
    }
    public String getNetworkType(){
        return networkType;
    }
    public InterstitialState getState() {
        return state;
    }

    @Override
    public boolean equals(Object inter){
        Interstitial2 interComp = (Interstitial2) inter;
        return id==interComp.getId();
    }

    @Override
    public String toString() {
        return (
                    "-------------------\n"
                    +" id: "+id
                    +"\n placementId: "+placementId
                    +"\n networkType: "+networkType
                    +"\n state: "+ state.toString()
                    +"\n"
                );
    }
}

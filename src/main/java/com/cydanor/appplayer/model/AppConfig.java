/*
 * Holds app settings: the mode, the music source, banner and interstitial ad setup,
 * cross-promotion, SoundCloud IDs and the latest version code. It also turns the one-letter codes
 * for mode and music service into named values. Only scIDs has a setter and the class never
 * assigns its other fields, so from outside the class those fields can only be filled by
 * reflection.
 */
package com.cydanor.appplayer.model;

import java.util.List;

public class AppConfig {

    private String appMode;
    private String musicService;
    private String firstBannerNetwork;
    private String firstBannerPlacementId;
    private String secondBannerNetwork;
    private String secondBannerPlacementId;
    /**
     * Defaults to an empty string rather than null, so callers get "" when nothing replaces it.
     */
    private String crossPromotionPackage = "";
    private String crossPromotionImage;
    private String crossPromotionTitle;
    private String crossPromotionDescription;
    private String moreApps;
    private String[] scIDs;
    private String urlSCTest;
    private int[][] interstitialOrder;
    private List<Interstitial2> interstitials;
    /**
     * The newest versionCode of the app; a higher one than the installed app's offers an update.
     */
    private int lastVersionCode;

    /**
     * Maps the first letter of appMode to a mode name, and any other letter or an empty string
     * keeps the LOCAL default. Example: "Downloader" gives DOWNLOADER, and "X" gives LOCAL. The L
     * check only restates the default.
     */
    public String getAppModeName(){
        String mode = "LOCAL";
        if(appMode.startsWith("P"))mode="PLAYER";
        if(appMode.startsWith("D"))mode="DOWNLOADER";
        if(appMode.startsWith("L"))mode="LOCAL";

        return mode;
    }
    /**
     * Maps musicService "S" or "Q" to a service, and unknown codes keep SOUNDCLOUD. A null code
     * makes the string switch throw, and the catch also turns that into SOUNDCLOUD.
     */
    public MusicService2 getMusicService(){
        MusicService2 mService = MusicService2.SERVICE_SOUNDCLOUD;
        try{
            switch (musicService){
                case "S":{
                    mService = MusicService2.SERVICE_SOUNDCLOUD;
                    break;
                }
                case "Q":{
                    mService = MusicService2.SERVICE_QQMUSIC;
                    break;
                }
            }
        }catch(Exception e){
            mService = MusicService2.SERVICE_SOUNDCLOUD;
        }
        return mService;
    }


    public void setScIDs(String[] scIDs){
   		this.scIDs = scIDs;
   	}

    public String getFirstBannerNetwork() {
        return firstBannerNetwork;
    }

    public String getFirstBannerPlacementId() {
        return firstBannerPlacementId;
    }

    public String getSecondBannerNetwork() {
        return secondBannerNetwork;
    }

    public String getSecondBannerPlacementId() {
        return secondBannerPlacementId;
    }


    public String getCrossPromotionPackage() {
        return crossPromotionPackage;
    }
    public String getCrossPromotionImage() {
        return crossPromotionImage;
    }

    public List<Interstitial2> getInterstitials() {
        return interstitials;
    }

    public int[][] getInterstitialOrder() {
        return interstitialOrder;
    }

    public String[] getScIDs() {
        return scIDs;
    }
    public String getUrlSCTest() {
        return urlSCTest;
    }
    public int getLastVersionCode() {
        return lastVersionCode;
    }
}

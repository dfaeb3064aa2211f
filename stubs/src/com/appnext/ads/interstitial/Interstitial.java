// Stand-in for the Appnext SDK class Interstitial.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private OnAdLoaded onLoaded;
    private OnAdClosed onClosed;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded cb) {
        onLoaded = cb;
    }

    public void setOnAdClosedCallback(OnAdClosed cb) {
        onClosed = cb;
    }

    public void setOnAdClickedCallback(OnAdClicked cb) {
    }

    public void setOnAdErrorCallback(OnAdError cb) {
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            if (onLoaded != null) onLoaded.adLoaded(placementId);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Nothing is displayed here, unlike the SDK's full-screen ad; only the closed callback runs on
     * a later main-loop turn.
     */
    public void showAd() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (onClosed != null) onClosed.onAdClosed();
        });
    }
}

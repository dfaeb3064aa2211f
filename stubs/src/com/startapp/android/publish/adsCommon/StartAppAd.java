// Stand-in for the StartApp SDK class StartAppAd.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public boolean isReady() {
        return loaded;
    }

    public void loadAd(final AdEventListener l) {
        handler.post(() -> {
            loaded = true;
            if (l != null) l.onReceiveAd(this);
        });
    }

    /**
     * Displays nothing; unlike the SDK, it just calls adDisplayed now and adHidden on a later
     * turn.
     */
    public boolean showAd(final AdDisplayListener l) {
        if (!loaded) return false;
        loaded = false;
        if (l != null) {
            l.adDisplayed(this);
            handler.post(() -> l.adHidden(this));
        }
        return true;
    }
}

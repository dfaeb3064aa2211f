// Stand-in for the AdMob SDK class AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /**
     * Just restyles this view and reports success, while the real SDK fetches an ad and can fail.
     */
    public void loadAd(AdRequest request) {
        setText("AdMob");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF4285F4);
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
        handler.post(() -> {
            if (listener != null) listener.onAdLoaded();
        });
    }
}

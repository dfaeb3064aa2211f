// Stand-in for the Facebook Audience Network SDK class AdView.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setText("Facebook");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1877F2);
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /**
     * Always reports success on the next main-loop turn without fetching, unlike the real SDK.
     */
    public void loadAd() {
        handler.post(() -> {
            if (listener != null) listener.onAdLoaded(this);
        });
    }
}

// Stand-in for the Appnext SDK class BannerView.
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private String placementId;

    public BannerView(Context context) {
        super(context);
        setText("Appnext");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF00A86B);
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setPlacementId(String id) {
        placementId = id;
    }

    public void setBannerSize(BannerSize size) {
    }

    public void setBannerListener(BannerListener l) {
        listener = l;
    }

    /**
     * Reports a load without fetching anything, while the SDK requests a real ad and may call
     * onError instead.
     */
    public void loadAd(BannerAdRequest request) {
        handler.post(() -> {
            if (listener != null) listener.onAdLoaded(placementId);
        });
    }
}

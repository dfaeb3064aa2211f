// Stand-in for the StartApp SDK banner view.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    public Banner(Context context) {
        super(context);
        setText("StartApp");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFF26B21);
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    /**
     * Ignores the listener, so no banner callback ever fires.
     */
    public void setBannerListener(BannerListener listener) {
    }
}

// Stand-in for the StartApp SDK banner view (ads.c.a_2).
package com.startapp.android.publish.ads.c;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class a_2 extends TextView {
    public a_2(Context context) {
        super(context);
        setText("StartApp");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFF26B21);
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(c listener) {
    }
}

// Stand-in for the StartApp SDK class StartAppAd.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void q() {
    }

    public boolean m() {
        return loaded;
    }

    public void a(final com.startapp.android.publish.adsCommon.b.b l) {
        handler.post(() -> {
            loaded = true;
            if (l != null) l.a(this);
        });
    }

    public boolean a(final com.startapp.android.publish.adsCommon.b.a l) {
        if (!loaded) return false;
        loaded = false;
        if (l != null) {
            l.b(this);
            handler.post(() -> l.a(this));
        }
        return true;
    }
}

// Stand-in for the StartApp SDK banner listener (ads.c.c).
package com.startapp.android.publish.ads.c;

import android.view.View;

public interface c {
    void a(View banner);

    void b(View banner);

    void c(View banner);
}

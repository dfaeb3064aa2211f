// Stand-in for the StartApp SDK load listener (adsCommon.b.b).
package com.startapp.android.publish.adsCommon.b;

import com.startapp.android.publish.adsCommon.a_2;

public interface b {
    void a(a_2 ad);

    void b(a_2 ad);
}

// Stand-in for the StartApp SDK ad object class (adsCommon.a_2).
package com.startapp.android.publish.adsCommon;

public class a_2 {
}

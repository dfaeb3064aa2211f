// Stand-in for the StartApp SDK ad object class.
package com.startapp.android.publish.adsCommon;

public class Ad {
}

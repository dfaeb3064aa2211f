// Stand-in for the Facebook Audience Network SDK class AdError.
package com.facebook.ads;

public class AdError {
}

// Stand-in for the Appnext SDK class AppnextError.
package com.appnext.core;

public class AppnextError {
}

/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package com.google.android.gms.internal.ads;

public class mf {
    public static final df U4 = new df();
}

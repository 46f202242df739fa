/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class bk {
    public bk(Context context, String adUnitId) {
    }

    // Loads no interstitial.
    public void f(AdRequest request, InterstitialAdLoadCallback callback) {
    }
}

/*
 * STAND-IN for Google's Mobile Ads SDK, which the registry here doesn't serve and whose ad
 * service can't be had: a plain stand-in that lets the app's code run. It loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    // Completes at once and calls the listener back.
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once, inside initialize, with an empty status; the SDK calls it
        // once its initialization has completed, with each adapter's status.
        listener.onInitializationComplete(new InitializationStatus());
    }
}

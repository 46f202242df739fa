/*
 * STAND-IN for Google's Mobile Ads SDK, which the registry here doesn't serve and whose ad
 * service can't be had: a plain stand-in that lets the app's code run. It loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * No dimensions here; the SDK's is 300 by 250.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    /**
     * Ignores the width; the SDK computes a banner size for it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}

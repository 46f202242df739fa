/*
 * STAND-IN for Google's Mobile Ads SDK, which the registry here doesn't serve and whose ad
 * service can't be had: a plain stand-in that lets the app's code run. It loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

// A plain view that loads nothing.
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing, as do the setters above, so no ad is requested or shown; the SDK's AdView
     * loads an ad for the set size and unit id.
     */
    public void loadAd(AdRequest adRequest) {
    }
}

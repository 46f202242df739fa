/*
 * Runnable that hands its stored context, ad unit id, request and load callback to a new bk,
 * calling f with the result of adRequest.a() and the callback.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.Pn;
import com.google.android.gms.internal.ads.bk;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;

public final class InterstitialAdLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final InterstitialAdLoadCallback loadCallback;

    public InterstitialAdLoader(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        // Only IllegalStateException is caught here; it is passed to Pn.c(context).b with the tag
        // InterstitialAd.load, and any other exception still leaves run.
        try {
            new bk(context, adUnitId).f(adRequest.a(), loadCallback);
        } catch (IllegalStateException e) {
            Pn.c(context).b(e, "InterstitialAd.load");
        }
    }
}

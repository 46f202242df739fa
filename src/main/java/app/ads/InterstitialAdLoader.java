package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.Pn;
import com.google.android.gms.internal.ads.bk;

import M1.b_2;
import z1.g_2;

/**
 * Holds all four load arguments so that run() can start the load later, on whichever thread runs
 * it.
 */
public final class InterstitialAdLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final g_2 adRequest;
    public final b_2 loadCallback;

    public InterstitialAdLoader(Context context, String adUnitId, g_2 adRequest, b_2 loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        g_2 adRequest = this.adRequest;
        b_2 loadCallback = this.loadCallback;
        try {
            new bk(context, adUnitId).f(adRequest.a(), loadCallback);
        } catch (IllegalStateException e) {
            Pn.c(context).b(e, "InterstitialAd.load");
        }
    }
}

/*
 * STAND-IN for Google's Mobile Ads SDK, which the registry here doesn't serve and whose ad
 * service can't be had: a plain stand-in that lets the app's code run. It loads and shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    // The request that the SDK's loaders take.
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        /**
         * Builds a request that carries nothing; the SDK's builder also takes keywords, extras and
         * other targeting before build.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

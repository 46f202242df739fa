/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public class Fu implements rz0 {
    private final Context context;

    public Fu(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }

    public Object b() {
        return context;
    }
}

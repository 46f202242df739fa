/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.TimeUnit;

public class Ka0 {
    // A task that produces no signals: it completes at once with no value.
    public Ka0 b(Ma0 type, Object input) {
        return this;
    }

    public Ka0 f(qk0 function) {
        return this;
    }

    public Ka0 i(long timeout, TimeUnit unit) {
        return this;
    }

    public wa0 a() {
        wa0 future = new wa0();
        future.complete(null);
        return future;
    }
}

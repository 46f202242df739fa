/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package com.google.android.gms.internal.ads;

import futures.FutureResult;

import java.util.concurrent.Executor;

public class Kk0 {
    // Runs the function on the future's value, on the executor.
    public static FutureResult n(FutureResult input, qk0 function, Executor executor) {
        FutureResult output = new FutureResult();
        executor.execute(() -> {
            try {
                output.complete(function.b(input.get()).get());
            } catch (Exception e) {
                output.fail(e);
            }
        });
        return output;
    }

    public static FutureResult h(Object value) {
        FutureResult future = new FutureResult();
        future.complete(value);
        return future;
    }

    public static void r(wa0 future, Gk0 callback, Executor executor) {
        executor.execute(() -> {
            try {
                callback.c(future.get());
            } catch (Exception e) {
                callback.a(e);
            }
        });
    }
}

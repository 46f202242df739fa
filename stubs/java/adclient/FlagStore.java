/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package adclient;

import com.google.android.gms.internal.ads.df;

// The SDK's flags: each holds its default.
public class FlagStore {
    private static final FlagStore INSTANCE = new FlagStore();

    public static FlagStore getInstance() {
        return INSTANCE;
    }

    public Object get(df flag) {
        return 10;
    }
}

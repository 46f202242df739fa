/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

import android.content.Context;

public class DeviceIdProvider {
    // ConsentStatus never asks: consent collection is always enabled here.
    public static String getDeviceId(Context context) {
        return "";
    }
}

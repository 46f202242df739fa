/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

import android.content.Context;

import consent.ConsentManager;

public class ConsentComponent {
    private final Context context;

    ConsentComponent(Context context) {
        this.context = context;
    }

    public static ConsentComponent get(Context context) {
        return new ConsentComponent(context.getApplicationContext());
    }

    public ConsentManager getConsentManager() {
        return new StandInConsentManager(context);
    }

    public ConsentFormLoader getFormLoader() {
        return new ConsentFormLoader();
    }
}

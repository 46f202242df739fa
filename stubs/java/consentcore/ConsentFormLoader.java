/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

import android.app.Activity;

import consent.ConsentForm;
import consent.ConsentUtils;

public class ConsentFormLoader {

    // The form loads and completes at once, with no error.
    public void loadAndShow(ConsentUtils.FormLoadListener onLoaded, ConsentUtils.InfoUpdateListener onFailure) {
        // The onFailure listener is never called; this stub cannot fail, unlike UMP.
        onLoaded.onFormLoaded(new ConsentForm());
    }

    /**
     * Unlike UMP, no privacy options form is shown; the listener gets null at once.
     */
    public void showPrivacyOptionsForm(Activity activity, ConsentForm.InfoListener listener) {
        listener.onStatusUpdated(null);
    }
}

/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

import android.app.Activity;

import consent.ConsentForm;
import consent.ConsentUtils;

public class FormShowCallback implements ConsentUtils.FormLoadListener {
    private final ConsentForm.InfoListener listener;

    public FormShowCallback(Activity activity, ConsentForm.InfoListener listener) {
        // Unlike UMP, no form is shown over the activity, which is dropped.
        this.listener = listener;
    }

    // The form is dismissed at once, with no error.
    @Override
    public void onFormLoaded(ConsentForm consentForm) {
        listener.onStatusUpdated(null);
    }
}

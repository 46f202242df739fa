/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

import android.app.Activity;
import android.content.Context;

import consent.ConsentManager;
import consent.ConsentRequest;
import consent.ConsentStatus;

public class StandInConsentManager implements ConsentManager {
    private final ConsentStatus status;

    StandInConsentManager(Context context) {
        status = new ConsentStatus.Builder(context).build();
    }

    // The consent information is up to date at once.
    @Override
    public void requestConsent(Activity activity, ConsentRequest consentRequest,
            ConsentDismissListener dismissListener, ConsentInfoListener updateListener) {
        // updateListener is never called and no request is sent.
        dismissListener.onDismissed();
    }

    @Override
    public ConsentRequirement getConsentRequirement() {
        // Always NOT_REQUIRED, unlike UMP, whose answer comes from its server.
        return ConsentRequirement.NOT_REQUIRED;
    }

    @Override
    public boolean canRequestAds() {
        return status.canRequestAds();
    }

    @Override
    public int getStatus() {
        return status.getFormStatus();
    }
}

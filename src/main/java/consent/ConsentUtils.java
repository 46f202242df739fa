/*
 * Static helpers that reach the consent manager and form loader through ConsentComponent and show
 * the consent or privacy options form from an activity.
 */
package consent;

import android.app.Activity;
import android.content.Context;

import consentcore.ConsentComponent;
import consentcore.ConsentFormLoader;
import consentcore.FormPreconditions;
import consentcore.FormShowCallback;

public abstract class ConsentUtils {

    public static ConsentManager getConsentManager(Context context) {
        return ConsentComponent.get(context).getConsentManager();
    }

    /**
     * The listener is called with null when no form is needed; otherwise the form loader reports
     * through it, both from the show callback and from the second callback that takes an error.
     */
    public static void showConsentForm(Activity activity, ConsentForm.InfoListener onInfoListener) {
        // Ads can already be requested, so no form is needed.
        if (ConsentComponent.get(activity).getConsentManager().canRequestAds()) {
            onInfoListener.onStatusUpdated(null);
            return;
        }
        ConsentFormLoader forms = ConsentComponent.get(activity).getFormLoader();
        FormPreconditions.check();
        forms.loadAndShow(new FormShowCallback(activity, onInfoListener), onInfoListener::onStatusUpdated);
    }

    /**
     * Opens the privacy options form without checking canRequestAds first.
     */
    public static void showPrivacyOptions(Activity activity, ConsentForm.InfoListener onInfoListener) {
        ConsentComponent.get(activity).getFormLoader().showPrivacyOptionsForm(activity, onInfoListener);
    }

    /**
     * Listener that receives a consent form.
     */
    public interface FormLoadListener {
        void onFormLoaded(ConsentForm consentForm);
    }

    /**
     * Listener that receives a {@link ConsentFormError}.
     */
    public interface InfoUpdateListener {
        void onInfoUpdated(ConsentFormError error);
    }
}

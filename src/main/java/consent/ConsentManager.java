package consent;

import android.app.Activity;

/**
 * Manages consent request and status.
 */
public interface ConsentManager {

    /**
     * Requests consent.
     *
     * @param activity The activity the request is made from.
     * @param consentRequest The parameters of the consent request.
     * @param dismissListener The listener without arguments.
     * @param updateListener The listener that receives a {@link ConsentFormError}.
     */
    void requestConsent(
            Activity activity,
            ConsentRequest consentRequest,
            ConsentDismissListener dismissListener,
            ConsentInfoListener updateListener);

    /**
     * Gets the consent requirement type.
     *
     * @return The consent requirement type.
     */
    ConsentRequirement getConsentRequirement();

    /**
     * Checks whether ads can be requested.
     *
     * @return True if ads can be requested.
     */
    boolean canRequestAds();

    /**
     * Gets the form status.
     *
     * @return The form status code.
     */
    int getStatus();

    /**
     * Declaration order fixes the ordinals, with UNKNOWN at 0; reordering changes any value taken
     * from ordinal().
     */
    enum ConsentRequirement {
        // The requirement is unknown.
        UNKNOWN,

        // The requirement is not required.
        NOT_REQUIRED,

        // The requirement is required.
        REQUIRED
    }


    /**
     * Listener without arguments.
     */
    interface ConsentDismissListener {
        /**
         * Takes no arguments, so a listener that needs the outcome has to ask the manager after it
         * fires.
         */
        void onDismissed();
    }

    /**
     * Listener that receives a {@link ConsentFormError}.
     */
    interface ConsentInfoListener {
        void onStatusUpdated(ConsentFormError error);
    }
}

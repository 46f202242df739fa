package consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import consentcore.ConsentCollection;
import consentcore.DeviceIdProvider;

/**
 * Holds whether ads can be requested and the status read from the builder.
 */
public class ConsentStatus {

    private final boolean canRequestAds;
    private final int formStatus;

    /**
     * The status is copied from the builder at construction, so later changes to the builder do
     * not affect this instance.
     */
    ConsentStatus(boolean canRequestAds, Builder builder) {
        this.canRequestAds = canRequestAds;
        this.formStatus = builder.status;
    }

    /**
     * Gets the form status.
     *
     * @return Form status code.
     */
    public int getFormStatus() {
        return formStatus;
    }

    /**
     * Checks if ads can be requested.
     *
     * @return {@code true} if ads can be requested.
     */
    public boolean canRequestAds() {
        return canRequestAds;
    }

    public static class Builder {

        // Forces ad requests to be allowed.
        private boolean debugForced;

        // List to store test device IDs.
        private final List testDeviceIds = new ArrayList();

        // Initialize form status to zero.
        private int status = 0;

        // Application context.
        private final Context context;

        public Builder(Context context) {
            // Only the application context is kept, so a builder made from an activity does not
            // hold on to that activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Builds a {@link ConsentStatus} instance.
         *
         * @return New {@link ConsentStatus}.
         */
        public ConsentStatus build() {
            // When this is true, the || below short-circuits, so the device id is never looked up
            // and the test list is never checked.
            boolean consentCollectionEnabled = ConsentCollection.isEnabled(true);

            // Can request if the check passes, the device is a test device or requests are forced.
            boolean canRequestAds = consentCollectionEnabled || testDeviceIds.contains(DeviceIdProvider.getDeviceId(context)) || debugForced;

            return new ConsentStatus(canRequestAds, this);
        }
    }
}

package consent;

/**
 * The parameters of a consent request.
 */
public class ConsentRequest {

    private final boolean tagForUnderAgeOfConsent;
    private final boolean debugMode;

    ConsentRequest(ConsentRequestBuilder builder) {
        this.tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        this.debugMode = builder.debugMode;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static class ConsentRequestBuilder {
        private boolean tagForUnderAgeOfConsent;
        private boolean debugMode;

        public ConsentRequestBuilder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest(this);
        }
    }
}

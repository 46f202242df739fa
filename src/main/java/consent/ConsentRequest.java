/*
 * Lets callers describe a consent request by chaining setter calls. Each builder setter returns
 * the builder itself, and build returns a new ConsentRequest, which declares no fields.
 */
package consent;

/**
 * The parameters of a consent request.
 */
public class ConsentRequest {

    public static class ConsentRequestBuilder {

        public ConsentRequestBuilder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestBuilder setDebugMode(boolean debugMode) {
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest();
        }
    }
}

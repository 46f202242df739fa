/*
 * STAND-IN for Google's consent SDK (UMP), which the registry here doesn't serve: consent is not
 * required, ads may be requested, and a form completes at once with no error.
 */
package consentcore;

public class ConsentCollection {
    // Consent isn't collected here, so whatever the default asks for stands.
    public static boolean isEnabled(boolean defaultValue) {
        return defaultValue;
    }
}

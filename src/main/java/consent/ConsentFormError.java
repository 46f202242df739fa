/*
 * Immutable value that pairs a numeric error code with a message; both are fixed in the
 * constructor and read back through plain getters.
 */
package consent;

/**
 * An error of the consent flow: a code and a message.
 */
public class ConsentFormError {

    private final int errorCode;
    private final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

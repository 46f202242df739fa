/*
 * Holds only a nested callback type through which a consent flow reports its outcome, either a
 * ConsentFormError or null.
 */
package consent;

/**
 * A consent form, and the listener told when it is done.
 */
public class ConsentForm {

    /**
     * Receives null when the form completed without an error.
     */
    public interface InfoListener {
        void onStatusUpdated(ConsentFormError error);
    }
}

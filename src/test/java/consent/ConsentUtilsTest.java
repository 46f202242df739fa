/*
 * Runs ConsentUtils.showConsentForm on a bare, unstarted activity and expects its callback to have
 * been given null by the time the call returns.
 */
package consent;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentUtilsTest {

    @Test
    public void noFormWhenAdsAreAlreadyAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The slot starts non-null, so a null at the end shows the callback ran, at once and with
        // null; an uncalled callback would leave it non-null.
        ConsentFormError[] answer = {new ConsentFormError(-1, "not called")};
        ConsentUtils.showConsentForm(activity, error -> answer[0] = error);
        assertNull(answer[0]);
    }
}

/*
 * Checks what the application and LauncherActivity do on start: which saved preferences are
 * applied, where a launch is routed, and which flags the open counter sets. A ListingsServer from
 * Fixtures runs for each test, and Fixtures.settle takes it down afterwards. Started activities
 * are read from Robolectric's shadows, since nothing is started for real.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Set;

import listings.ListingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final TVListingsApplication app = (TVListingsApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
    private ListingsServer server;

    @Before
    public void startServer() throws Exception {
        server = Fixtures.startServer();
    }

    @After
    public void stopServer() throws Exception {
        Fixtures.settle(server);
    }

    private String startedBy(Activity activity) {
        // Takes the next started intent off the shadow's queue, so each call sees a later start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theApplicationTakesTheSavedCategoriesAndNightMode() {
        prefs.edit().putStringSet("UTILS_SET_CATEGORY", Set.of("Film", "News"))
                .putString("UK_UTILS_THEME", "MODE_NIGHT_YES").commit();
        // The application was created before the test wrote the preferences, so onCreate is called
        // again to read the categories and the theme.
        app.onCreate();
        assertEquals(Set.of("Film", "News"), app.getCategories());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is process-wide static state, so it is reset for the tests that
        // follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void aFirstRunGoesToTheProvidersAndASetUpAppToTheGuideCountingOpens() {
        // With no provider set up, a launch goes to provider selection, and it also creates the
        // CHANNEL_DEFAULT notification channel.
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(UKProviderActivity.class.getName(), startedBy(first));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("CHANNEL_DEFAULT"));

        Fixtures.setUpProvider();
        // Starting from 18 opens, one launch makes 19 and sets no flag. The next launch, the 20th
        // open, sets both the rate request and the channel reduction flags.
        prefs.edit().putInt("STARTUP_COUNT_APP_OPENS", 18).commit();
        assertEquals(UKMainActivity.class.getName(), startedBy(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
        assertEquals(19, prefs.getInt("STARTUP_COUNT_APP_OPENS", 0));
        assertFalse(prefs.getBoolean("STARTUP_RATE_REQUEST_ACTION", false));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(prefs.getBoolean("STARTUP_RATE_REQUEST_ACTION", false));
        assertTrue(prefs.getBoolean("STARTUP_REDUCE_CHANNEL_ACTION", false));
    }

    @Test
    public void backFromAChannelBringsTheRatePrompt() throws Exception {
        Fixtures.setUpProvider();
        // The rate request flag is set beforehand, so returning RESULT_OK from a channel's week
        // must show RatingDialogFragment.
        prefs.edit().putBoolean("STARTUP_RATE_REQUEST_ACTION", true).commit();
        UKMainActivity main = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView guide = main.findViewById(R.id.listView2);
        waitFor(() -> guide.getAdapter() != null && guide.getAdapter().getCount() == 2);
        guide.performItemClick(guide.getAdapter().getView(0, null, guide), 0, 0);
        ShadowActivity.IntentForResult week = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not deliver activity results itself, so the week activity's answer is
        // fed back by hand.
        shadowOf(main).receiveResult(week.intent, Activity.RESULT_OK, null);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment") != null);
    }
}

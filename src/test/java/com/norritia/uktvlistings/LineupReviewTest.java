/*
 * Tests the lineup review that the launcher starts when the server has a higher lineup version for
 * the saved provider than the one stored. The setup seeds a provider at version 2, with one row
 * switched off and dated a day back. syncAndStart forces a sync by backdating the last update
 * time, waits for it to finish, and then builds LauncherActivity; what the launcher decided is
 * read from the activity it started. One test raises the version in a copied data file and walks
 * through the review screens. The other serves a lineup cut off on the way and checks that the
 * review is not opened and the pending flag stays set.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;

import app.config.ApiEndpoints;
import app.db.EpgSyncTask;
import app.db.StationDao;
import app.model.CityForecast;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import listings.ListingsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LineupReviewTest extends StandInTest {

    /**
     * A fresh directory per test holds the edited copy of the stub files, so the shared stubs
     * directory is never changed.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);

    // A Sky user whose lineup of version 2 still held Film4, now switched off.
    @Before
    public void setUpASkyUser() {
        StationDao stations = new StationDao(RuntimeEnvironment.getApplication());
        stations.openDatabase();
        stations.clearAll();
        stations.insertChannels(List.of(
                new CityForecast("bbc1", "sky", "BBC One", "BBC1", "", "", 0, 0, 1, 1, 0, 1, 1, 0, null),
                new CityForecast("ch4", "sky", "Channel 4", "CH4", "", "", 0, 0, 2, 4, 0, 1, 0, 0, null),
                new CityForecast("skynews", "sky", "Sky News", "SKYNEWS", "", "", 0, 0, 3, 501, 0, 1, 1, 0, null),
                new CityForecast("film4", "sky", "Film4", "FILM4", "", "", 0, 0, 4, 15, 0, 0, 0, 0, null)));
        // Saved with the lineup of an earlier day.
        ContentValues earlier = new ContentValues();
        // Epoch seconds minus 86400, one day earlier, so this row's timestamp comes before any
        // sync run by the test.
        earlier.put("lastModify", System.currentTimeMillis() / 1000 - 86400);
        stations.updateChannel("film4", earlier);
        stations.closeDatabase();
        // Version 2 is one below the value the first test writes into the data file, which is what
        // makes the launcher see a newer lineup.
        prefs.edit().putString("UTILS_PROVIDER_ID", "sky").putString("UTILS_PROVIDER_TITLE", "Sky")
                .putInt("UTILS_LINEUP_VERSION", 2).commit();
    }

    // A day after the listings were last fetched, the guide syncs them, then the app starts again.
    private LauncherActivity syncAndStart() throws Exception {
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        // Backdating the last update by a day makes the main activity start a sync. The wait ends
        // only once that sync has stored a later time and stopped running, so the launcher built
        // next sees the synced state.
        prefs.edit().putLong("UTILS_MAX_UPDATED_TIME", dayAgo).commit();
        Robolectric.buildActivity(UKMainActivity.class).setup();
        waitFor(() -> prefs.getLong("UTILS_MAX_UPDATED_TIME", 0) > dayAgo && !EpgSyncTask.isSyncRunning());
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void aNewerVersionOfTheUsersLineupGoesThroughTheReviewAndIsSaved() throws Exception {
        LauncherActivity start = syncAndStart();
        // On the first start the stub data still lists this provider at version 2, so there is no
        // pending lineup action and the launcher goes straight to the main guide.
        assertFalse(prefs.getBoolean("UTILS_LINEUP_ACTION", false));
        assertEquals(UKMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The data file raises Sky's version.
        server.stop();
        Path stubs = folder.getRoot().toPath();
        // Only the key file, the image and the edited data file are placed in the folder, and the
        // new server reads its stubs from there.
        for (String file : List.of("rsa_private_key.der", "placeholder.png")) {
            Files.copy(Path.of("stubs", file), stubs.resolve(file));
        }
        Files.writeString(stubs.resolve("listings-data.txt"),
                Files.readString(Path.of("stubs/listings-data.txt")).replace("provider|sky|Sky|2|", "provider|sky|Sky|3|"));
        server = new ListingsServer(stubs).start(URI.create(ApiEndpoints.LISTINGS_URL).getPort());
        LauncherActivity launcher = syncAndStart();
        // peek leaves the result intent in place, so the get that follows still finds it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult review = shadowOf(launcher).getNextStartedActivityForResult();

        UKLineupChangeReviewActivity activity = Robolectric.buildActivity(UKLineupChangeReviewActivity.class, review.intent).setup().get();
        // The first review screen lists two entries; the channels saved at the end include two ids
        // that were not among the seeded rows.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getCount());
        activity.findViewById(R.id.continueButton).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_lineup_change_delete") != null);
        ListView deleted = activity.getSupportFragmentManager().findFragmentByTag("fragment_lineup_change_delete").getView().findViewById(R.id.listView);
        assertEquals(1, deleted.getCount());
        // Film4, switched off, is kept unless ticked.
        CheckBox film4 = deleted.getAdapter().getView(0, null, deleted).findViewById(R.id.selectedCheckBox);
        // Ticking marks the switched-off row for deletion, which is why it is missing from the
        // saved list below.
        film4.performClick();
        assertTrue(film4.isChecked());
        activity.getSupportFragmentManager().findFragmentByTag("fragment_lineup_change_delete").getView().findViewById(R.id.continueButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Robolectric does not pass results back by itself, so the review's RESULT_OK is delivered
        // to the launcher by hand.
        shadowOf(launcher).receiveResult(review.intent, Activity.RESULT_OK, null);
        waitFor(launcher::isFinishing);
        StationDao stations = new StationDao(activity, true);
        stations.openDatabase();
        List<String> saved = new ArrayList<>();
        for (CityForecast channel : (List<CityForecast>) stations.getAllChannels()) {
            saved.add(channel.getCityName());
        }
        stations.closeDatabase();
        // The ticked row is gone, and two channel ids from version 3 appear among the others in
        // stored order.
        assertEquals(List.of("bbc1", "bbc2", "itv1", "ch4", "skynews"), saved);
        assertEquals(3, prefs.getInt("UTILS_LINEUP_VERSION", 0));
        assertFalse(prefs.getBoolean("UTILS_LINEUP_ACTION", true));
    }

    @Test
    public void aLineupCutOffOnTheWayOpensNoReviewAndStaysPending() throws Exception {
        // The flag is set first, so the test can show that a failed load leaves it set rather than
        // clearing it.
        prefs.edit().putBoolean("UTILS_LINEUP_ACTION", true).commit();
        server.stop();
        // The reply claims success and version 3 but breaks off in the third channel, so it can
        // never parse.
        HttpServer broken = Fixtures.replying("{\"success\":true,\"lineupVersion\":3,\"channels\":[{\"channelId\":\"bbc1\",\"name\":\"BBC One\"},"
                + "{\"channelId\":\"bbc2\",\"name\":\"BBC Two\"},{\"chan");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Any started activity ends the wait; the check after it requires that activity to be the
        // main guide, not the review.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        broken.stop(0);
        assertEquals(UKMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("UTILS_LINEUP_ACTION", false));
        // Puts a running listings server back into the inherited field before the test ends.
        server = Fixtures.startServer();
    }
}

package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import app.db.StationDao;
import app.model.CityForecast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LineupReviewTest extends StandInTest {

    @Before
    public void storeAChannelOfAnEarlierLineup() {
        StationDao stations = new StationDao(RuntimeEnvironment.getApplication());
        stations.openDatabase();
        stations.insertChannels(List.of(new CityForecast("skynews", "sky", "Sky News", "SKYNEWS", "", "", 0, 0, 4, 501, 0, 1, 1, 0, null)));
        // Saved with the lineup of an earlier day.
        ContentValues earlier = new ContentValues();
        earlier.put("lastModify", System.currentTimeMillis() / 1000 - 86400);
        stations.updateChannel("skynews", earlier);
        stations.closeDatabase();
    }

    @Test
    public void aChangedLineupGoesThroughTheReviewAndIsSaved() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("UTILS_LINEUP_ACTION", true).putInt("UTILS_LINEUP_VERSION", 2).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult review = shadowOf(launcher).getNextStartedActivityForResult();

        UKLineupChangeReviewActivity activity = Robolectric.buildActivity(UKLineupChangeReviewActivity.class, review.intent).setup().get();
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getCount());
        activity.findViewById(R.id.continueButton).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_lineup_change_delete") != null);
        ListView deleted = activity.getSupportFragmentManager().findFragmentByTag("fragment_lineup_change_delete").getView().findViewById(R.id.listView);
        assertEquals(1, deleted.getCount());
        activity.getSupportFragmentManager().findFragmentByTag("fragment_lineup_change_delete").getView().findViewById(R.id.continueButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        shadowOf(launcher).receiveResult(review.intent, Activity.RESULT_OK, null);
        waitFor(launcher::isFinishing);
        StationDao stations = new StationDao(activity, true);
        stations.openDatabase();
        List<String> saved = new ArrayList<>();
        for (CityForecast channel : (List<CityForecast>) stations.getAllChannels()) {
            saved.add(channel.getCityName());
        }
        stations.closeDatabase();
        assertEquals(List.of("bbc1", "bbc2", "itv1", "ch4", "film4"), saved);
        assertEquals(3, prefs.getInt("UTILS_LINEUP_VERSION", 0));
        assertFalse(prefs.getBoolean("UTILS_LINEUP_ACTION", true));
    }
}

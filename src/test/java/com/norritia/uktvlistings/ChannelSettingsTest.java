package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.StationDao;
import app.episodes.ReorderableAdapter;
import app.model.CityForecast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsTest extends StandInTest {

    private static List<String> channels(boolean activeOnly) {
        StationDao stations = new StationDao(RuntimeEnvironment.getApplication());
        stations.openDatabase();
        List<String> ids = new ArrayList<>();
        for (CityForecast channel : (List<CityForecast>) (activeOnly ? stations.getActiveChannels() : stations.getAllChannels())) {
            ids.add(channel.getCityName());
        }
        stations.closeDatabase();
        return ids;
    }

    private static ReorderableAdapter settings(UKChannelSettingsActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rvChannels);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return (ReorderableAdapter) list.getAdapter();
    }

    @Test
    public void aNewOrderAndSwitchedOffChannelsAreSavedAndShownByTheGuide() throws Exception {
        UKChannelSettingsActivity activity = Robolectric.buildActivity(UKChannelSettingsActivity.class).setup().get();
        ReorderableAdapter adapter = settings(activity);
        waitFor(() -> "2/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));

        // Film4 dragged from the bottom to the top, a row at a time.
        adapter.onItemMove(2, 1);
        adapter.onItemMove(1, 0);
        adapter.onItemDismiss(1);
        waitFor(() -> "1/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> "2/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        adapter.onItemDismiss(0);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("film4", "bbc1", "ch4"), channels(false));
        assertEquals(List.of("bbc1"), channels(true));

        UKMainActivity guide = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView rows = guide.findViewById(R.id.listView2);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("BBC One", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void anUpdateWithAChangedLineupGoesThroughTheReviewAndConsentIsNotAsked() throws Exception {
        UKChannelSettingsActivity activity = Robolectric.buildActivity(UKChannelSettingsActivity.class).setup().get();
        settings(activity);
        shadowOf(activity).clickMenuItem(R.id.action_eu_consent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("European Economic Area"));

        shadowOf(activity).clickMenuItem(R.id.action_update_channels);
        ChannelWeekTest.ok();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult review = shadowOf(activity).getNextStartedActivityForResult();
        UKLineupChangeReviewActivity reviewer = Robolectric.buildActivity(UKLineupChangeReviewActivity.class, review.intent).setup().get();
        assertEquals(2, ((ListView) reviewer.findViewById(R.id.listView)).getCount());
        reviewer.findViewById(R.id.continueButton).performClick();
        waitFor(reviewer::isFinishing);
        shadowOf(activity).receiveResult(review.intent, Activity.RESULT_OK, null);
        waitFor(() -> channels(false).size() == 5);
        assertEquals(List.of("bbc1", "bbc2", "itv1", "ch4", "film4"), channels(false));
    }
}

/*
 * Drives the channel settings screen against the listings server and checks both the stored
 * channels and the guide. Helpers read channel ids straight from StationDao, wait for the settings
 * list and read the guide's row titles. Others open settings from the guide's drawer, and save by
 * finishing settings and handing its result to the guide by hand. The first test edits order,
 * switches and sorting; the second runs a lineup update through the review screen.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.StationDao;
import app.episodes.ReorderableAdapter;
import app.model.CityForecast;

import com.google.android.material.navigation.NavigationView;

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

    /**
     * Opens and closes its own DAO on each call, so waitFor can poll it. Ids come in the order
     * StationDao returns them, either all channels or only the active ones.
     */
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
        // All three channels must be listed before the adapter is handed back, because the list
        // fills after setup.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return (ReorderableAdapter) list.getAdapter();
    }

    // The channels that the guide lists, in its order.
    private static List<String> guideChannels(ListView rows) {
        List<String> names = new ArrayList<>();
        // Checking the adapter on each pass yields an empty list before the guide has loaded, so
        // waitFor can poll this without a null pointer.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_title)).getText().toString());
        }
        return names;
    }

    // Channel settings opened from the guide's drawer.
    private static ShadowActivity.IntentForResult openSettings(UKMainActivity guide) {
        ((NavigationView) guide.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_channel_settings, 0);
        return shadowOf(guide).getNextStartedActivityForResult();
    }

    // Saves the settings and hands their result to the guide.
    private static void save(UKChannelSettingsActivity activity, UKMainActivity guide, ShadowActivity.IntentForResult opened) {
        // action_settings is the save item here, and it must finish the activity with RESULT_OK
        // before the guide is given the result.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(guide).receiveResult(opened.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aNewOrderSwitchesAndASortAreSavedAndShownByTheGuideAtOnce() throws Exception {
        UKMainActivity guide = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView rows = guide.findViewById(R.id.listView2);
        waitFor(() -> guideChannels(rows).equals(List.of("BBC One", "Film4")));
        ShadowActivity.IntentForResult opened = openSettings(guide);
        UKChannelSettingsActivity activity = Robolectric.buildActivity(UKChannelSettingsActivity.class, opened.intent).setup().get();
        ReorderableAdapter adapter = settings(activity);
        // Before any edit the order is BBC One, Channel 4, Film4, with two of the three switched
        // on, as the guide's two rows show.
        waitFor(() -> "2/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));

        // Film4 dragged from the bottom to the top, a row at a time; Channel 4 switched on.
        adapter.onItemMove(2, 1);
        adapter.onItemMove(1, 0);
        RecyclerView list = activity.findViewById(R.id.rvChannels);
        // The two moves put Film4 first and Channel 4 at position 2. A holder bound for position 2
        // gives a row view whose checkbox can be clicked.
        RecyclerView.ViewHolder channel4 = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(channel4, 2);
        channel4.itemView.findViewById(R.id.selectedCheckBox).performClick();
        waitFor(() -> "3/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        // BBC One switched off, back on with the undo, and off again.
        adapter.onItemDismiss(1);
        waitFor(() -> "2/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> "3/3 channels".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        adapter.onItemDismiss(1);
        save(activity, guide, opened);
        // The stored order follows the drag: film4, bbc1, ch4. Only film4 and ch4 stay active, and
        // the guide lists those two in that order.
        assertEquals(List.of("film4", "bbc1", "ch4"), channels(false));
        assertEquals(List.of("film4", "ch4"), channels(true));
        waitFor(() -> guideChannels(rows).equals(List.of("Film4", "Channel 4")));

        opened = openSettings(guide);
        UKChannelSettingsActivity sorting = Robolectric.buildActivity(UKChannelSettingsActivity.class, opened.intent).setup().get();
        settings(sorting);
        // rlSettings opens the sort choice. Picking the third option, confirming and saving makes
        // the guide put Channel 4 before Film4, although the saved order has Film4 first.
        sorting.findViewById(R.id.rlSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save(sorting, guide, opened);
        waitFor(() -> guideChannels(rows).equals(List.of("Channel 4", "Film4")));
    }

    @Test
    public void anUpdateWithAChangedLineupGoesThroughTheReviewAndConsentIsNotAsked() throws Exception {
        UKChannelSettingsActivity activity = Robolectric.buildActivity(UKChannelSettingsActivity.class).setup().get();
        settings(activity);
        shadowOf(activity).clickMenuItem(R.id.action_eu_consent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("European Economic Area"));

        shadowOf(activity).clickMenuItem(R.id.action_update_channels);
        // The update first asks for confirmation, which ChannelWeekTest.ok answers. The changed
        // lineup then opens a review for result that lists two changes.
        ChannelWeekTest.ok();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult review = shadowOf(activity).getNextStartedActivityForResult();
        UKLineupChangeReviewActivity reviewer = Robolectric.buildActivity(UKLineupChangeReviewActivity.class, review.intent).setup().get();
        assertEquals(2, ((ListView) reviewer.findViewById(R.id.listView)).getCount());
        reviewer.findViewById(R.id.continueButton).performClick();
        waitFor(reviewer::isFinishing);
        // Once the review has finished, its result is handed back by hand. The update then grows
        // the three stored channels to five, with bbc2 and itv1 placed between bbc1 and ch4.
        shadowOf(activity).receiveResult(review.intent, Activity.RESULT_OK, null);
        waitFor(() -> channels(false).size() == 5);
        assertEquals(List.of("bbc1", "bbc2", "itv1", "ch4", "film4"), channels(false));
    }
}

/*
 * Tests the main guide against the local listings server and the seeded provider channels. The
 * helpers compare what the list rows show with what is stored. shownOn reads a row's subtitle by
 * channel name, airingAt asks ProgramDao for the programme at one second past a time, and titleAt
 * and shownIn read row titles and visibility. Syncs run in the background, so each check is
 * wrapped in waitFor, usually together with EpgSyncTask.isSyncRunning being false. That stops a
 * sync still in flight from changing the rows after an assertion has passed.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.EpgSyncTask;
import app.db.ProgramDao;
import app.model.HourlyEntry;
import app.reminders.DayPreferences;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainGuideTest extends StandInTest {

    // The programme that the guide's row of a channel shows.
    private static String shownOn(ListView list, String channelName) {
        // Builds every row fresh from the adapter and matches the title text exactly. Rows without
        // a title view are skipped, and null means that no row names the channel.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.text_title);
            if (title != null && channelName.equals(title.getText().toString())) {
                // Trimmed so that whitespace around the shown text does not spoil the comparison
                // with the stored title.
                return ((TextView) row.findViewById(R.id.text_subtitle)).getText().toString().trim();
            }
        }
        return null;
    }

    // The programme that the stand-in's listings, as stored, air on a channel at a time.
    private static String airingAt(String channelId, long time) {
        ProgramDao programs = new ProgramDao(RuntimeEnvironment.getApplication());
        programs.open();
        // Both bounds are time + 1, one second past the slot, so the query names a single instant
        // just after the slot begins.
        List<HourlyEntry> found = programs.getProgramsInRange(channelId, time + 1, time + 1);
        programs.closeHelper();
        // Only the first match's getWindLabel is returned, and an empty string means nothing is
        // stored at that instant. This is why the tests wait for a non-empty value before
        // comparing.
        return found.isEmpty() ? "" : found.get(0).getWindLabel();
    }

    @Test
    public void theGuideShowsTheActiveChannelsAtTheChosenSlotAndDay() throws Exception {
        UKMainActivity activity = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView2);
        // Two rows means only the two active channels are listed; the switched-off third channel
        // must have no row at all.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && !airingAt("bbc1", activity.currentTimeUsed).isEmpty()
                && airingAt("bbc1", activity.currentTimeUsed).equals(shownOn(list, "BBC One")));
        assertEquals(airingAt("film4", activity.currentTimeUsed), shownOn(list, "Film4"));
        assertEquals(null, shownOn(list, "Channel 4"));

        LinearLayout slots = activity.findViewById(R.id.timeliner_view_group);
        // Tapping the last child of the time line picks its final slot, which changes
        // currentTimeUsed.
        activity.onTimeLineClick(slots.getChildAt(slots.getChildCount() - 1));
        long slot = activity.currentTimeUsed;
        waitFor(() -> !EpgSyncTask.isSyncRunning() && airingAt("bbc1", slot).equals(shownOn(list, "BBC One")));

        // Day index 2 is one day after the index the later test calls tomorrow. The wait needs a
        // non-empty airing, because that day's listings are fetched only now.
        activity.onDaySelected(null, 2);
        long later = activity.currentTimeUsed;
        waitFor(() -> !EpgSyncTask.isSyncRunning() && !airingAt("bbc1", later).isEmpty()
                && airingAt("bbc1", later).equals(shownOn(list, "BBC One")));
        // The label must equal the entry that the activity's own dayTable holds at [1][2] for the
        // chosen index.
        assertEquals(activity.dayTable[1][2], ((TextView) activity.findViewById(R.id.day_label)).getText().toString());
    }

    @Test
    public void theDrawerOpensEachScreenItNames() throws Exception {
        UKMainActivity activity = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals("Freeview", ((TextView) navigation.getHeaderView(0).findViewById(R.id.provider_label)).getText().toString());
        // The two arrays are paired by index, so an item added to one needs its screen at the same
        // place in the other.
        int[] items = {R.id.nav_channel_settings, R.id.nav_change_provider, R.id.nav_follows, R.id.nav_reminders, R.id.nav_search_program};
        Class<?>[] screens = {UKChannelSettingsActivity.class, UKProviderActivity.class, UKFollowingActivity.class, UKReminderActivity.class, UKSearchActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity also takes the intent off the queue, so each round sees only
            // the screen its own item started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
        // The themes item opens a dialog fragment inside this activity instead of a new screen, so
        // it is found by tag after idling.
        navigation.getMenu().performIdentifierAction(R.id.nav_themes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ThemesDialogFragment").isAdded());
    }

    @Test
    public void theCategoryFilterPutsItsChannelsFirstAndNamesItself() throws Exception {
        UKMainActivity activity = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView2);
        // Requiring the first channel at the top confirms the default order before the filter
        // changes it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && "BBC One".equals(titleAt(list, 0)));

        shadowOf(activity).clickMenuItem(R.id.action_filter_channels);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        // Only films: every other category unticked, each row shown first as when scrolled to.
        for (int i = 1; i < 9; i++) {
            choices.getAdapter().getView(i, null, choices);
            choices.performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the filter is applied, the films channel has to move to the top.
        waitFor(() -> "Film4".equals(titleAt(list, 0)));
        String subtitle = activity.getSupportActionBar().getSubtitle().toString();
        // The subtitle names the kept category and none of the unticked ones.
        assertTrue(subtitle.startsWith("Film") && !subtitle.contains("Drama"));
    }

    // Whether a view of a row shows, as far as the row goes.
    private static boolean shownIn(View row, int id) {
        // Walks from the view up to the row, so a hidden parent inside the row hides it as well.
        // The row's own visibility is not checked, and the id must be found within the row.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void aFailedSyncShowsOnlyItsMessageAndOffersARetryAndANewerLineupIsFlagged() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        // Version 2, below the server's lineup for this provider, makes the sync set
        // UTILS_LINEUP_ACTION, which the first wait checks.
        prefs.edit().putInt("UTILS_LINEUP_VERSION", 2).commit();
        UKMainActivity activity = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView2);
        waitFor(() -> prefs.getBoolean("UTILS_LINEUP_ACTION", false) && !EpgSyncTask.isSyncRunning());
        // Tomorrow at 6 AM, where BBC One has a second programme.
        activity.onDaySelected(null, 1);
        waitFor(() -> !EpgSyncTask.isSyncRunning());
        activity.onTimeLineClick(((LinearLayout) activity.findViewById(R.id.timeliner_view_group)).getChildAt(12));
        long tomorrow = activity.currentTimeUsed;
        waitFor(() -> !EpgSyncTask.isSyncRunning() && !airingAt("bbc1", tomorrow).isEmpty()
                && airingAt("bbc1", tomorrow).equals(shownOn(list, "BBC One")));
        View row = list.getAdapter().getView(0, null, list);
        // With a programme stored for the first channel, its row shows the extra details part.
        assertTrue(shownIn(row, R.id.extra_details_row));

        // With the server stopped, the fetch for the later day fails. The wait is for both the
        // snackbar's retry action and the message row taking over the first row.
        server.stop();
        activity.onDaySelected(null, 2);
        long later = activity.currentTimeUsed;
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null
                && shownIn(list.getAdapter().getView(0, null, list), R.id.message_row));
        // Passing the previous row as the reused view makes the adapter rebind it, which checks
        // that a recycled row also hides the extra details.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(activity.getString(R.string.action_update), ((TextView) row.findViewById(R.id.text_synopsis)).getText().toString());
        assertFalse(shownIn(row, R.id.extra_details_row));

        // A failure other than a refusal, and a reply cut off, fail alike: nothing is stored.
        for (String reply : new String[]{"{\"success\":false,\"code\":500}", Fixtures.cutOffListings(later - 60)}) {
            HttpServer broken = Fixtures.replying(reply);
            activity.onDaySelected(null, 2);
            // Asserted at once, to show that picking the day starts a sync against the replacement
            // server.
            assertTrue(EpgSyncTask.isSyncRunning());
            waitFor(() -> !EpgSyncTask.isSyncRunning());
            broken.stop(0);
            // A saved day of 0 and an empty airing show that a failed sync stores neither the day
            // mark nor even the complete first programme of the cut-off reply.
            assertEquals(0, DayPreferences.getSavedDay(activity, 2));
            assertEquals("", airingAt("bbc1", later));
        }

        server = Fixtures.startServer();
        // The retry on the snackbar, made with the server back, must fetch the later day and show
        // it.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> !airingAt("bbc1", later).isEmpty() && airingAt("bbc1", later).equals(shownOn(list, "BBC One")));
    }

    private static String titleAt(ListView list, int row) {
        TextView title = list.getAdapter().getView(row, null, list).findViewById(R.id.text_title);
        // Null when the row has no title view.
        return title == null ? null : title.getText().toString();
    }
}

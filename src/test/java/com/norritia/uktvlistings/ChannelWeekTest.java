/*
 * Checks a channel's week and a programme's page against the listings server held in the server
 * field inherited from StandInTest. week builds the week activity, waits for its seven day tabs,
 * turns to a tab and waits until that day lists the wanted row. programmePage clicks that row and
 * builds the page from the intent it started. dayList finds a day's list through the fragment tag
 * ViewPager2 gives each page, and ok confirms dialogs for ChannelSettingsTest too.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.config.ApiEndpoints;
import app.db.ProgramDao;
import app.reminders.DateTimeUtils;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import listings.ListingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelWeekTest extends StandInTest {

    // A channel's week on the given day tab, once that day lists the given row.
    private static UKChannelListingsActivity week(Intent week, int dayTab, int row) throws Exception {
        UKChannelListingsActivity activity = Robolectric.buildActivity(UKChannelListingsActivity.class, week).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 7);
        ViewPager2 pager = activity.findViewById(R.id.detail_viewpager);
        pager.setCurrentItem(dayTab, false);
        // A day's fragment and its view exist only after its tab is shown, so dayList may return
        // null and is checked before counting.
        waitFor(() -> dayList(activity, dayTab) != null && dayList(activity, dayTab).getCount() > row);
        return activity;
    }

    // A programme's page, opened from BBC One's week on the given day tab, once its details came.
    static UKGuideActivity programmePage(int dayTab, int row) throws Exception {
        Intent week = new Intent(RuntimeEnvironment.getApplication(), UKChannelListingsActivity.class)
                .putExtra("channelId", "bbc1").putExtra("activeDay", 0);
        return programmePage(week(week, dayTab, row), dayTab, row);
    }

    private static UKGuideActivity programmePage(UKChannelListingsActivity activity, int dayTab, int row) throws Exception {
        ListView day = dayList(activity, dayTab);
        // Clicking the row starts the programme page. Its intent is taken off the shadow's queue
        // and built into the page, which counts as ready once its title text is non-empty.
        day.performItemClick(day.getAdapter().getView(row, null, day), row, row);
        Intent details = shadowOf(activity).getNextStartedActivity();
        UKGuideActivity page = Robolectric.buildActivity(UKGuideActivity.class, details).setup().get();
        waitFor(() -> page.findViewById(R.id.show_title) != null
                && ((TextView) page.findViewById(R.id.show_title)).getText().length() > 0);
        return page;
    }

    private static ListView dayList(UKChannelListingsActivity activity, int dayTab) {
        // ViewPager2's FragmentStateAdapter tags each fragment "f" plus its item id, by default
        // the position, so tab 2's page is "f2".
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + dayTab);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.listview_fragment_daily);
    }

    @Test
    public void aChannelsWeekFromTheGuide() throws Exception {
        UKMainActivity main = Robolectric.buildActivity(UKMainActivity.class).setup().get();
        ListView guide = main.findViewById(R.id.listView2);
        waitFor(() -> guide.getAdapter() != null && guide.getAdapter().getCount() == 2);
        guide.performItemClick(guide.getAdapter().getView(0, null, guide), 0, 0);
        Intent week = shadowOf(main).getNextStartedActivity();
        assertEquals("bbc1", week.getStringExtra("channelId"));
        UKChannelListingsActivity activity = week(week, 0, 5);
        // Line of Duty is new and not live.
        ListView today = dayList(activity, 0);
        TextView time = today.getAdapter().getView(5, null, today).findViewById(R.id.episodeTimeLabel);
        // The new mark is drawn as an ImageSpan in the time label, and the first span must come
        // from the ic_fiber_new drawable.
        ImageSpan[] marks = ((Spanned) time.getText()).getSpans(0, time.length(), ImageSpan.class);
        assertEquals(R.drawable.ic_fiber_new_black_24dp, shadowOf(marks[0].getDrawable()).getCreatedFromResId());

        UKGuideActivity page = programmePage(activity, 0, 5);
        // These ids are expected to hold the description, the channel name and the genre, in that
        // order.
        assertEquals("Anti-corruption detectives.", ((TextView) page.findViewById(R.id.show_start)).getText().toString());
        assertEquals("BBC One", ((TextView) page.findViewById(R.id.txtView_Duration)).getText().toString());
        assertEquals("Drama", ((TextView) page.findViewById(R.id.txtview_genre)).getText().toString());
    }

    @Test
    public void aFailedOrCutOffDownloadShowsItsMessageAndStoresNothing() throws Exception {
        // The shared server is stopped, so the first pass, with no reply, meets a refused
        // connection. The second pass is answered by a server that sends listings cut off partway.
        server.stop();
        Intent week = new Intent(RuntimeEnvironment.getApplication(), UKChannelListingsActivity.class)
                .putExtra("channelId", "bbc1").putExtra("activeDay", 0);
        long now = DateTimeUtils.nowSeconds();
        for (String reply : new String[]{null, Fixtures.cutOffListings(now)}) {
            HttpServer broken = reply == null ? null : Fixtures.replying(reply);
            UKChannelListingsActivity activity = Robolectric.buildActivity(UKChannelListingsActivity.class, week).setup().get();
            waitFor(() -> activity.findViewById(R.id.empty_text) != null
                    && ((TextView) activity.findViewById(R.id.empty_text)).getText().length() > 0);
            // Both failures must show the server error title.
            assertEquals(activity.getString(R.string.muu_server_error_title), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
            if (broken != null) broken.stop(0);
        }
        ProgramDao programs = new ProgramDao(RuntimeEnvironment.getApplication());
        programs.open();
        // Nothing from either pass may be stored, so no bbc1 programme may cover now+1.
        assertEquals(0, programs.getProgramsInRange("bbc1", now + 1, now + 1).size());
        programs.closeHelper();
        // The listings server is started again, so the test ends with one running, as it began.
        server = Fixtures.startServer();
    }

    // The page is turned while its request is held, so only a new request can fill it.
    @Test
    public void aProgrammePageTurnedWhileItLoadsAsksAgain() throws Exception {
        Intent details = programmePage(0, 5).getIntent();
        server.stop();
        // The listings server moves one port above LISTINGS_URL's, and Fixtures.holding is given
        // that port and the gate, so the page's request waits until the gate opens.
        int standInPort = URI.create(ApiEndpoints.LISTINGS_URL).getPort() + 1;
        server = new ListingsServer(Path.of("stubs")).start(standInPort);
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer held = Fixtures.holding(gate, standInPort);
        ActivityController<UKGuideActivity> page = Robolectric.buildActivity(UKGuideActivity.class, details).setup();
        // Idling lets the first page send its request before recreate destroys it and builds a new
        // activity. The title can then fill only if the new activity asks again after the gate
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        page.recreate();
        gate.countDown();
        waitFor(() -> ((TextView) page.get().findViewById(R.id.show_title)).getText().length() > 0);
        // stop(0) closes the holding server without waiting for open exchanges.
        held.stop(0);
    }

    // Answers OK to the dialog shown.
    static void ok() {
        // Idling first lets the dialog appear, and idling after the click lets the work its button
        // started run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.db.ReminderDao;
import app.guide2.GuideFragment;
import app.model.ExtendedForecast;

import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelWeekTest extends StandInTest {

    // A programme's page, opened from a channel's week on the given day tab, once its details came.
    static UKGuideActivity programmePage(int dayTab, int row) throws Exception {
        Intent week = new Intent(RuntimeEnvironment.getApplication(), UKChannelListingsActivity.class)
                .putExtra("channelId", "bbc1").putExtra("activeDay", 0);
        UKChannelListingsActivity activity = Robolectric.buildActivity(UKChannelListingsActivity.class, week).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 7);
        ViewPager2 pager = activity.findViewById(R.id.detail_viewpager);
        pager.setCurrentItem(dayTab, false);
        waitFor(() -> dayList(activity, dayTab) != null && dayList(activity, dayTab).getCount() > row);
        ListView day = dayList(activity, dayTab);
        day.performItemClick(day.getAdapter().getView(row, null, day), row, row);
        Intent details = shadowOf(activity).getNextStartedActivity();
        UKGuideActivity page = Robolectric.buildActivity(UKGuideActivity.class, details).setup().get();
        waitFor(() -> page.findViewById(R.id.show_title) != null
                && ((TextView) page.findViewById(R.id.show_title)).getText().length() > 0);
        return page;
    }

    private static ListView dayList(UKChannelListingsActivity activity, int dayTab) {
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
        UKGuideActivity page = programmePage(0, 5);
        assertEquals("Anti-corruption detectives.", ((TextView) page.findViewById(R.id.show_start)).getText().toString());
        assertEquals("BBC One", ((TextView) page.findViewById(R.id.txtView_Duration)).getText().toString());
        assertEquals("Drama", ((TextView) page.findViewById(R.id.txtview_genre)).getText().toString());
    }

    @Test
    public void aReminderAndAFollowFromAProgramme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        UKGuideActivity page = programmePage(1, 4);
        Fragment pager = page.getSupportFragmentManager().findFragmentByTag("fragmentGuideQuickNavigation");
        ViewPager2 pages = pager.getView().findViewById(R.id.view_pager);
        GuideFragment guide = (GuideFragment) pager.getChildFragmentManager().findFragmentByTag("f" + pages.getCurrentItem());

        page.findViewById(R.id.reminder_view).performClick();
        assertTrue(guide.onContextItemSelected(new RoboMenuItem(R.id.action_reminder15)));
        ReminderDao reminders = new ReminderDao(app);
        reminders.open();
        List<ExtendedForecast> set = reminders.getAllProgramReminders();
        reminders.closeDatabase();
        assertEquals(1, set.size());
        assertEquals("BBC News at Six", set.get(0).getIconName());
        assertEquals("The evening news.", set.get(0).getHeadline());
        assertEquals(15 * 60, set.get(0).getExpiresAt());
        assertEquals(set.get(0).getTimestamp() * 1000 - 15 * 60 * 1000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getTriggerAtMs());

        page.findViewById(R.id.btn_show_follow).performClick();
        ok();
        reminders.open();
        assertTrue(reminders.hasShowReminder("bbc1-news", "bbc1"));
        reminders.closeDatabase();
        page.findViewById(R.id.btn_show_unfollow).performClick();
        ok();
        reminders.open();
        assertFalse(reminders.hasShowReminder("bbc1-news", "bbc1"));
        reminders.closeDatabase();
    }

    @Test
    public void aFailedDownloadShowsItsMessage() throws Exception {
        server.stop();
        Intent week = new Intent(RuntimeEnvironment.getApplication(), UKChannelListingsActivity.class)
                .putExtra("channelId", "bbc1").putExtra("activeDay", 0);
        UKChannelListingsActivity activity = Robolectric.buildActivity(UKChannelListingsActivity.class, week).setup().get();
        waitFor(() -> activity.findViewById(R.id.empty_text) != null
                && ((TextView) activity.findViewById(R.id.empty_text)).getText().length() > 0);
        assertEquals(activity.getString(R.string.muu_server_error_title), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        server = Fixtures.startServer();
    }

    // Answers OK to the dialog shown.
    static void ok() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests of programme reminders and followed shows, run against the ListingsServer and
 * provider that StandInTest sets up. setReminder walks the UI to a programme's context menu and
 * picks the 15-minute reminder. The tests then check several things: what reached the database
 * through ReminderDao, the alarm held by ShadowAlarmManager, the notification posted when that
 * alarm's intent is broadcast, and the reminders and following screens with their dismiss and
 * undo. Every ReminderDao read is bracketed by open and closeDatabase.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.db.ReminderDao;
import app.episodes.EpisodeListAdapter;
import app.episodes.GuideListAdapter;
import app.guide2.GuideFragment;
import app.model.ExtendedForecast;

import com.norritia.ukservices.BootBroadcastReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends StandInTest {

    /**
     * The Robolectric application shared by every test here: its shadow takes the granted
     * permission, and the DAO, alarm and notification services are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowNotificationsAndExactAlarms() {
        // Granted before each test, together with the exact-alarm flag below, so that a check in
        // the app for notification permission or for AlarmManager.canScheduleExactAlarms succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    // Sets a reminder, 15 minutes before, of tomorrow's programme in the given row of BBC One.
    static void setReminder(int row) throws Exception {
        UKGuideActivity page = ChannelWeekTest.programmePage(1, row);
        Fragment pager = page.getSupportFragmentManager().findFragmentByTag("fragmentGuideQuickNavigation");
        ViewPager2 pages = pager.getView().findViewById(R.id.view_pager);
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" plus its item id, which
        // by default is the page position, so this finds the GuideFragment now shown.
        GuideFragment guide = (GuideFragment) pager.getChildFragmentManager().findFragmentByTag("f" + pages.getCurrentItem());
        page.findViewById(R.id.reminder_view).performClick();
        // The click comes first; the item is then built with RoboMenuItem and handed straight to
        // onContextItemSelected, whose true result means the fragment handled action_reminder15.
        assertTrue(guide.onContextItemSelected(new RoboMenuItem(R.id.action_reminder15)));
    }

    @Test
    public void aReminderGivesAnAlarmAndItsNotificationAndARebootSetsItAgain() throws Exception {
        setReminder(4);
        ReminderDao reminders = new ReminderDao(app);
        reminders.open();
        // With one reminder set, the first entry read back is that one; it is cast to
        // ExtendedForecast to reach its headline and timestamp.
        ExtendedForecast reminder = (ExtendedForecast) reminders.getAllProgramReminders().get(0);
        reminders.closeDatabase();
        assertEquals("The evening news.", reminder.getHeadline());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The timestamp is in seconds and the trigger in milliseconds, 15 minutes earlier: a
        // timestamp of 1,000,000 s gives 1,000,000,000 − 900,000 = 999,100,000 ms.
        assertEquals(reminder.getTimestamp() * 1000 - 15 * 60 * 1000, alarm.getTriggerAtMs());

        // Cancelling leaves no alarm, so the one found after the boot broadcast can only have been
        // set again by BootBroadcastReceiver, and it must have the same trigger time.
        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        // The shadow does not fire the alarm's PendingIntent by itself, so its saved intent is
        // broadcast here in place of the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        app.sendBroadcast(fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The programme's picture comes from the service first.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("CHANNEL_DEFAULT", notification.getChannelId());
        assertEquals("BBC News at Six", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().contains("BBC One"));
        // The content intent holds several intents; the one at index 2 must open UKGuideActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[2];
        assertEquals(UKGuideActivity.class.getName(), opened.getComponent().getClassName());
    }

    // The snackbar's undo.
    private static void undo(android.app.Activity activity) {
        // The first idle runs the posted work that shows the snackbar, so its action view exists
        // to be found; the second runs what the undo click posts before the caller counts items
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        View undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRemindersScreenShowsDeletesAndUndoes() throws Exception {
        setReminder(4);
        setReminder(5);
        UKReminderActivity activity = Robolectric.buildActivity(UKReminderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two reminders make three rows: a header at 0, then the two programmes, with News at Six
        // at 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        EpisodeListAdapter adapter = (EpisodeListAdapter) list.getAdapter();
        assertTrue(adapter.isHeader(0));
        assertEquals("BBC News at Six", Fixtures.shownTitle(list, 1));
        // The title at row 2 belongs to the reminder that is never dismissed; it is kept to match
        // against the one reminder left in the database.
        String kept = Fixtures.shownTitle(list, 2);

        // Dismissing removes the row from the adapter at once (3 to 2); the snackbar's undo puts
        // it back (2 to 3).
        adapter.onItemDismiss(1);
        assertEquals(2, adapter.getItemCount());
        undo(activity);
        assertEquals(3, adapter.getItemCount());

        // This second dismissal is not undone, so after leaving the screen only the other reminder
        // stays stored; it is matched to the kept title through getIconName.
        adapter.onItemDismiss(1);
        activity.onBackPressed();
        ChannelWeekTest.ok();
        assertTrue(activity.isFinishing());
        ReminderDao reminders = new ReminderDao(app);
        reminders.open();
        List<ExtendedForecast> left = reminders.getAllProgramReminders();
        reminders.closeDatabase();
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getIconName());
    }

    @Test
    public void followedShowsWithTheirNextAiringAndTheReminderSync() throws Exception {
        // Follows the show of BBC One row 4, the same programme whose reminder the tests above
        // set.
        UKGuideActivity page = ChannelWeekTest.programmePage(1, 4);
        page.findViewById(R.id.btn_show_follow).performClick();
        ChannelWeekTest.ok();
        // Following starts the reminder sync: the show's airings of the week become reminders.
        ReminderDao reminders = new ReminderDao(app);
        // Polls until at least six reminders of show bbc1-news on bbc1 after time 0 are stored;
        // each poll opens and closes its own connection.
        waitFor(() -> {
            reminders.open();
            int count = reminders.getRemindersForShowAfter(0, "bbc1-news", "bbc1").size();
            reminders.closeDatabase();
            return count >= 6;
        });

        UKFollowingActivity activity = Robolectric.buildActivity(UKFollowingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.gridRecylerView);
        // Two items, with the followed show at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        GuideListAdapter adapter = (GuideListAdapter) list.getAdapter();
        // The row is created and bound by hand rather than taken from the list, so its views can
        // be read whether or not RecyclerView has laid it out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("BBC News at Six", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("1984", ((TextView) row.itemView.findViewById(R.id.subtitle)).getText().toString());
        // Only the start is checked; the text after "Airing " is not fixed by the test.
        assertTrue(((TextView) row.itemView.findViewById(R.id.airing)).getText().toString().startsWith("Airing "));

        // Dismiss and undo work as on the reminders screen: 2 to 1, then back to 2.
        adapter.onItemDismiss(1);
        assertEquals(1, adapter.getItemCount());
        undo(activity);
        assertEquals(2, adapter.getItemCount());

        // Unfollowing from the same programme page must leave no reminder for bbc1-news on bbc1,
        // so hasShowReminder gives false.
        page.findViewById(R.id.btn_show_unfollow).performClick();
        ChannelWeekTest.ok();
        reminders.open();
        assertFalse(reminders.hasShowReminder("bbc1-news", "bbc1"));
        reminders.closeDatabase();
    }
}

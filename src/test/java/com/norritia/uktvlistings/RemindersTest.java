package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.guide2.GuideFragment;

import com.norritia.ukservices.AlarmReceiver;
import com.norritia.ukservices.BootBroadcastReceiver;

import listings.ListingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ListingsServer server;

    @Before
    public void setUpProvider() throws Exception {
        server = Fixtures.startServer();
        Fixtures.setUpProvider();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Sets a reminder, 15 minutes before, of tomorrow's programme in the given row of BBC One.
    static void setReminder(int row) throws Exception {
        UKGuideActivity page = ChannelWeekTest.programmePage(1, row);
        Fragment pager = page.getSupportFragmentManager().findFragmentByTag("fragmentGuideQuickNavigation");
        ViewPager2 pages = pager.getView().findViewById(R.id.view_pager);
        GuideFragment guide = (GuideFragment) pager.getChildFragmentManager().findFragmentByTag("f" + pages.getCurrentItem());
        page.findViewById(R.id.reminder_view).performClick();
        assertTrue(guide.onContextItemSelected(new RoboMenuItem(R.id.action_reminder15)));
    }

    @Test
    public void aReminderGivesAnAlarmAndItsNotificationAndARebootSetsItAgain() throws Exception {
        setReminder(4);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);

        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The programme's picture comes from the service first.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("CHANNEL_DEFAULT", notification.getChannelId());
        assertEquals("BBC News at Six", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().contains("BBC One"));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[2];
        assertEquals(UKGuideActivity.class.getName(), opened.getComponent().getClassName());
    }
}

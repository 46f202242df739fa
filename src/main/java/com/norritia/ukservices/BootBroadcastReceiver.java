/*
 * After a boot broadcast, re-registers the stored reminders, but only when ReminderScheduler
 * reports that exact alarms may be scheduled; otherwise nothing is rescheduled.
 */
package com.norritia.ukservices;

import app.reminders.ReminderScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final ReminderScheduler reminderScheduler = new ReminderScheduler(context);
	      if (reminderScheduler.canScheduleExactAlarms()) {
	          // 可设置精确闹钟时，重新设置所有提醒
	          reminderScheduler.rescheduleReminders(context);
	      }
    }
}

/*
 * Stores reminders in the reminder database and registers alarms that deliver them to
 * AlarmReceiver. Rows enter in one of two ways. setReminder saves them as not yet set.
 * scheduleProgramAlarm writes them through a caller's open ReminderDao. cleanOldReminders then
 * prunes expired rows and turns the next few unset rows into alarms, while rescheduleReminders
 * re-registers rows already flagged as set. Every alarm goes through scheduleAlarm, keyed by a
 * hash of the listing id, and cancelReminder rebuilds that key to remove one.
 */
package app.reminders;

import app.db.ReminderDao;
import app.db.StationDao;

import app.model.ChannelItem;
import app.model.CityForecast;
import app.model.ExtendedForecast;
import app.model.HourlyEntry;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.norritia.ukservices.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReminderScheduler {
    private Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the app's notifications are off, or when any single channel has
     * importance NONE even if other channels are usable. If the NotificationManager cannot be
     * obtained, it reports true. Before Android O it defers to NotificationManagerCompat.
     */
    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                if (!manager.areNotificationsEnabled()) return false;
                // Check per-channel importance
                List<NotificationChannel> channels = manager.getNotificationChannels();
                for (NotificationChannel ch : channels) {
                    if (ch.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    public boolean hasPostNotificationsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A result of 0 is PERMISSION_GRANTED. Before Android 13 no runtime permission governs
            // posting notifications, so the check is skipped.
            return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0;
        } else {
            return true;
        }
    }

    public boolean canScheduleExactAlarms() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before Android 12 exact alarms need no special access, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        } else {
            return true;
        }
    }

    /**
     * Saves one reminder for later scheduling. The channel is looked up by the same value stored
     * as channelId and must exist, because its fields are read without a check. The lead time is
     * stored in seconds, so 15 minutes becomes 900. Scheduling happens only in cleanOldReminders
     * at the end, which picks this row up if it is among the next upcoming ones.
     */
    public void setReminder(ExtendedForecast extendForecast, int minutesBefore) {

        StationDao stationDao = new StationDao(context, true);
        stationDao.openDatabase();
        CityForecast channel = stationDao.getChannel(extendForecast.getWindDescription());
        stationDao.closeDatabase();

        channel.getIcon();

        // Setting display order to 0 before it is copied into isSetReminder saves the row as not
        // yet scheduled, which is what lets cleanOldReminders register its alarm.
        extendForecast.setDisplayOrder(0);

        ReminderDao reminderDao = new ReminderDao(context);

        ContentValues values = new ContentValues();
        values.put("programId", extendForecast.getRegionName());
        values.put("seriesId", extendForecast.getShortDescription());
        values.put("channelId", extendForecast.getWindDescription());
        values.put("title", extendForecast.getIconName());
        values.put("description", extendForecast.getHeadline());
        values.put("episodeTitle", extendForecast.getSubtitle());
        values.put("startTime", extendForecast.getTimestamp());
        values.put("endTime", extendForecast.getUpdatedAt());
        values.put("season", extendForecast.getHumidity());
        values.put("episode", extendForecast.getUvIndex());
        values.put("isNew", extendForecast.getMaxTemp());
        values.put("isLive", extendForecast.getMinTemp());
        values.put("category", extendForecast.getTitle());

        values.put("name", channel.getIcon());
        values.put("number", channel.getWindSpeed());
        values.put("imgDir", channel.getCondition());
        values.put("imgName", channel.getDetail());
        values.put("listingsId", extendForecast.getForecastId());
        values.put("showImgDir", extendForecast.getMoonriseText());
        values.put("showImgName", extendForecast.getMoonsetText());
        values.put("isAutoSet", extendForecast.getSortOrder());

        values.put("isSetReminder", extendForecast.getDisplayOrder());
        values.put("programReminderBefore", minutesBefore * 60);
        reminderDao.open();
        reminderDao.insertProgramReminder(values);
        reminderDao.closeDatabase();

        Toast.makeText(context, "Reminder set successfully!", Toast.LENGTH_LONG).show();

        cleanOldReminders();
    }


    /**
     * Writes one reminder through reminderDb, which the caller must have opened and must close
     * later. The alarm is registered only when setReminders is true. Otherwise the row is stored
     * with isSetReminder 0, and cleanOldReminders schedules it later. Rows from here are marked
     * auto-set.
     */
    public void scheduleProgramAlarm(ChannelItem parentChannel, HourlyEntry program, ReminderDao reminderDb, boolean setReminders) {

        String cName = parentChannel.getName();
        // Whole positive numbers are zero-padded to three digits, so 7.0 gives "007" and 101.0
        // gives "101". Fractional ones print as is, so 7.5 gives "7.5". Zero or negative numbers
        // become empty, which drops the brackets from the description.
        String chNum = parentChannel.getNumber() > 0 ? parentChannel.getNumber() % 1 == 0 ? String.format(Locale.US, "%03.0f",parentChannel.getNumber()) : String.valueOf(parentChannel.getNumber()) : "";
        String title = parentChannel.getTitle();
        String des = program.getStartClockLabel() + " on " + cName + ("".equals(chNum) ? "" : " (" + chNum + ")");
        String bigText = program.getSummary();
        // The alarm time is the start time less the stored lead time, in the same units as
        // programReminderBefore; for example, 10000 - 900 = 9100.
        long reminderStartTime = (program.getStartTime() - parentChannel.getShowReminderBefore());

        ContentValues values = new ContentValues();
        values.put("programId", program.getLabel());
        values.put("seriesId", program.getConditionCode());
        values.put("channelId", program.getIconUrl());
        values.put("title", program.getWindLabel());
        values.put("description", program.getSummary());
        values.put("episodeTitle", "");
        values.put("startTime", program.getStartTime());
        values.put("endTime", program.getEndTime());
        values.put("season", program.getHumidity());
        values.put("episode", program.getPrecipitationChance());
        values.put("isNew", program.getMaxTemp());
        values.put("isLive", program.getMinTemp());
        values.put("category", program.getDescription());

        values.put("name", parentChannel.getName());
        values.put("number", parentChannel.getNumber());
        values.put("imgDir", parentChannel.getImgDir());
        values.put("imgName", parentChannel.getImgName());
        // This timestamp is also the alarm id below, so cancelReminder must be given the stored
        // listingsId to remove the alarm.
        values.put("listingsId", program.getTimestamp());
        values.put("showImgDir", parentChannel.getShowImgDir());
        values.put("showImgName", parentChannel.getShowImgName());
        values.put("isAutoSet", 1);

        values.put("isSetReminder", setReminders ?1:0);
        values.put("programReminderBefore", parentChannel.getShowReminderBefore());
        reminderDb.insertProgramReminder(values);

        if(setReminders) {
            // Prepare bundle with details for alarm
            Bundle bundle = new Bundle();
            bundle.putString("ALARM_CHANNEL_ID", program.getIconUrl());
            bundle.putLong("ALARM_PROGRAM_AUTO_ID", program.getTimestamp());
            bundle.putString("ALARM_TITLE", title);
            bundle.putString("ALARM_DES", des);
            bundle.putString("ALARM_BIG_TEXT", bigText);
            bundle.putString("ALARM_IMG_SHOW_DIR", parentChannel.getShowImgDir());
            bundle.putString("ALARM_IMG_SHOW_NAME", parentChannel.getShowImgName());
            bundle.putString("GUIDE_SERIES_ID", program.getConditionCode());
            bundle.putString("GUIDE_PROGRAM_ID", program.getLabel());
            bundle.putLong("GUIDE_REQUEST_START_TIME", program.getStartTime());

            scheduleAlarm(DateTimeUtils.toCalendar(reminderStartTime),program.getTimestamp(),bundle);
        }

    }

    /**
     * Re-registers alarms for the rows the DAO returns as set from now on, after deleting expired
     * rows. Rows whose flag is not 1 are left to cleanOldReminders, which runs at the end.
     * Registering again with the same id replaces an existing alarm, so repeated calls do not pile
     * up duplicates. The context parameter is used only for the DAO; the alarms use the context
     * given to the constructor.
     */
    public void rescheduleReminders(Context context) {
        //get all set reminders from now on
        List<ExtendedForecast> reminders = new ArrayList<>();
        ReminderDao reminderDao = new ReminderDao(context);
        reminderDao.open();
        reminderDao.deleteExpiredReminders();
        reminders = reminderDao.getSetReminders(DateTimeUtils.nowSeconds());
        reminderDao.closeDatabase();

        for (ExtendedForecast forecast : reminders) {
            if(forecast.getDisplayOrder() == 1) {
                String title = forecast.getIconName();
                String chNum = forecast.getPrecipitationChance() > 0 ? forecast.getPrecipitationChance() % 1 == 0 ? String.format(Locale.US, "%03.0f", forecast.getPrecipitationChance()) : String.valueOf(forecast.getPrecipitationChance()) : "";
                String des = forecast.getClockTime() + " on " + forecast.getNightSummary() + ("".equals(chNum) ? "" : " (" + chNum + ")");
                String bigText = forecast.getHeadline();
                // The fire time is the timestamp less getExpiresAt(), the same subtraction that
                // cleanOldReminders uses.
                long reminderStartTime = (forecast.getTimestamp() - forecast.getExpiresAt());

                // Prepare bundle with details for alarm
                Bundle bundle = new Bundle();
                bundle.putString("ALARM_CHANNEL_ID", forecast.getWindDescription());
                bundle.putLong("ALARM_PROGRAM_AUTO_ID", forecast.getForecastId());
                bundle.putString("ALARM_TITLE", title);
                bundle.putString("ALARM_DES", des);
                bundle.putString("ALARM_BIG_TEXT", bigText);
                bundle.putString("ALARM_IMG_SHOW_DIR", forecast.getMoonriseText());
                bundle.putString("ALARM_IMG_SHOW_NAME", forecast.getMoonsetText());
                bundle.putString("GUIDE_SERIES_ID", forecast.getShortDescription());
                bundle.putString("GUIDE_PROGRAM_ID", forecast.getRegionName());
                bundle.putLong("GUIDE_REQUEST_START_TIME", forecast.getTimestamp());

                scheduleAlarm(DateTimeUtils.toCalendar(reminderStartTime), forecast.getForecastId(), bundle);
            }
        }
        cleanOldReminders();
    }

    /**
     * Registers or replaces the alarm for one reminder. The request code is the Long hash of the
     * id, (int)(id ^ id >>> 32), so id 5 gives 5, and ids that hash alike share one alarm.
     * FLAG_UPDATE_CURRENT puts the new bundle into a matching existing PendingIntent, and
     * FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
     */
    public void scheduleAlarm(Calendar calendar,long id, Bundle b) {
        int alarmId = Long.valueOf(id).hashCode(); //reminder id
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("ALARM_OBJECT", b);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            // With exact-alarm access the alarm fires at the given time even while the device is
            // idle. Devices whose manufacturer matches the tested string use setAlarmClock
            // instead, which the system treats as a user-visible alarm clock.
            if (canScheduleExactAlarms()) {
                if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                    alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
                } else {
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }else{
                // Without exact access the alarm may fire anywhere in a 15-minute window that
                // starts 10 minutes early, so a 12:00 target fires between 11:50 and 12:05.
                alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, (calendar.getTimeInMillis() - 600000L), (AlarmManager.INTERVAL_FIFTEEN_MINUTES / 1), pendingIntent);
            }
        }
    }


    /**
     * Removes the alarm that scheduleAlarm set for the same id. PendingIntent matching ignores
     * extras, so an intent to AlarmReceiver with the same request code finds it without the
     * bundle. The database row is left in place.
     */
    public void cancelReminder(long listingId) {
        int alarmId = Long.valueOf(listingId).hashCode();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendingIntent);
    }


    /**
     * Prunes expired rows and schedules alarms only for the nearest upcoming reminders, not all of
     * them, marking each as set in the database first. Two rows are taken, plus a third when those
     * two are less than 30 minutes apart.
     */
    public void cleanOldReminders() {
        long time = DateTimeUtils.nowSeconds();
        ReminderDao reminderDb = new ReminderDao(context);
        reminderDb.open();
        int deletedRows = reminderDb.deleteExpiredReminders();
        Log.v("Reminder clean", "Old reminder deleted: " + deletedRows);

        // check the next two upcoming reminders
        List<ExtendedForecast> nextReminderAlarm = reminderDb.getUpcomingAlarms(time,2);
        // Fewer than two rows, or two with equal times, skip the extra lookup. For example, t1 =
        // 10000 and t2 = 11000 differ by 1000 s, which is under 1800, so one more row is requested
        // from 11800 on.
        if(nextReminderAlarm.size()==2){
            long t1 = (nextReminderAlarm.get(0).getTimestamp() - nextReminderAlarm.get(0).getExpiresAt());
            long t2 = (nextReminderAlarm.get(1).getTimestamp() - nextReminderAlarm.get(1).getExpiresAt());
            if(t2>t1 && (t2-t1)<1800){
                // both fire within 30 mins, so also take the next one after that window
                List<ExtendedForecast> nextReminderAlarm_20 = reminderDb.getUpcomingAlarms((t1+(60*30)),1);
                if(nextReminderAlarm_20.size()==1) {
                    nextReminderAlarm.addAll(nextReminderAlarm_20);
                }
            }
        }
        // mark reminders that are not set yet as set and schedule their alarms
        for (ExtendedForecast forecast : nextReminderAlarm) {
            // Rows already flagged 1 are skipped because their alarms were registered earlier, so
            // repeated runs do not schedule them again.
            if(forecast.getDisplayOrder() != 1) {
                reminderDb.updateIsSetReminder(forecast.getForecastId(), 1);

                String title = forecast.getIconName();
                String chNum = forecast.getPrecipitationChance() > 0 ? forecast.getPrecipitationChance() % 1 == 0 ? String.format(Locale.US, "%03.0f", forecast.getPrecipitationChance()) : String.valueOf(forecast.getPrecipitationChance()) : "";
                String des = forecast.getClockTime() + " on " + forecast.getNightSummary() + ("".equals(chNum) ? "" : " (" + chNum + ")");
                String bigText = forecast.getHeadline();
                long reminderStartTime = (forecast.getTimestamp() - forecast.getExpiresAt());

                // Prepare bundle with details for alarm
                Bundle bundle = new Bundle();
                bundle.putString("ALARM_CHANNEL_ID", forecast.getWindDescription());
                bundle.putLong("ALARM_PROGRAM_AUTO_ID", forecast.getForecastId());
                bundle.putString("ALARM_TITLE", title);
                bundle.putString("ALARM_DES", des);
                bundle.putString("ALARM_BIG_TEXT", bigText);
                bundle.putString("ALARM_IMG_SHOW_DIR", forecast.getMoonriseText());
                bundle.putString("ALARM_IMG_SHOW_NAME", forecast.getMoonsetText());
                bundle.putString("GUIDE_SERIES_ID", forecast.getShortDescription());
                bundle.putString("GUIDE_PROGRAM_ID", forecast.getRegionName());
                bundle.putLong("GUIDE_REQUEST_START_TIME", forecast.getTimestamp());

                scheduleAlarm(DateTimeUtils.toCalendar(reminderStartTime), forecast.getForecastId(), bundle);
            }
        }
        reminderDb.closeDatabase();
    }

}

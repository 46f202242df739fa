/*
 * Handles two tables. programreminder holds one row per listing a reminder exists for, keyed by
 * listingsId, with start and alarm times. showreminder holds per-series, per-channel settings such
 * as automatic reminders, new episodes only, lead time and a lastUpdated stamp. open() must run
 * before any query and closeDatabase() releases the database to DatabaseManager.
 * cancelRemindersForShow() combines a query, alarm cancellation through ReminderScheduler and a
 * delete. Changing a series setting writes lastUpdated 0, which makes ReminderSyncTask treat that
 * series as stale on its next run.
 */
package app.db;

import app.model.ChannelItem;
import app.model.ExtendedForecast;

import app.reminders.DateTimeUtils;

import app.config.DbColumns;

import app.reminders.ReminderScheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReminderDao {

    /**
     * Set only by open(). Each public method except closeDatabase() needs it.
     */
    private SQLiteDatabase db;
    private Context context;

    public ReminderDao(Context context) {
        this.context = context;
        DatabaseManager.initializeInstance(this.context);
    }

    /**
     * Reads by position 0 to 22, so any projection passed in must have at least 23 columns in this
     * order. Both DbColumns.reminderColumns and DbColumns.alarmColumns are read through here.
     */
    private ExtendedForecast readProgramReminder(Cursor cursor) {
        ExtendedForecast reminder = new ExtendedForecast();
        reminder.setRegionName(cursor.getString(0));
        reminder.setShortDescription(cursor.getString(1));
        reminder.setWindDescription(cursor.getString(2));
        reminder.setIconName(cursor.getString(3));
        reminder.setHeadline(cursor.getString(4));
        reminder.setSubtitle(cursor.getString(5));
        reminder.setTimestamp(cursor.getLong(6));
        reminder.setUpdatedAt(cursor.getLong(7));
        reminder.setHumidity(cursor.getInt(8));
        reminder.setUvIndex(cursor.getInt(9));
        reminder.setMaxTemp(cursor.getInt(10));
        reminder.setMinTemp(cursor.getInt(11));
        reminder.setTitle(cursor.getString(12));
        reminder.setNightSummary(cursor.getString(13));
        reminder.setPrecipitationChance(cursor.getDouble(14));
        reminder.setSunriseText(cursor.getString(15));
        reminder.setSunsetText(cursor.getString(16));
        reminder.setForecastId(cursor.getLong(17));
        reminder.setExpiresAt(cursor.getLong(18));
        reminder.setMoonriseText(cursor.getString(19));
        reminder.setMoonsetText(cursor.getString(20));
        reminder.setSortOrder(cursor.getInt(21));
        reminder.setDisplayOrder(cursor.getInt(22));
        return reminder;
    }

    /**
     * Looks columns up by name, not position. The same reader therefore serves the plain
     * showreminder queries and the joined raw queries, as long as the column names come back
     * unprefixed.
     */
    private ChannelItem readShowReminder(Cursor cursor) {
        ChannelItem reminder = new ChannelItem();
        reminder.setChannelId(cursor.getString(cursor.getColumnIndex("channelId")));
        reminder.setSeriesId(cursor.getString(cursor.getColumnIndex("seriesId")));
        reminder.setTitle(cursor.getString(cursor.getColumnIndex("stitle")));
        reminder.setDescription(cursor.getString(cursor.getColumnIndex("sdescription")));
        reminder.setShowImgDir(cursor.getString(cursor.getColumnIndex("showImgDir")));
        reminder.setShowImgName(cursor.getString(cursor.getColumnIndex("showImgName")));
        reminder.setPremiere(cursor.getString(cursor.getColumnIndex("spremiere")));
        reminder.setReleaseYear(cursor.getInt(cursor.getColumnIndex("releaseYear")));
        reminder.setType(cursor.getString(cursor.getColumnIndex("stype")));
        reminder.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        reminder.setAutoSetReminder(cursor.getInt(cursor.getColumnIndex("autoSetReminder")));
        reminder.setOnlyNewEpisode(cursor.getInt(cursor.getColumnIndex("onlyNewEpisode")));
        reminder.setIncludeWatchedEpisode(cursor.getInt(cursor.getColumnIndex("includeWatchedEpisode")));
        reminder.setShowReminderBefore(cursor.getLong(cursor.getColumnIndex("showReminderBefore")));
        reminder.setLastUpdated(cursor.getLong(cursor.getColumnIndex("lastUpdated")));
        return reminder;
    }

    /**
     * The extra channel fields come from the LEFT JOIN in the two WithChannel queries. For a
     * reminder whose channel row is missing they are SQL NULL.
     */
    private ChannelItem readShowReminderWithChannel(Cursor cursor) {
        ChannelItem reminder = readShowReminder(cursor);
        reminder.setNumber(cursor.getDouble(cursor.getColumnIndex("number")));
        reminder.setImgDir(cursor.getString(cursor.getColumnIndex("imgDir")));
        reminder.setImgName(cursor.getString(cursor.getColumnIndex("imgName")));
        reminder.setCallsign(cursor.getString(cursor.getColumnIndex("callsign")));
        reminder.setName(cursor.getString(cursor.getColumnIndex("name")));
        return reminder;
    }

    /**
     * Matches on seriesId alone, so every channel's row for the series changes. lastUpdated 0
     * makes the next sync fetch the series again, since now minus 0 exceeds the one-day threshold.
     */
    public int updateOnlyNewEpisode(String seriesId, boolean newStatus) {
        ContentValues cv = new ContentValues();
        cv.put("onlyNewEpisode", (Integer) (newStatus ? 1 : 0));
        cv.put("lastUpdated", (Integer) 0);
        return this.db.update("showreminder", cv,
                "seriesId = ?", new String[]{seriesId});
    }

    /**
     * Returns the number of rows changed; 0 means no reminder row exists for that listing.
     */
    public int updateIsSetReminder(long listingsId, int status) {
        String[] args = new String[]{String.valueOf(listingsId)};
        ContentValues cv = new ContentValues();
        cv.put("isSetReminder", (Integer) status);
        return this.db.update("programreminder", cv,
                "listingsId = ?", args);
    }

    /**
     * Applies across all channels of the series and resets lastUpdated to 0. The next sync then
     * reschedules alarms with the new lead time.
     */
    public int updateShowReminderBefore(String seriesId, long timeBefore) {
        ContentValues cv = new ContentValues();
        cv.put("showReminderBefore", Long.valueOf(timeBefore));
        cv.put("lastUpdated", (Integer) 0);
        return this.db.update("showreminder", cv,
                "seriesId = ?", new String[]{seriesId});
    }

    /**
     * Unlike the setting updates, this one is limited to a single series and channel pair.
     * ReminderSyncTask writes the sync time here after scheduling.
     */
    public int updateLastUpdated(String seriesId, String channelId, long time) {
        ContentValues cv = new ContentValues();
        cv.put("lastUpdated", Long.valueOf(time));
        return this.db.update("showreminder", cv,
                "seriesId = ? AND channelId = ?",
                new String[]{seriesId, channelId});
    }

    public boolean hasReminder(long listingsId) {
        // count(*) always yields exactly one row, so moving to the first row and reading column 0
        // needs no emptiness check.
        Cursor cursor = this.db.rawQuery("select count(*) from programreminder where listingsId = " + listingsId, null);
        boolean hasItems = false;
        cursor.moveToFirst();
        if (cursor.getInt(0) > 0) {
            hasItems = true;
        }
        cursor.close();
        return hasItems;
    }

    public boolean hasShowReminder(String seriesId, String channelId) {
        Cursor cursor = this.db.rawQuery("select * from showreminder where seriesId = ? AND channelId = ?",
                new String[]{String.valueOf(seriesId), String.valueOf(channelId)});
        boolean hasItems = false;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            hasItems = true;
        }
        cursor.close();
        return hasItems;
    }

    public void closeDatabase() {
        DatabaseManager.getInstance().release();
    }

    /**
     * replace inserts the row, or first deletes any row that conflicts on a unique constraint and
     * then inserts. Saving the same reminder again therefore overwrites rather than duplicates. It
     * returns the row id, or -1 on failure.
     */
    public long insertProgramReminder(ContentValues values) {
        return this.db.replace("programreminder", null, values);
    }

    /**
     * Same replace behaviour as insertProgramReminder, applied to the series settings table.
     */
    public long insertShowReminder(ContentValues values) {
        return this.db.replace("showreminder", null, values);
    }

    /**
     * The query has to run before the delete, because the alarm ids come from those rows. Alarms
     * are cancelled only for rows on this channel that start after reminderBefore. The delete
     * removes every row of the series on this channel, whatever its start time; its rows on other
     * channels and their alarms stay.
     */
    public void cancelRemindersForShow(String seriesId, String channelId, long reminderBefore) {
        List alarms = this.getRemindersForShowAfter(reminderBefore, seriesId, channelId);
        ReminderScheduler scheduler = new ReminderScheduler(this.context);
        Iterator i = alarms.iterator();

        while (i.hasNext()) {
            ExtendedForecast alarm = (ExtendedForecast) i.next();
            // getForecastId() holds the alarm id read from column 17 of the reminder row.
            scheduler.cancelReminder(alarm.getForecastId());
        }
        String result = "deleted reminders: " + this.deleteRemindersForSeries(seriesId, channelId);
        Log.v("UKTV", result);

    }

    /**
     * Keeps a grace period of one day (86400 s). With now 200000, only rows starting before 113600
     * are removed, so a program that began an hour ago keeps its row.
     */
    public int deleteExpiredReminders() {
        String strFilter = "startTime < ? ";
        String[] args = new String[]{
                String.valueOf(DateTimeUtils.nowSeconds() - 86400L)
        };
        return this.db.delete("programreminder", strFilter, args);
    }

    /**
     * Removes only the stored row. Any alarm already scheduled for it is left to the caller.
     */
    public int deleteReminderForListing(long listingId) {
        String strFilter = "listingsId = ?";
        String[] args = new String[]{String.valueOf(listingId)};
        return this.db.delete("programreminder", strFilter, args);
    }

    /**
     * Touches programreminder only. The series settings row in showreminder and any scheduled
     * alarms are not affected.
     */
    public int deleteRemindersForSeries(String seriesId, String channelId) {
        String strFilter = "seriesId = ? AND channelId = ?";
        String[] args = new String[]{seriesId, channelId};
        return this.db.delete("programreminder", strFilter, args);
    }

    /**
     * Removes the settings row only. The series' programreminder rows and their alarms remain
     * until cancelRemindersForShow() or deleteRemindersForSeries() handles them.
     */
    public int deleteShowReminder(String seriesId, String channelId) {
        String strFilter = "seriesId = ? AND channelId = ?";
        String[] args = new String[]{seriesId, channelId};
        return this.db.delete("showreminder", strFilter, args);
    }

    /**
     * Only rows flagged isSetReminder = 1 and starting strictly after the given time, earliest
     * first.
     */
    public List getSetReminders(long after) {
        List result = new ArrayList();
        String selection = "startTime > ? AND isSetReminder = 1 ";
        String[] selectionArgs = new String[]{Long.toString(after)};
        Cursor cursor = this.db.query("programreminder", DbColumns.reminderColumns,
                selection, selectionArgs, null, null, "startTime ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ExtendedForecast p = this.readProgramReminder(cursor);
            result.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Same time filter as getSetReminders but ignores isSetReminder, so every stored reminder for
     * a later program is returned.
     */
    public List getRemindersAfter(long time) {
        List result = new ArrayList();
        String selection = "startTime > ? ";
        String[] selectionArgs = new String[]{Long.toString(time)};
        Cursor cursor = this.db.query("programreminder", DbColumns.reminderColumns,
                selection, selectionArgs, null, null, "startTime ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ExtendedForecast p = this.readProgramReminder(cursor);
            result.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * cancelRemindersForShow() relies on this to collect the alarm ids before it deletes the rows.
     */
    public List getRemindersForShowAfter(long time, String seriesId, String channelId) {
        List result = new ArrayList();
        String selection = "startTime > ? and seriesId = ? and channelId = ?";
        String[] selectionArgs = new String[]{Long.toString(time), seriesId, channelId};
        Cursor cursor = this.db.query("programreminder", DbColumns.reminderColumns,
                selection, selectionArgs, null, null, "startTime ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ExtendedForecast p = this.readProgramReminder(cursor);
            result.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List getAllProgramReminders() {
        List result = new ArrayList();
        Cursor cursor = this.db.query("programreminder", DbColumns.reminderColumns, null, null, null, null,
                "startTime ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ExtendedForecast p = this.readProgramReminder(cursor);
            result.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }


    /**
     * Returns the earliest matching reminder, or null when nothing on that channel starts after
     * the given time.
     */
    public ExtendedForecast getNextReminder(long after, String seriesId, String channelId) {
        ExtendedForecast result = null;
        String selection = "startTime > ? and seriesId = ? and channelId = ?";
        String[] selectionArgs = new String[]{Long.toString(after), seriesId, channelId};
        Cursor cursor = this.db.query("programreminder", DbColumns.reminderColumns,
                selection, selectionArgs, null, null, "startTime ASC");

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = this.readProgramReminder(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Manual series are those with autoSetReminder 0. ReminderSyncTask cancels and deletes their
     * stored reminders on each run.
     */
    public List getManualShowReminders() {
        List result = new ArrayList();
        String selection = "autoSetReminder = 0 ";
        Cursor cursor = this.db.query("showreminder", DbColumns.showReminderColumns,
                selection, null, null, null, "stitle ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChannelItem item = this.readShowReminder(cursor);
            result.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Grouping by listingsId returns one row per listing. The alarmTime filter is passed as the
     * HAVING clause on those groups. The row limit is appended to the order-by string, since
     * query() is called without a separate limit argument.
     */
    public List getUpcomingAlarms(long now, int limit) {
        List result = new ArrayList();
        String selection = "alarmTime > " + Long.toString(now);
        Cursor cursor = this.db.query("programreminder", DbColumns.alarmColumns,
                null, null, "listingsId",
                selection, "alarmTime ASC LIMIT " + limit);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ExtendedForecast alarm = this.readProgramReminder(cursor);
            result.add(alarm);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Unlike getNextReminder and getShowReminder, this never returns null. When no row matches,
     * the result is a freshly constructed, empty ExtendedForecast.
     */
    public ExtendedForecast getReminderForListing(long listingsId) {
        ExtendedForecast reminder = new ExtendedForecast();
        String selection = "listingsId = ? ";
        String[] selectionArgs = new String[]{Long.toString(listingsId)};
        Cursor cursor = this.db.query("programreminder", DbColumns.reminderColumns,
                selection, selectionArgs, null, null, "startTime ASC");

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            reminder = this.readProgramReminder(cursor);
        }
        cursor.close();
        return reminder;
    }

    /**
     * Filters by seriesId only. When the series is stored for several channels, the first row in
     * title order is returned; null when there is none.
     */
    public ChannelItem getShowReminder(String seriesId) {
        ChannelItem reminder = null;
        String selection = "seriesId = ? ";
        String[] selectionArgs = new String[]{seriesId};
        Cursor cursor = this.db.query("showreminder", DbColumns.showReminderColumns,
                selection, selectionArgs, null, null, "stitle ASC");

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            reminder = this.readShowReminder(cursor);
        }
        cursor.close();
        return reminder;
    }

    /**
     * The LEFT JOIN keeps reminders whose channel row is missing, with null channel fields. SQLite
     * sorts those nulls first under ascending order, so such rows lead the list.
     */
    public List getShowRemindersWithChannel() {
        List result = new ArrayList();
        String query = "SELECT " + DbColumns.qualifiedShowReminderColumns + ", st.name, st.callsign, st.number, st.imgDir, st.imgName FROM showreminder sr LEFT JOIN channel st  ON sr.channelId = st.channelId ORDER BY st.name ASC, sr.channelId ASC, sr.stitle ASC";
        Cursor cursor = this.db.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChannelItem item = this.readShowReminderWithChannel(cursor);
            result.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Same join as getShowRemindersWithChannel, filtered to autoSetReminder 1. ReminderSyncTask
     * reads this list once and uses it both for the staleness check and to match server results
     * back to settings.
     */
    public List getAutoSetShowRemindersWithChannel() {
        List result = new ArrayList();
        String query = "SELECT " + DbColumns.qualifiedShowReminderColumns + ", st.name, st.callsign, st.number, st.imgDir, st.imgName FROM showreminder sr LEFT JOIN channel st  ON sr.channelId = st.channelId WHERE sr.autoSetReminder = 1  ORDER BY st.name ASC, sr.channelId ASC, sr.stitle ASC";
        Cursor cursor = this.db.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChannelItem item = this.readShowReminderWithChannel(cursor);
            result.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Must pair with closeDatabase(). ReminderSyncTask calls open() again after a closeDatabase()
     * so the database is not held during its network request.
     */
    public void open() {
        this.db = DatabaseManager.getInstance().acquireDatabase();
    }

    /**
     * Resets lastUpdated to 0 on every channel of the series, for the same reason as the other
     * setting updates.
     */
    public int updateAutoSetReminder(String seriesId, boolean autoSetReminder) {
        ContentValues cv = new ContentValues();
        cv.put("autoSetReminder", Integer.valueOf(autoSetReminder ? 1 : 0));
        cv.put("lastUpdated", Integer.valueOf(0));
        return this.db.update("showreminder", cv,
                "seriesId = ?", new String[]{seriesId});
    }
}

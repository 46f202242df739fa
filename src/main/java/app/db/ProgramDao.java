/*
 * Reads and writes the program table, which holds listings per channel with start and end times,
 * and the version row kept for each channel. A caller calls open() to take a database from
 * DatabaseManager, then runs queries, inserts or deletes, and hands the database back with
 * closeHelper(). Inserts can be batched between beginTransaction() and endTransaction().
 * setTransactionSuccessful() must be called before the end, or the batch is dropped.
 */
package app.db;

import app.config.DbColumns;
import app.model.HourlyEntry;

import app.reminders.DateTimeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProgramDao {

    /**
     * Stays null until open() runs. Every query, insert, delete and transaction method
     * dereferences it, so calling any of them first throws a NullPointerException.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * Only prepares the shared DatabaseManager. No database is taken until open().
     */
    public ProgramDao(Context context) {
        this.context = context;
        DatabaseManager.initializeInstance(this.context);
    }

    /**
     * Reads by column position 0 to 12. The order of DbColumns.programColumns therefore decides
     * which value reaches which setter, and changing that array means changing these indices.
     */
    private HourlyEntry readProgram(Cursor cursor) {
        HourlyEntry program = new HourlyEntry();
        program.setLabel(cursor.getString(0));
        program.setConditionCode(cursor.getString(1));
        program.setIconUrl(cursor.getString(2));
        program.setWindLabel(cursor.getString(3));
        program.setSummary(cursor.getString(4));
        program.setStartTime(cursor.getLong(5));
        program.setEndTime(cursor.getLong(6));
        program.setHumidity(cursor.getInt(7));
        program.setPrecipitationChance(cursor.getInt(8));
        program.setMaxTemp(cursor.getInt(9));
        program.setMinTemp(cursor.getInt(10));
        program.setDescription(cursor.getString(11));
        program.setTimestamp(cursor.getLong(12));
        return program;
    }

    /**
     * Starts the transaction in immediate rather than exclusive mode. It is rolled back at
     * endTransaction() unless setTransactionSuccessful() ran first.
     */
    public void beginTransaction() {
        this.db.beginTransactionNonExclusive();
    }

    public void closeHelper() {
        DatabaseManager.getInstance().release();
    }

    public void endTransaction() {
        this.db.endTransaction();
    }

    public void setTransactionSuccessful() {
        this.db.setTransactionSuccessful();
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    public long insertProgram(ContentValues values) {
        return this.db.insert("program", null, values);
    }

    /**
     * Filters on startTime only, with both ends inclusive. With begin 100 and end 200, programs
     * starting at 100 or at 200 are removed, while one running from 50 to 150 stays even though it
     * overlaps.
     */
    public int deleteProgramsInRange(String channelId, long begin, long end) {
        String strfilter = "channelId = ? AND startTime >= ? AND startTime <= ? ";
        String[] args = new String[]{channelId, String.valueOf(begin), String.valueOf(end)};
        return this.db.delete("program", strfilter, args);
    }

    /**
     * The comparison is strictly earlier: with before 500, a program ending at 500 is kept.
     */
    public int deleteProgramsEndingBefore(long before) {
        String strFilter = "endTime < ? ";
        String[] args = new String[]{String.valueOf(before)};
        return this.db.delete("program", strFilter, args);
    }

    /**
     * The update has no where clause, so version and versionLastModify are zeroed on every version
     * row, not only on one channel's. Any exception is printed and reported as false.
     */
    public boolean clearPrograms() {
        try {
            db.delete("program", null, null);
            ContentValues cv = new ContentValues();
            cv.put("version", Integer.valueOf(0));
            cv.put("versionLastModify", Integer.valueOf(0));
            db.update("version", cv, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Tests endTime, so programs already running are included. With now 1000, a program from 900
     * to 1100 is returned and one ending at 1000 is not. Rows come in start order, capped at
     * limit.
     */
    public List getUpcomingPrograms(String channelId, long now, int limit) {
        List result = new ArrayList();
        String selection = "channelId = ? AND endTime > ?";
        String[] selectionArgs = new String[]{channelId, Long.toString(now)};
        Cursor cursor = this.db.query("program", DbColumns.programColumns,
                selection, selectionArgs, null, null, "startTime ASC",
                Integer.toString(limit));

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HourlyEntry listings = this.readProgram(cursor);
            result.add(listings);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Overlap test with inclusive bounds. A program is kept when it ends at or after start and
     * begins at or before end, so for 100 to 200 a program from 50 to 100 still counts.
     */
    public List getProgramsInRange(String channelId, long start, long end) {
        List result = new ArrayList();
        String selection = "channelId = ? AND endTime >= ? AND startTime <= ?";
        String[] selectionArgs = new String[]{channelId, Long.toString(start), Long.toString(end)};
        Cursor cursor = this.db.query("program", DbColumns.programColumns,
                selection, selectionArgs, null, null, "startTime ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HourlyEntry listings = this.readProgram(cursor);
            result.add(listings);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public void open() {
        this.db = DatabaseManager.getInstance().acquireDatabase();
    }

    /**
     * Returns the number of rows changed. That is 0 when the channel has no version row, because
     * no row is inserted.
     */
    public int updateVersion(String channelId, long version) {
        ContentValues cv = new ContentValues();
        cv.put("version", Long.valueOf(version));
        cv.put("versionLastModify", Long.valueOf(DateTimeUtils.nowSeconds()));
        return this.db.update("version", cv, "channelId = ?",
                new String[]{channelId});
    }
}

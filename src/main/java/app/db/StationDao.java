/*
 * Reads and writes the channel and version tables, mapping each channel row onto a CityForecast
 * through fixed column positions. A caller first calls openDatabase, which takes the shared
 * connection from DatabaseManager, and then runs queries, optionally inside beginTransaction,
 * setTransactionSuccessful and endTransaction. It then calls closeDatabase to give the connection
 * back. The sort order for channel lists is read from shared preferences at construction.
 * updateChannels syncs the table to a downloaded list by stamping every row it touches with one
 * timestamp and deleting the rest.
 */
package app.db;

import app.model.CityForecast;
import app.reminders.DateTimeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StationDao {
  private SQLiteDatabase database;
  /**
   * Kept in step with qualifiedSortOrder: this form serves single-table queries, and the other
   * serves the joins, where channel is aliased as c.
   */
  private String sortOrder = "number ASC ";
  private String qualifiedSortOrder = "c.number ASC ";
  /**
   * This order fixes the cursor positions that readChannel reads, from 0 for channelId to 14 for
   * active.
   */
  private String[] columns =
      new String[]{"channelId", "providerId", "name", "callsign", "number", "isHD", "imgDir",
          "imgName", "popular", "sponsored", "channelOrder", "favorite", "lastModify",
          "manualAdding", "active"};
  /**
   * Lists the same columns in the same order as columns, so readChannel also works on join
   * results, with the version fields following at positions 15 and 16.
   */
  private String qualifiedColumns =
      "c.channelId,c.providerId,c.name,c.callsign,c.number,c.isHD,c.imgDir,c.imgName"
          + ",c.popular,c.sponsored,c.channelOrder,c.favorite,c.lastModify,c.manualAdding"
          + ",c.active";

  /**
   * Registers the shared manager without opening anything, so database stays null until
   * openDatabase is called.
   */
  public StationDao(Context context) {
    DatabaseManager.initializeInstance(context);
    SharedPreferences prefs =
        context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
    applySortOrder(prefs.getString("UTILS_PRIMARY_SORTING", "number"));
  }

  // Unknown values leave the current sort order unchanged.
  private void applySortOrder(String primarySorting) {
    if ("number".equals(primarySorting)) {
      sortOrder = "number ASC ";
      qualifiedSortOrder = "c.number ASC ";
    } else if ("name".equals(primarySorting)) {
      // Example: with "name" chosen, two channels with the same name are ordered by popular, then
      // favorite, then number.
      sortOrder = "name ASC, popular DESC, favorite DESC, number ASC ";
      qualifiedSortOrder = "c.name ASC, c.popular DESC, c.favorite DESC, c.number ASC ";
    } else if ("popular".equals(primarySorting)) {
      sortOrder = "popular DESC, favorite DESC, number ASC ";
      qualifiedSortOrder = "c.popular DESC, c.favorite DESC, c.number ASC ";
    } else if ("favorite".equals(primarySorting)) {
      sortOrder = "favorite DESC, popular DESC, number ASC ";
      qualifiedSortOrder = "c.favorite DESC, c.popular DESC, c.number ASC ";
    } else if ("channelOrder".equals(primarySorting)) {
      sortOrder = "channelOrder ASC, favorite DESC, number ASC, popular DESC ";
      qualifiedSortOrder = "c.channelOrder ASC, c.favorite DESC, c.number ASC, c.popular DESC ";
    } else if ("callsign".equals(primarySorting)) {
      sortOrder = "callsign ASC, popular DESC, favorite DESC, number ASC ";
      qualifiedSortOrder = "c.callsign ASC, c.popular DESC, c.favorite DESC, c.number ASC ";
    }
  }

  /**
   * Skips the preference lookup, so lists from this instance keep the default number ASC order.
   */
  public StationDao(Context context, boolean isDialog) {
    DatabaseManager.initializeInstance(context);
  }

  /**
   * Each cursor index maps to the matching entry of columns. For example, index 4 (number) is read
   * as a double because the column is real.
   */
  private CityForecast readChannel(Cursor cursor) {
    CityForecast channel = new CityForecast();
    channel.setCityName(cursor.getString(0));
    channel.setSummary(cursor.getString(1));
    channel.setIcon(cursor.getString(2));
    channel.setTimeZone(cursor.getString(3));
    channel.setWindSpeed(cursor.getDouble(4));
    channel.setUvIndex(cursor.getInt(5));
    channel.setCondition(cursor.getString(6));
    channel.setDetail(cursor.getString(7));
    channel.setMinTemp(cursor.getInt(8));
    channel.setMaxTemp(cursor.getInt(9));
    channel.setHumidity(cursor.getInt(10));
    channel.setCloudCover(cursor.getInt(11));
    channel.setSunrise(cursor.getLong(12));
    channel.setVisibility(cursor.getInt(13));
    channel.setDuration(cursor.getInt(14));
    return channel;
  }

  /**
   * Index 15 is v.version and index 16 is v.versionLastModify, as selected in both join queries.
   */
  private CityForecast readChannelWithVersion(Cursor cursor) {
    CityForecast channel = readChannel(cursor);
    channel.setValidFrom(cursor.getLong(15));
    channel.setValidUntil(cursor.getLong(16));
    return channel;
  }

  /**
   * Opens a non-exclusive transaction, so readers can proceed alongside it under write-ahead
   * logging. The transaction commits only if setTransactionSuccessful runs before endTransaction;
   * otherwise its changes are rolled back.
   */
  public void beginTransaction() {
    database.beginTransactionNonExclusive();
  }

  public boolean hasChannel(String channelId) {
    String[] columns = new String[]{"channelId"};
    String[] selectionArgs = new String[]{channelId};
    Cursor cursor =
        database.query("channel", columns, "channelId = ?", selectionArgs, null, null, null);
    // moveToFirst returns false on an empty cursor, which gives the answer without reading any
    // value.
    boolean result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  /**
   * Empties four tables but leaves showreminder. Any exception returns false, and tables emptied
   * before the failure stay empty unless an enclosing transaction is rolled back.
   */
  public boolean clearAll() {
    try {
      database.delete("channel", null, null);
      database.delete("program", null, null);
      database.delete("version", null, null);
      database.delete("programreminder", null, null);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean deleteOrphanedShowReminders() {
    try {
      // Removes reminders whose channel no longer exists, so it matters after channels have been
      // deleted.
      String where = "channelId not in (select channelId from channel)";
      database.delete("showreminder", where, null);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public void closeDatabase() {
    DatabaseManager.getInstance().release();
  }

  public void endTransaction() {
    database.endTransaction();
  }

  public void setTransactionSuccessful() {
    database.setTransactionSuccessful();
  }

  public int countActiveChannels() {
    String query = "select count(*) from channel WHERE active = 1";
    Cursor cursor = database.rawQuery(query, null);
    // A count query always yields exactly one row, so the cursor is read without checking its
    // position.
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  public int countChannels() {
    String query = "select count(*) from channel";
    Cursor cursor = database.rawQuery(query, null);
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  public long insertChannel(ContentValues values) {
    // With CONFLICT_IGNORE, an existing channelId keeps its old row and the call returns -1
    // instead of throwing.
    return database.insertWithOnConflict("channel", null, values,
        SQLiteDatabase.CONFLICT_IGNORE);
  }

  public long insertVersion(String channelId, long version) {
    ContentValues values = new ContentValues();
    values.put("channelId", channelId);
    values.put("version", version);
    // A new version row starts with versionLastModify 0, which is also what getVersionLastModify
    // returns for a channel with no row.
    values.put("versionLastModify", 0);
    return database.insertWithOnConflict("version", null, values,
        SQLiteDatabase.CONFLICT_IGNORE);
  }

  public List getActiveChannels() {
    List list = new ArrayList();
    Cursor cursor = database.query("channel", columns, "active = 1", null, null, null, sortOrder);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      list.add(readChannel(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }

  public List getAllChannels() {
    List list = new ArrayList();
    Cursor cursor = database.query("channel", columns, null, null, null, null, sortOrder);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      list.add(readChannel(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }

  public List getActiveChannelsWithVersion() {
    List list = new ArrayList();
    // The inner join leaves out any active channel that has no version row.
    String query = "SELECT " + qualifiedColumns + ", v.version, v.versionLastModify" +
        " FROM channel c INNER JOIN version v " +
        " ON c.channelId = v.channelId" +
        " WHERE c.active = 1 " +
        " ORDER BY " + qualifiedSortOrder;
    Cursor cursor = database.rawQuery(query, new String[]{});
    Log.v("StationDAO", query);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      list.add(readChannelWithVersion(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }

  /**
   * Returns an empty CityForecast, not null, when no row matches, whereas getChannelWithVersion
   * returns null in the same case.
   */
  public CityForecast getChannel(String channelId) {
    CityForecast channel = new CityForecast();
    Cursor cursor =
        database.query("channel", columns, "channelId = ?", new String[]{channelId}, null, null,
            null);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      channel = readChannel(cursor);
    }
    cursor.close();
    return channel;
  }

  public CityForecast getChannelWithVersion(String channelId) {
    CityForecast channel = null;
    String query = "SELECT " + qualifiedColumns + ", v.version, v.versionLastModify" +
        " FROM channel c INNER JOIN version v " +
        " ON c.channelId = v.channelId" +
        " WHERE c.channelId = ?";
    Cursor cursor = database.rawQuery(query, new String[]{channelId});
    Log.v("StationDAO", query);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      channel = readChannelWithVersion(cursor);
    }
    cursor.close();
    return channel;
  }

  // Start and end times of the two latest programs starting before the given time.
  public long[][] getAdjacentPrograms(String channelId, long time) {
    // Row 0 holds the start and end of the latest program starting before time, and row 1 those of
    // the program before it; a missing program leaves zeros. For example, with programs starting
    // at 100 and 200 and a time of 250, row 0 gets the program at 200 and row 1 the one at 100.
    long[][] result = new long[2][2];
    Cursor cursor = database.query("program", new String[]{"startTime", "endTime"},
        "channelId = ? AND startTime < ?", new String[]{channelId, String.valueOf(time)},
        null, null, "startTime DESC", "2");
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      result[0][0] = cursor.getLong(0);
      result[0][1] = cursor.getLong(1);
    } else {
      result[0][0] = 0;
      result[0][1] = 0;
    }
    // On a single-row or empty result this move lands after the last row, which sends row 1 to the
    // zero branch.
    cursor.moveToNext();
    if (!cursor.isAfterLast()) {
      result[1][0] = cursor.getLong(0);
      result[1][1] = cursor.getLong(1);
    } else {
      result[1][0] = 0;
      result[1][1] = 0;
    }
    cursor.close();
    return result;
  }

  public long getLatestProgramStart(String channelId, long time) {
    // time is bound twice: a program must have started before it and ended at or before it, so a
    // program still running at time is skipped. The method returns 0 when no program qualifies.
    String[] whereArgs = new String[]{channelId, String.valueOf(time), String.valueOf(time)};
    Cursor cursor = database.query("program", new String[]{"startTime"},
        "channelId = ? AND startTime < ? AND endTime <= ?", whereArgs, null, null,
        "startTime DESC", "1");
    cursor.moveToFirst();
    long result;
    if (!cursor.isAfterLast()) {
      result = cursor.getLong(0);
    } else {
      result = 0;
    }
    cursor.close();
    return result;
  }

  public long getVersionLastModify(String channelId) {
    String[] columns = new String[]{"versionLastModify"};
    String[] selectionArgs = new String[]{channelId};
    Cursor cursor =
        database.query("version", columns, "channelId = ?", selectionArgs, null, null, null);
    cursor.moveToFirst();
    long result;
    if (!cursor.isAfterLast()) {
      result = cursor.getLong(0);
    } else {
      result = 0;
    }
    cursor.close();
    return result;
  }

  public boolean insertChannels(List channels) {
    long nowSeconds = DateTimeUtils.nowSeconds();
    // channelOrder follows list position from 1, so a list of three gives orders 1, 2 and 3, and a
    // duplicate that the insert ignores still uses up its number.
    int order = 1;
    Iterator<CityForecast> iterator = channels.iterator();
    while (iterator.hasNext()) {
      CityForecast channel = iterator.next();
      ContentValues values = new ContentValues();
      values.put("number", channel.getWindSpeed());
      values.put("providerId", channel.getSummary());
      values.put("favorite", channel.getCloudCover());
      values.put("sponsored", channel.getMaxTemp());
      values.put("name", channel.getIcon());
      values.put("callsign", channel.getTimeZone());
      values.put("isHD", channel.getUvIndex());
      values.put("imgDir", channel.getCondition());
      values.put("imgName", channel.getDetail());
      values.put("popular", channel.getMinTemp());
      values.put("channelOrder", order);
      values.put("active", channel.getDuration());
      values.put("lastModify", nowSeconds);
      values.put("manualAdding", 0);
      values.put("channelId", channel.getCityName());
      insertChannel(values);
      order++;
      // Version rows start at 0 and, like the channel insert, leave an existing row unchanged.
      insertVersion(channel.getCityName(), 0);
    }
    return true;
  }

  public void openDatabase() {
    // Each call adds one to the manager's open count, so every openDatabase needs exactly one
    // closeDatabase. The connection closes only when the count drops back to zero.
    database = DatabaseManager.getInstance().acquireDatabase();
  }

  // Updates known channels, inserts new ones and removes stale, non-manual channels.
  public boolean updateChannels(List channels) {
    // Uses one timestamp for the whole pass: every channel updated or inserted below gets this
    // lastModify, and the stale-row delete at the end relies on that.
    long nowSeconds = DateTimeUtils.nowSeconds();
    Iterator<CityForecast> iterator = channels.iterator();
    while (iterator.hasNext()) {
      CityForecast channel = iterator.next();
      if (hasChannel(channel.getCityName())) {
        // Existing rows keep their stored favorite, channelOrder, active and manualAdding values,
        // because those fields are not put here.
        ContentValues values = new ContentValues();
        values.put("number", channel.getWindSpeed());
        values.put("providerId", channel.getSummary());
        values.put("sponsored", channel.getMaxTemp());
        values.put("name", channel.getIcon());
        values.put("callsign", channel.getTimeZone());
        values.put("isHD", channel.getUvIndex());
        values.put("imgDir", channel.getCondition());
        values.put("imgName", channel.getDetail());
        values.put("popular", channel.getMinTemp());
        values.put("lastModify", nowSeconds);
        updateChannel(channel.getCityName(), values);
      } else {
        ContentValues values = new ContentValues();
        values.put("number", channel.getWindSpeed());
        values.put("providerId", channel.getSummary());
        values.put("favorite", channel.getCloudCover());
        values.put("sponsored", channel.getMaxTemp());
        values.put("name", channel.getIcon());
        values.put("callsign", channel.getTimeZone());
        values.put("isHD", channel.getUvIndex());
        values.put("imgDir", channel.getCondition());
        values.put("imgName", channel.getDetail());
        values.put("popular", channel.getMinTemp());
        // New channels get channelOrder 0 rather than a list position.
        values.put("channelOrder", 0);
        values.put("active", channel.getDuration());
        values.put("lastModify", nowSeconds);
        values.put("manualAdding", 0);
        values.put("channelId", channel.getCityName());
        insertChannel(values);
        insertVersion(channel.getCityName(), 0);
      }
    }
    // Rows not touched in this pass keep an older lastModify and are deleted unless manualAdding
    // is set. For example, with nowSeconds at 1000 the cutoff is 940, so a row stamped 1000 in
    // this pass stays and a row stamped 900 earlier is deleted.
    int deleted = database.delete("channel", "lastModify < ? AND manualAdding = 0",
        new String[]{String.valueOf(nowSeconds - 60)});
    // Drops version rows whose channel was just deleted, keeping the one-row-per-channel pairing
    // that the joins use.
    database.delete("version", "channelId not in (select channelId from channel)", null);
    Log.e("Update Channel", "Channel deleted: " + String.valueOf(deleted));
    return true;
  }

  public long updateChannel(String channelId, ContentValues values) {
    // Returns the number of rows changed, which is 0 when no row has that channelId.
    return database.update("channel", values, "channelId = ?", new String[]{channelId});
  }
}

/*
 * Defines the SQLite schema for the listings database and how it migrates, as an SQLiteOpenHelper
 * that the platform drives. The platform calls onCreate once, for a database file that does not
 * exist yet, and it builds all five tables at the current version. onUpgrade runs when a stored
 * file has a lower version. The tables are linked only by shared channelId and seriesId text
 * values, since no foreign keys are declared.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * Raising this number makes the platform call onUpgrade, with the stored version as oldVersion
   * and this value as newVersion.
   */
  private static final int DATABASE_VERSION = 2;
  private static final String DATABASE_NAME = "uktvlistingsuk";

  Context context;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // A channel inserted without an active value comes out active, because that column defaults to
    // 1, while the other flags default to 0.
    String createChannelTable =
        "create table channel(channelId text primary key, providerId text, name text, callsign"
            + " text, number real, isHD integer default 0, imgDir text, imgName text, popular"
            + " integer default 0, sponsored integer default 0, channelOrder integer default 0,"
            + " favorite integer default 0, lastModify integer, manualAdding integer default"
            + " 0, active integer default 1 )";
    database.execSQL(createChannelTable);
    // Holds one row per channelId, with the version counters that StationDao reads back through
    // its joins.
    String createChannelVersionTable =
        "create table version(channelId text primary key, versionLastModify integer, version"
            + " integer )";
    database.execSQL(createChannelVersionTable);
    // listingsId is an integer primary key, so SQLite uses it as the rowid, and programId is not
    // unique here.
    String createProgramTable =
        "create table program(programId text, seriesId text, channelId text, title text,"
            + " description text, startTime integer, endTime integer, season integer, episode"
            + " integer, isNew integer default 0, isLive integer default 0, category text,"
            + " listingsId integer primary key )";
    database.execSQL(createProgramTable);
    String createProgramReminderTable =
        "create table programreminder(programId text, seriesId text, channelId text, title text,"
            + " description text, episodeTitle text, startTime integer, endTime integer, season"
            + " integer, episode integer, isNew integer default 0, isLive integer default 0,"
            + " category text, name text, number real, imgDir text, imgName text, listingsId"
            + " integer primary key, programReminderBefore integer, showImgDir text, showImgName"
            + " text, isAutoSet integer default 0, isSetReminder integer default 0 )";
    database.execSQL(createProgramReminderTable);
    // Rows are keyed by the pair (seriesId, channelId), so one series can have a reminder row for
    // each channel.
    String createShowReminderTable =
        "create table showreminder(channelId text, seriesId text, stitle text, sdescription text,"
            + " showImgDir text, showImgName text, spremiere text, releaseYear integer, stype"
            + " text, category text, autoSetReminder integer, onlyNewEpisode integer,"
            + " includeWatchedEpisode integer, showReminderBefore integer, lastUpdated integer"
            + " default 0, primary key (seriesId,channelId))";
    database.execSQL(createShowReminderTable);
    Log.w(DatabaseHelper.class.getName(), "Database Created!");
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(DatabaseHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to " + newVersion
            + ", which will destroy all old data");
    // The only upgrade step is from version 1. onCreate already includes this column, so fresh and
    // upgraded installs end with the same programreminder table, and an upgrade from any other
    // version runs no statement.
    if (oldVersion == 1) {
      String alterTable =
          "ALTER TABLE programreminder ADD COLUMN isSetReminder integer default 0 ";
      database.execSQL(alterTable);
    }
  }
}

package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide singleton that shares one connection among callers and counts how many hold it
 * open.
 */
public class DatabaseManager {
  private static DatabaseManager instance;
  private static DatabaseHelper databaseHelper;
  private SQLiteDatabase database;
  // Number of callers currently holding the database open.
  private int openCount;

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(
          DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..)"
              + " method first.");
    }
    return instance;
  }

  /**
   * Only the first call's context is used. Later calls do nothing.
   */
  public static synchronized void initializeInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseManager();
      databaseHelper = new DatabaseHelper(context);
    }
  }

  public synchronized void release() {
    openCount--;
    if (openCount == 0) {
      database.close();
    }
  }

  public synchronized SQLiteDatabase acquireDatabase() {
    if (openCount == 0) {
      database = databaseHelper.getWritableDatabase();
      // Write-ahead logging lets readers run alongside the writer, which fits the non-exclusive
      // transactions in StationDao.
      database.enableWriteAheadLogging();
    }
    // Counted only once the database is open, so a failed open is tried again next time.
    openCount++;
    return database;
  }
}

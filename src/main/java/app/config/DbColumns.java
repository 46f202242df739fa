/*
 * Shares the column names that queries select, so a reader can take column i of a cursor by its
 * index in the array. Changing the order or length of an array shifts every positional read that
 * uses it.
 */
package app.config;

/**
 * Column lists of the database tables, in the order of their CREATE statements, for the DAOs'
 * positional readers.
 */
public final class DbColumns {

    /**
     * Thirteen names; listingsId is last, at index 12.
     */
    public static final String[] programColumns = {"programId", "seriesId", "channelId", "title",
            "description", "startTime", "endTime", "season", "episode", "isNew", "isLive",
            "category", "listingsId"};

    /**
     * Twenty-three names. The first five match programColumns, but episodeTitle then shifts the
     * rest by one, so startTime is at index 6 here and at 5 there. alarmColumns appends alarmTime
     * at index 23; for example, startTime 1000 with programReminderBefore 300 gives 700.
     */
    public static final String[] reminderColumns = {"programId", "seriesId", "channelId", "title",
            "description", "episodeTitle", "startTime", "endTime", "season", "episode", "isNew",
            "isLive", "category", "name", "number", "imgDir", "imgName", "listingsId",
            "programReminderBefore", "showImgDir", "showImgName", "isAutoSet", "isSetReminder"};

    // reminderColumns plus the time at which the alarm fires.
    public static final String[] alarmColumns = {"programId", "seriesId", "channelId", "title",
            "description", "episodeTitle", "startTime", "endTime", "season", "episode", "isNew",
            "isLive", "category", "name", "number", "imgDir", "imgName", "listingsId",
            "programReminderBefore", "showImgDir", "showImgName", "isAutoSet", "isSetReminder",
            "(startTime - programReminderBefore) AS alarmTime"};

    /**
     * Fifteen names; the sr-qualified string below lists the same columns in the same order, so
     * the two must change together.
     */
    public static final String[] showReminderColumns = {"channelId", "seriesId", "stitle",
            "sdescription", "showImgDir", "showImgName", "spremiere", "releaseYear", "stype",
            "category", "autoSetReminder", "onlyNewEpisode", "includeWatchedEpisode",
            "showReminderBefore", "lastUpdated"};

    // showReminderColumns for queries that name the showreminder table "sr".
    public static final String qualifiedShowReminderColumns = "sr.channelId, sr.seriesId,"
            + " sr.stitle, sr.sdescription, sr.showImgDir, sr.showImgName, sr.spremiere,"
            + " sr.releaseYear, sr.stype, sr.category, sr.autoSetReminder, sr.onlyNewEpisode,"
            + " sr.includeWatchedEpisode, sr.showReminderBefore, sr.lastUpdated";
}

/*
 * Synchronises TV listings from a remote endpoint into the local program database in the
 * background, and reports progress and outcome to UKMainActivity. syncListings reads the request
 * options and may wipe stale listings. It then picks stations whose data is more than an hour old
 * (or all of them, when forced) and sends them in batches to fetchListings. fetchListings streams
 * the JSON reply with Jackson, replaces the affected time ranges per channel in one transaction
 * and returns an error code. The last code stays in the shared result field, which onSyncFinished
 * turns into a status text, a retry action or saved update markers. getInstance keeps one shared
 * instance, and the running and finished flags decide when a second sync is refused and when a
 * fresh instance is made.
 */
package app.db;

import app.reminders.BackgroundTask;
import app.reminders.DateTimeUtils;
import app.reminders.DayPreferences;
import app.reminders.HttpHelper;
import app.model.CityForecast;
import app.model.HourlyEntry;
import app.config.ApiEndpoints;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norritia.uktvlistings.UKMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Overrides the BackgroundTask hooks below; after a run, finished makes getInstance create a new
 * instance instead of reusing this one.
 */
public class EpgSyncTask extends BackgroundTask {

    /**
     * The single shared instance handed out by getInstance, which is the only place that replaces
     * it, under the class lock.
     */
    private static EpgSyncTask sInstance;

    /**
     * Cast to UKMainActivity wherever the UI is touched; getInstance swaps it when a new caller
     * arrives, even during a run, so callbacks reach the latest activity.
     */
    private Context context;
    /**
     * Error code of the latest fetchListings call: 0 none, 1 network, 2 server, 3 permission; read
     * by onSyncFinished.
     */
    private int result = 0;
    /**
     * True until the first batch is sent, so progress is published only while that batch runs.
     */
    private boolean firstRun = true;
    /**
     * Set when the last fetch returned no error; together with requestSent it decides whether
     * update markers are saved.
     */
    private boolean updated = false;
    /**
     * True once any batch was posted; a sync that needed no request saves no markers.
     */
    private boolean requestSent = false;
    /**
     * Set in onPreExecute and cleared at the very end of onSyncFinished; finished is its reverse,
     * and getInstance relies on the pair.
     */
    private boolean running = false;
    private boolean finished = false;
    /**
     * Seconds at the moment the request is built, used both for the staleness test and for the
     * token.
     */
    private long currentTime = 0;
    /**
     * Request options parsed in syncListings; each falls back to 0 when missing or not an integer,
     * and all are reused to rebuild the map for a retry.
     */
    private int numberNextDays = 0;
    private int numberNextHours = 0;
    private int forceUpdate = 0;
    private int activeDay = 0;
    private long currentRequestedTime = 0;
    /**
     * Entries parsed from the most recent response only, since each fetchListings call clears it
     * first.
     */
    private List<HourlyEntry> programList = new ArrayList<>();
    /**
     * Versions read from the response; the services default of 2 equals the preference default, so
     * with no response no services change is stored.
     */
    private int serverLineupVersion = 0;
    private int serverServicesVersion = 2;
    private int servicesForceChange = 0;

    public EpgSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Starts a sync with the caller's options, or does nothing when getInstance reports one
     * already running.
     */
    public static void startSync(Context context, Map<String, String> postDataParams) {
        EpgSyncTask task = getInstance(context);
        if (task != null) {
            // The map is wrapped in an array because doInBackground receives an Object array and
            // syncListings reads element 0.
            task.execute(new Map[]{postDataParams});
        }
    }

    /**
     * Synchronized so two callers cannot both create or claim the instance. It returns null while
     * a run is in progress, after pointing that run at the new context. A finished instance is
     * replaced, and one that exists but never started is reused.
     */
    public static synchronized EpgSyncTask getInstance(Context context) {
        if (sInstance != null) {
            if (sInstance.running) {
                sInstance.context = context;
                return null;
            } else if (sInstance.finished) {
                sInstance = new EpgSyncTask(context);
            }
        } else {
            sInstance = new EpgSyncTask(context);
        }

        sInstance.context = context;
        return sInstance;
    }

    /**
     * Not synchronized; reads the running flag of whichever instance is current at that moment.
     */
    public static boolean isSyncRunning() {
        return sInstance != null && sInstance.isRunning();
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The cast relies on startSync passing a Map array as the parameters.
        return syncListings((Map<String, String>[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        // syncListings always returns null, so the cast to Void holds.
        onSyncFinished((Void) result);
    }

    @Override
    public void onPreExecute() {
        // Set before the background work begins, so getInstance refuses new syncs from this point.
        running = true;
        finished = false;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Progress reaches only a UKMainActivity that is not destroyed; otherwise the update is
        // dropped.
        if (context != null && !((UKMainActivity)context).isDestroyed()) {
            UKMainActivity activity = (UKMainActivity) context;
            if (activity != null) {
                activity.updateProgress(progress[0]);
            }
        }
    }

    /**
     * Posts one batch of station parameters, parses the streamed JSON reply and rewrites the
     * matching rows in the program database, returning one of the local error codes. On the first
     * batch progress climbs 15, 30, 50, 70, 90. Network and server failures are told apart by
     * checking connectivity after a missing or broken stream.
     */
    protected int fetchListings(Map<String, String> requestParams) {
        final int ERROR_NONE = 0;
        final int ERROR_NETWORK = 1;
        final int ERROR_SERVER = 2;
        final int ERROR_PERMISSION = 3;

        int error = ERROR_NONE;
        int progress = 15;
        if (firstRun) {
            publishProgress(progress);
        }

        HttpHelper sh = new HttpHelper();

        // A null stream means the request failed; the else branch at the end classifies that by
        // connectivity.
        InputStream jsonStream = sh.openStream(ApiEndpoints.LISTINGS_URL, 2, requestParams);
        if (firstRun) {
            progress += 15;
            publishProgress(progress);
        }

        if (jsonStream != null) {
            // Cleared before parsing so programList holds only this batch, which syncListings
            // checks before refreshing the fragment.
            programList.clear();

            // Parallel lists with one slot per channel object in the reply; index i of each
            // belongs to the same channel.
            List<String> channelIDList = new ArrayList<>();
            List<Long> versionList = new ArrayList<>();
            List<Long> minDateList = new ArrayList<>();

            // maxDate and utcTime stay 0 if the reply omits them.
            long maxDate = 0;
            long utcTime = 0;
            ProgramDao programDao = null;

            try {
                JsonFactory factory = new JsonFactory();
                JsonParser parser = factory.createParser(jsonStream);

                // A reply that is not a JSON object sets the server error; the lists stay empty,
                // so the insert loop below writes nothing.
                if (parser.nextToken() == JsonToken.START_OBJECT) {
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        String fieldName = parser.getCurrentName();
                        // When success is false, the rest of the object is scanned only for a code
                        // value and the method returns before opening the database.
                        if ("success".equals(fieldName)) {
                            parser.nextToken();
                            if(!parser.getBooleanValue()) {
                                error = ERROR_SERVER;
                                while (parser.nextToken() != JsonToken.END_OBJECT) {
                                    String field = parser.getCurrentName();
                                    if ("code".equals(field)) {
                                        parser.nextToken();
                                        // Only code 403 maps to ERROR_PERMISSION, any other code or
                                        // none to ERROR_SERVER; the scan stops at the first "code"
                                        // field.
                                        if (parser.getIntValue() == 403)
                                            error = ERROR_PERMISSION;
                                        break;
                                    }
                                }
                                parser.close();
                                // An unsuccessful response stops here without touching the database
                                return error;
                            }
                        } else if ("UTC".equals(fieldName)) {
                            // The server's clock, later the cut-off for deleting programs that
                            // already ended when the current day is synced.
                            parser.nextToken();
                            utcTime = parser.getLongValue();
                        } else if ("maxDate".equals(fieldName)) {
                            parser.nextToken();
                            maxDate = parser.getLongValue();
                        } else if ("lineupVersion".equals(fieldName)) {
                            parser.nextToken();
                            // Version fields are kept on the instance so syncListings can compare
                            // them with preferences after all batches.
                            serverLineupVersion = parser.getIntValue();
                        } else if ("servicesVersion".equals(fieldName)) {
                            parser.nextToken();
                            serverServicesVersion = parser.getIntValue();
                        } else if ("servicesForceChange".equals(fieldName)) {
                            parser.nextToken();
                            servicesForceChange = parser.getIntValue();
                        } else if ("channels".equals(fieldName)) {
                            // Skips the array start; each element is a channel object with its id,
                            // version, minDate and a listings array of program objects.
                            parser.nextToken();
                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                // Defaults used when a field is absent or null: empty id, version
                                // 0 and minDate 0.
                                String channelID = "";
                                long version = 0;
                                long minDateInArray = 0;
                                while (parser.nextToken() != JsonToken.END_OBJECT) {
                                    String name = parser.getCurrentName();
                                    if ("channelId".equals(name)) {
                                        parser.nextToken();
                                        if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                            channelID = parser.getText() != null ? parser.getText() : "";
                                        }
                                    } else if ("version".equals(name)) {
                                        parser.nextToken();
                                        if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                            version = parser.getLongValue();
                                        }
                                    } else if ("minDate".equals(name)) {
                                        parser.nextToken();
                                        if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                            minDateInArray = parser.getLongValue();
                                        }
                                    } else if ("listings".equals(name)) {
                                        parser.nextToken();

                                        // Each listing object becomes one HourlyEntry; missing or
                                        // null fields keep the defaults declared just below.
                                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                                            String programId = "";
                                            String seriesId = "";
                                            String title = "";
                                            String description = "";
                                            String category = "";
                                            int isPremiere = 0;
                                            int isNew = 0;
                                            int season = 0;
                                            int episode = 0;
                                            long startTime = 0;
                                            long endTime = 0;
                                            long timestamp = 0;

                                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                                String fieldNameChild = parser.getCurrentName();
                                                if ("programId".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        programId = parser.getText() != null ? parser.getText() : "";
                                                    }
                                                } else if ("startTime".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        startTime = parser.getLongValue();
                                                    }
                                                } else if ("endTime".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        endTime = parser.getLongValue();
                                                    }
                                                } else if ("seriesId".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        seriesId = parser.getText() != null ? parser.getText() : "";
                                                    }
                                                } else if ("title".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        title = parser.getText() != null ? parser.getText() : "";
                                                    }
                                                } else if ("listingDes".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        description = parser.getText() != null ? parser.getText() : "";
                                                    }
                                                } else if ("season".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        season = parser.getIntValue();
                                                    }
                                                } else if ("episode".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        episode = parser.getIntValue();
                                                    }
                                                } else if ("isNew".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        isNew = parser.getIntValue();
                                                    }
                                                } else if ("isLive".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        // The isLive value is held in isPremiere and later
                                                        // written back to the isLive column.
                                                        isPremiere = parser.getIntValue();
                                                    }
                                                } else if ("category".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        category = parser.getText() != null ? parser.getText() : "";
                                                    }
                                                } else if ("listingsId".equals(fieldNameChild)) {
                                                    parser.nextToken();
                                                    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                                                        // listingsId is read as a long into timestamp and
                                                        // stored back under listingsId.
                                                        timestamp = parser.getLongValue();
                                                    }
                                                }
                                            }

                                            // Every entry takes the channelID parsed so far in
                                            // this channel object, so channelId must come before
                                            // listings in the reply or the entries get an empty
                                            // channel id.
                                            HourlyEntry forecast = new HourlyEntry(timestamp, programId, seriesId, title, description, category, isPremiere, isNew, startTime, endTime, channelID, season, episode);
                                            programList.add(forecast);

                                        }
                                    }
                                }
                                // Without a minDate the range reaches 2100-01-01 UTC
                                if (minDateInArray == 0) {
                                    minDateInArray = 4102444800L;
                                }
                                // A channel is recorded even without a channelId, with an empty
                                // id.
                                channelIDList.add(channelID);
                                versionList.add(version);
                                minDateList.add(minDateInArray);
                            }
                        }
                    }
                } else {
                    error = ERROR_SERVER;
                    Log.e("ServiceHandler", "Server error");
                }
                parser.close();

                if (firstRun) {
                    progress += 20;
                    publishProgress(progress);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A broken or cut-off response stores nothing and fails like a missing stream.
                return HttpHelper.isNetworkAvailable(context) ? ERROR_SERVER : ERROR_NETWORK;
            }

            // The database is opened only after the whole reply is parsed, so a parse failure
            // leaves it untouched.
            programDao = new ProgramDao(context);
            programDao.open();
            // One transaction covers the deletions and the inserts; an exception inside skips
            // setTransactionSuccessful, so the transaction ends unmarked and the call reports a
            // server error.
            programDao.beginTransaction();
            try {
                // Only for the current day (activeDay 0) are ended programs pruned by the server's
                // UTC time and channel versions updated; other days only replace their own ranges.
                if (activeDay == 0) {
                    int deletedRows = programDao.deleteProgramsEndingBefore(utcTime);
                    Log.v("Rows Deleted by UTC", String.valueOf(deletedRows));
                }
                for (int i = 0; i < channelIDList.size(); i++) {
                    if (activeDay == 0) {
                        int updatedRows = programDao.updateVersion(channelIDList.get(i), versionList.get(i));
                        Log.v("Version Updated", String.valueOf(updatedRows));
                    }

                    // Removes this channel's programs between its minDate and the reply's maxDate
                    // before the new rows go in, so a batch replaces that window instead of adding
                    // duplicates.
                    int deletedRows = programDao.deleteProgramsInRange(channelIDList.get(i), minDateList.get(i), maxDate);
                    Log.v("Rows Deleted minmaxdate", String.valueOf(deletedRows));
                }

                if (firstRun) {
                    progress += 20;
                    publishProgress(progress);
                }

                // Column names match the JSON field names; each value comes from the HourlyEntry
                // getter that holds it as built in the parse loop.
                for (HourlyEntry programInfo : programList) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("programId", programInfo.getLabel());
                    initialValues.put("seriesId", programInfo.getConditionCode());
                    initialValues.put("channelId", programInfo.getIconUrl());
                    initialValues.put("startTime", programInfo.getStartTime());
                    initialValues.put("endTime", programInfo.getEndTime());
                    initialValues.put("title", programInfo.getWindLabel());
                    initialValues.put("description", programInfo.getSummary());
                    initialValues.put("season", programInfo.getHumidity());
                    initialValues.put("episode", programInfo.getPrecipitationChance());
                    initialValues.put("isNew", programInfo.getMaxTemp());
                    initialValues.put("isLive", programInfo.getMinTemp());
                    initialValues.put("category", programInfo.getDescription());
                    initialValues.put("listingsId", programInfo.getTimestamp());

                    programDao.insertProgram(initialValues);
                }

                programDao.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                error = ERROR_SERVER;
            } finally {
                // Runs after success and failure alike, so the transaction is always ended and the
                // helper closed.
                programDao.endTransaction();
                programDao.closeHelper();
            }

            if (firstRun) {
                progress += 20;
                publishProgress(progress);
            }
        } else {
            // No stream at all: connectivity decides between server error (2) and network error
            // (1).
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            if (HttpHelper.isNetworkAvailable(context)) {
                Log.e("ServiceHandler", "Server error");
                error = ERROR_SERVER;
            } else {
                Log.e("ServiceHandler", "Network error");
                error = ERROR_NETWORK;
            }
        }

        return error;
    }

    /**
     * Runs on the background thread. It parses the options, may wipe expired listings, builds
     * station batches and calls fetchListings for each, then compares server versions with
     * preferences. Returns null; the outcome stays in result, updated and requestSent for
     * onSyncFinished.
     */
    public Void syncListings(Map<String, String>... params) {

        long updatedTime;
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

        // Versions stored by earlier syncs; the services default of 2 matches the initial
        // serverServicesVersion.
        SharedPreferences prefs = context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        int currentLineupVersion = prefs.getInt("UTILS_LINEUP_VERSION", 0);
        int currentServicesVersion = prefs.getInt("UTILS_SERVICES_VERSION", 2);

        Map<String, String> postDataParams = params[0];

        // Each option is parsed in its own try so a missing or malformed one falls back to 0
        // without affecting the others; a null value also throws and lands in the catch.
        try {
            numberNextDays = Integer.parseInt(postDataParams.get("numberNextDays"));
        } catch (Exception e) {
            numberNextDays = 0;
        }
        try {
            numberNextHours = Integer.parseInt(postDataParams.get("numberNextHours"));
        } catch (Exception e) {
            numberNextHours = 0;
        }
        try {
            forceUpdate = Integer.parseInt(postDataParams.get("forceUpdate"));
        } catch (Exception e) {
            forceUpdate = 0;
        }
        try {
            activeDay = Integer.parseInt(postDataParams.get("activeDay"));
        } catch (Exception e) {
            activeDay = 0;
        }
        try {
            currentRequestedTime = Integer.parseInt(postDataParams.get("currentRequestedTime"));
        } catch (Exception e) {
            currentRequestedTime = 0;
        }


        try {
            if (HttpHelper.isNetworkAvailable(context)) {
                // UTILS_MAX_UPDATED_TIME is written by onSyncFinished, and adding 7200 s gives the
                // moment saved listings count as expired. Requiring more than 7200 excludes the
                // case where nothing was stored yet. Example: stored 1007200 gives 1014400, so the
                // table is wiped once now reaches 1014400.
                updatedTime = prefs.getLong("UTILS_MAX_UPDATED_TIME", 0) + 7200;
                long now = DateTimeUtils.nowSeconds();
                if (updatedTime > 7200 && updatedTime <= now) {
                    //forced time is less than current time
                    ProgramDao programDao = new ProgramDao(context);
                    programDao.open();
                    programDao.beginTransaction();
                    try {
                        // Clears the whole program table and the saved per-day markers.
                        programDao.clearPrograms();
                        programDao.setTransactionSuccessful();
                        DayPreferences.clearSavedDays(context);
                        Log.e("Cleaner", "Deleted Program Table");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        programDao.endTransaction();
                        programDao.closeHelper();
                    }
                    // Set even when clearing threw, so every station is requested again.
                    forceUpdate = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent to the server as appVersion; stays 0 if the package lookup fails.
        int appVersion = 0;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StationDao stationDB = new StationDao(context);
        stationDB.openDatabase();
        List<CityForecast> stationList = stationDB.getActiveChannelsWithVersion();

        //Get last updated time of channel from program table
        for(CityForecast station : stationList) {
            // Each station's updatedAt becomes what getLatestProgramStart returns for it up to the
            // end of activeDay, later sent as MAXTIME_CH.
            long lastTime = stationDB.getLatestProgramStart(station.getCityName(), DateTimeUtils.endOfDaySeconds(activeDay));
            station.setUpdatedAt(lastTime);
        }
        stationDB.closeDatabase();

        currentTime = DateTimeUtils.nowSeconds();
        // The token is built from currentTime and sent with every batch.
        String tkn = DateTimeUtils.rsaEncrypt("YOUR_API_SECRET-" + currentTime, context);
        // A copy used as a queue; the loop drains it one station at a time.
        LinkedList<CityForecast> desiredStationList = new LinkedList<>(stationList);
        Map<String, String> requestParams = new HashMap<>();
        int updateStations = 0;
        Log.v("IntelligentSync", "Begin check update...");

        // The first request goes out once 100 stations are queued. After each successful batch the
        // counter resets and the boundary grows by 60, so later batches hold 160, then 220
        // stations and so on.
        int slackAllowance = 60;
        int updateBoundary = 100;

        // The label lets a failed batch leave the whole loop at once.
        out:
        while (!desiredStationList.isEmpty()) {
            CityForecast station = desiredStationList.poll();
            // A station is requested when forced or when its getValidUntil value is more than 3600
            // s behind now. Example: now 10000 and validUntil 6000 give 4000, so it is included.
            long difference = currentTime - station.getValidUntil();
            if ((forceUpdate == 1) || (difference > 3600)) {
                // Per-station keys use the getCityName value as suffix, carrying getValidFrom
                // under VER_CH and updatedAt under MAXTIME_CH.
                requestParams.put("CH" + station.getCityName(), station.getCityName());
                requestParams.put("VER_CH" + station.getCityName(), Long.toString(station.getValidFrom()));
                requestParams.put("MAXTIME_CH" + station.getCityName(), Long.toString(station.getUpdatedAt()));

                updateStations++;
            }

            if (updateStations >= updateBoundary) {
                Log.v("IntelligentSync", "Update program block....");
                requestParams.put("token", tkn);
                requestParams.put("currentRequestedTime", Long.toString(currentRequestedTime));
                requestParams.put("numberNextDays", String.valueOf(numberNextDays));
                requestParams.put("numberNextHours", String.valueOf(numberNextHours));
                requestParams.put("appVersion", String.valueOf(appVersion));
                requestSent = true;

                    // Any nonzero code stops batching; result keeps that code for onSyncFinished,
                    // and the tail request below is skipped.
                    result = fetchListings(requestParams);
                    if(result <= 0) {
                        updateStations = 0;
                    } else {
                        break out;
                    }

                // After the first batch no more progress is published.
                firstRun = false;

                if ((context != null) && ! ((UKMainActivity)context).isDestroyed()) {
                    // The fragment is refreshed only when this batch parsed any entries.
                    if(programList.size() > 0) {
                        ((UKMainActivity) context).refreshFragmentTime();
                    }
                }


                // Clears both station keys and shared keys; the shared keys are added again when
                // the next batch is due.
                requestParams.clear();
                updateBoundary += slackAllowance;
            }
        }

        // Sends the stations left over after the last full batch, only if no earlier batch failed.
        if (updateStations > 0 && result == 0) {
            Log.v("IntelligentSync", "Update program block....");
            requestParams.put("token", tkn);
            requestParams.put("currentRequestedTime", Long.toString(currentRequestedTime));
            requestParams.put("numberNextDays", String.valueOf(numberNextDays));
            requestParams.put("numberNextHours", String.valueOf(numberNextHours));
            requestParams.put("appVersion", String.valueOf(appVersion));
            requestSent = true;
            result = fetchListings(requestParams);
        }

        // updated also becomes true when no request was sent; onSyncFinished additionally checks
        // requestSent.
        if (result == 0) {
            updated = true;
        }

        // A newer lineup version only raises a flag in preferences; the version number itself is
        // not stored here.
        if (serverLineupVersion > currentLineupVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UTILS_LINEUP_ACTION", true);
            editor.apply();
        }

        // The services version is stored only when the server forces the change and sends a
        // positive version that differs from the stored one.
        if (serverServicesVersion > 0 && serverServicesVersion != currentServicesVersion && servicesForceChange == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("UTILS_SERVICES_VERSION", serverServicesVersion);
            editor.apply();
        }


        Log.v("IntelligentSync", "End update...");

        return null;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Runs after the background work. It shows the outcome on a live UKMainActivity and stores
     * update markers when a request succeeded. It may start a reminder sync, then marks the
     * instance finished so the next getInstance call creates a new one.
     */
    public void onSyncFinished(Void result) {
        if (context != null && !((UKMainActivity)context).isDestroyed()) {
            UKMainActivity activity = (UKMainActivity) context;
            if (activity != null) {
                // The network code also gets a status text before the retry action below.
                if (this.result == 1) {
                    activity.setStatusText("No Internet...");
                }
                activity.refreshFragmentTime();
                switch (this.result) {
                    case 1:
                    // Network and server errors offer a retry that starts a new sync with the same
                    // options; if it runs after this method ends, finished is set and getInstance
                    // hands out a fresh instance.
                    case 2: {
                        Callable<Integer> task = new Callable<Integer>() {
                            @Override
                            public Integer call() {
                                Map<String, String> postDataParams = new HashMap<>();
                                postDataParams.put("numberNextDays", String.valueOf(numberNextDays));
                                postDataParams.put("numberNextHours", String.valueOf(numberNextHours));
                                postDataParams.put("forceUpdate", String.valueOf(forceUpdate));
                                postDataParams.put("activeDay", String.valueOf(activeDay));
                                postDataParams.put("currentRequestedTime", String.valueOf(currentRequestedTime));
                                EpgSyncTask.startSync(context, postDataParams);
                                return 1;
                            }
                        };
                        activity.showRetrySnackbar(this.result, task);
                        break;
                    }
                    // The permission code offers the system date settings as its action instead of
                    // a retry.
                    case 3: {
                        Callable<Integer> task = new Callable<Integer>() {
                            @Override
                            public Integer call() {
                                context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                return 1;
                            }
                        };
                        activity.showRetrySnackbar(this.result, task);
                        break;
                    }
                    default: {
                        // Status text is set only when the last fetch returned no error.
                        if (updated) {
                            activity.setStatusText("TBD");
                        }
                    }
                }
            }

            // Markers are saved only when a request was sent and the last one succeeded.
            if (updated && requestSent) {
                long maxUpdated;
                SharedPreferences prefs = context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                if (activeDay == 0) {
                    // For today the stored value is the requested time plus the covered window
                    // minus 2 h. Example: currentRequestedTime 1000000 with numberNextHours 0 uses
                    // the 14400 s default, giving 1007200. syncListings later adds 7200, so the
                    // table is wiped once 4 h past the requested time.
                    maxUpdated = currentRequestedTime + (numberNextHours > 0 ? (numberNextHours * 3600) : 14400) - 7200;


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("UTILS_MAX_UPDATED_TIME", maxUpdated);
                    editor.apply();
                } else {
                    if ((activity != null)) {
                        long dayEndTime = DateTimeUtils.endOfDaySeconds(activeDay);

                        // Other days save the requested time plus the window minus 1 h, capped at
                        // that day's end. Example: 1000000 + 14400 - 3600 = 1010800, kept unless
                        // the day ends earlier.
                        maxUpdated = currentRequestedTime + (numberNextHours > 0 ? (numberNextHours * 3600) : 14400) - 3600;
                        long boundedUpdated = maxUpdated <= dayEndTime ? maxUpdated : dayEndTime;

                        DayPreferences.saveDay(activity, activeDay, boundedUpdated);
                    }
                }

                try {
                    // A reminder sync starts when the stored UTILS_LAST_UPDATE_REMINDER time is
                    // more than 24 h ago; any exception there is only printed.
                    long nextReminderUpdate = prefs.getLong("UTILS_LAST_UPDATE_REMINDER", 0);
                    if (DateTimeUtils.nowSeconds() - nextReminderUpdate > 24 * 3600) {
                        ReminderSyncTask.startSync(context, null);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Changed last, so getInstance keeps refusing new syncs until all of the above is done.
        running = false;
        finished = true;
    }

}

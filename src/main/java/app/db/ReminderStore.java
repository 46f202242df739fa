/*
 * Syncs TV program listings for one channel: it reads the channel's stored version from the
 * database, sends a request to the listings service, stream-parses the JSON reply and rewrites
 * that channel's programs in the database inside one transaction. obtain and executeSync share one
 * static task, and a second caller for the same channel waits on the unfinished task's result
 * instead of starting another. doInBackground runs checkForUpdates, which builds the request and
 * calls fetchListings, whose code 0 to 3 is kept in resultCode. onPostExecute then calls
 * showResult, which reports errors 1 and 2 on the activity and marks the task finished. The
 * running and finished flags, set in onPreExecute and showResult, are what obtain and
 * getRunningInstance test.
 */
package app.db;

import app.config.ApiEndpoints;
import app.model.CityForecast;
import app.model.HourlyEntry;
import app.reminders.BackgroundTask;
import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKChannelListingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// ═════════════════════════════════════════════════════════════════════
//  BACKGROUND SYNC TASK
// ═════════════════════════════════════════════════════════════════════
public class ReminderStore extends BackgroundTask {

    /**
     * Shared by obtain, getRunningInstance and executeSync; obtain replaces it when a different
     * channel is asked for or the current task has finished.
     */
    private static ReminderStore instance;
    /**
     * Epoch seconds taken just before the request, also joined to the key that is encrypted into
     * the request token.
     */
    long requestTime                = 0;
    /**
     * These three values are read from the caller's params in checkForUpdates and sent again by
     * the retry callback in showResult.
     */
    int numberNextDays              = 0;
    int numberNextHours             = 0;
    int forceUpdate                 = 0;
    /**
     * Parsed from the caller's params, or set to the current time in seconds when that value is
     * missing or not a number.
     */
    private long currentRequestedTime = 0;

    String channelId                = "";
    /**
     * Raw list of HourlyEntry objects, cleared and refilled from each response before being
     * written to the database.
     */
    List listings                   = new ArrayList<>();
    /**
     * running is true from onPreExecute until showResult; finished becomes true only in
     * showResult, so obtain treats a task as unfinished until its result has been shown.
     */
    private boolean running         = false;
    private boolean finished        = false;

    private String serviceUrl       = ApiEndpoints.LISTINGS_URL;
    /**
     * Last code returned by fetchListings, stored in checkForUpdates and read by showResult in
     * place of the value passed to it.
     */
    private int resultCode          = 0;
    /**
     * When true, fetchListings publishes progress in steps: 15, 30, then 50, 70 and 90 as the
     * parse, deletes and inserts complete.
     */
    private boolean showProgress    = true;

    private boolean updated             = false; // set when the update finished with result 0
    private boolean checking            = false; // set once the update request is sent
    private int lineupVersion       = 0;
    private int servicesVersion     = 2;
    /**
     * showResult casts this context to UKChannelListingsActivity, so a non-null context must be
     * that activity when the result is shown.
     */
    private Context appContext;


    /**
     * Only the context and channel are set; every other field keeps its declared default until
     * checkForUpdates runs.
     */
    public ReminderStore(Context context, String channelId) {
        this.appContext         = context;
        this.channelId         = channelId;

    }

    /**
     * Obtain the shared singleton sync task for the given context/channel.
     * Returns the new task if one was created, or null if an unfinished task for the
     * same channel exists (its context is replaced by the given one).
     */
    public static synchronized ReminderStore obtain(Context context, String channelId) {
        // Example: a task for channel "abc" is still unfinished and obtain is called with "ABC":
        // the match ignores case, so the old task gets the new context and null is returned. With
        // "xyz", or once "abc" has finished, a new task replaces the old one.
        if (instance != null) {//Instance exists
            if (channelId.equalsIgnoreCase(instance.getChannelId()) && !instance.finished) {
                // The running task reports its result through this context, so a newer caller's
                // context takes over from one that may have been destroyed.
                instance.appContext = context;
                return null;
            } else {
                instance = new ReminderStore(context, channelId);
            }
        } else {//Instance does not exist, create new instance
            instance = new ReminderStore(context, channelId);
        }
        return instance;
    }

    /** Returns the currently running task only if it matches the given channelId. */
    public static ReminderStore getRunningInstance(Context context, String channelId) {
        // running is only true between onPreExecute and showResult, so a task that has been
        // created but not started is not returned here.
        if (instance != null && instance.running && channelId.equalsIgnoreCase(instance.getChannelId()))
            return instance;
        return null;
    }

    /**
     * Executes a new task synchronously, or waits for the result of the running task.
     * Returns -1 if the task could not be executed.
     */
    public static int executeSync(Context context, String channelId, Map params) {
        // obtain returns null only when an unfinished task for this channel is set, so the else
        // branch waits for that task, started or about to start.
        BackgroundTask task = obtain(context, channelId);
        // Stays 0 when obtain returned null but the existing task finished before the check below,
        // so nothing is run or awaited.
        int result = 0;

        if (task != null) {
            try {
                // The single params map is passed as the varargs array that doInBackground hands
                // to checkForUpdates.
                result = (int) task.executeSync(new Map[]{params});
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // Raised when the task cannot be executed; callers get -1 instead of a result
                // code.
                result = -1;
            }
        } else if (!instance.finished) {
            // Blocks this caller until the unfinished task for the same channel produces its
            // result.
            result = (int) instance.awaitResult();
        }

        return result;
    }

    // ─── Lifecycle callbacks ─────────────────────────────────────────────────

    @Override
    public Object doInBackground(Object... objects) {
        // The Object varargs are cast back to the Map array that executeSync passed in.
        return checkForUpdates((Map[]) objects);
    }

    @Override
    public void onPostExecute(Object result) {
        // The Integer may be null when the channel was not found; showResult ignores it and reads
        // the resultCode field.
        showResult((Integer) result);
    }

    @Override
    public void onPreExecute() {
        // Set before the superclass step so that obtain and getRunningInstance see the task as
        // live and unfinished from the start.
        running = true;

        finished = false;
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }


    // ─── Stream-based API fetch ──────────────────────────────────────────────

    /**
     * Requests the listings from the service, parses the streamed JSON response
     * and stores the listings in the database.
     * Returns 0 on success, 1 on network error, 2 on server error and 3 when the
     * service refused the request.
     */
    protected int fetchListings(Map<String,String> params) {
        if (showProgress) publishProgress(15);

        // A null stream means no data came back; the else branch at the end then uses connectivity
        // to choose between code 1 and code 2.
        InputStream response = new HttpHelper().openStream(serviceUrl, 2, params);

        int progress;
        if (showProgress) {
            publishProgress(30);
            progress = 30;
        } else {
            progress = 15;
        }

        // This local shadows the field; checkForUpdates copies the returned value into the field.
        int resultCode = 0;
        if (response != null) {
            // Entries from an earlier response are dropped so that only this response's listings
            // are inserted.
            listings.clear();

            // Three parallel lists: index i in each holds one channel's id, version and lower date
            // bound for the database step.
            List<String> channelId = new ArrayList<String>();
            List<Long> version = new ArrayList<Long>();
            List<Long> minDate = new ArrayList<Long>();

            // Both stay 0 when the response omits UTC or maxDate, and are then used as the delete
            // bounds as they are.
            long UTC = 0, maxDate = 0;
            // Returned when the service reports success false; it becomes 3 only for a 403 code.
            int refusedCode = 2;

            try {
                com.fasterxml.jackson.core.JsonParser f1Parser = new com.fasterxml.jackson.core.JsonFactory().createParser(response);

                // The reply must open with a JSON object; anything else is reported as a server
                // error and nothing is parsed or stored.
                if (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
                    Log.e("ServiceHandler", "Server error");
                    resultCode = 2;
                } else {
                    while (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                        // Each turn of the loop stops on a field name; the matching branch then
                        // moves one token forward to read that field's value.
                        String name = f1Parser.getCurrentName();
                        if ("success".equals(name)) {
                            f1Parser.nextToken();
                            // Only a code of 403 gives 3; any other code, or no code, returns 2.
                            // This path closes the parser and returns before the database step.
                            // listings keeps whatever was parsed before this field.
                            if (!f1Parser.getBooleanValue()) {
                                // Request failed: a code of 403 means the request was refused
                                while (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                                    // Skips every token until a field named code is found; the
                                    // loop ends at that field or at the object's end.
                                    if (!"code".equals(f1Parser.getCurrentName())) {
                                        continue;
                                    }
                                    f1Parser.nextToken();
                                    // Example: {"success":false,"code":403} returns 3, while
                                    // {"success":false,"code":500} returns 2.
                                    if (f1Parser.getIntValue() == 403) {
                                        refusedCode = 3;
                                    }
                                    break;
                                }
                                f1Parser.close();
                                return refusedCode;
                            }
                        } else if ("UTC".equals(name)) {
                            f1Parser.nextToken();
                            // Cutoff passed to deleteProgramsEndingBefore ahead of all per-channel
                            // work.
                            UTC = f1Parser.getLongValue();
                        } else if ("maxDate".equals(name)) {
                            f1Parser.nextToken();
                            // A single upper bound shared by every channel's range delete.
                            maxDate = f1Parser.getLongValue();
                        } else if ("lineupVersion".equals(name)) {
                            f1Parser.nextToken();
                            // Copied into the instance fields as the reply is read.
                            lineupVersion = f1Parser.getIntValue();
                        } else if ("servicesVersion".equals(name)) {
                            f1Parser.nextToken();
                            servicesVersion = f1Parser.getIntValue();
                        } else if ("channels".equals(name)) {
                            // Start parsing channels array.
                            f1Parser.nextToken();
                            // The first nextToken above steps onto the array start; each pass here
                            // steps onto one channel object's START_OBJECT.
                            while (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                                // Reset for each channel, so a field the channel omits, or sends
                                // as null, stays "" or 0.
                                String channelsId  = "";
                                long versions = 0, minDates  = 0;

                                while (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                                    name = f1Parser.getCurrentName();
                                    if ("channelId".equals(name)) {
                                        com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                        // A JSON null leaves the default in place, and getText is
                                        // still checked for null before use.
                                        if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                            channelsId = f1Parser.getText() != null ? f1Parser.getText() : "";
                                        }
                                    } else if ("version".equals(name)) {
                                        com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                        if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                            versions = f1Parser.getLongValue();
                                        }
                                    } else if ("minDate".equals(name)) {
                                        com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                        if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                            minDates = f1Parser.getLongValue();
                                        }
                                    } else if ("listings".equals(name)) {
                                        // Steps onto the listings array start; each pass of the
                                        // next loop then steps onto one listing object.
                                        f1Parser.nextToken();
                                        while (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                                            // Defaults for one listing: any field that is missing
                                            // or null stays 0 or "".
                                            long listingsId = 0;
                                            long startTime = 0, endTime = 0;
                                            int season = 0,  episode = 0, isNew = 0, isLive =0;
                                            String programId = "", seriesId= "", title = "", listingDescen = "", category = "";
                                            while (f1Parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                                                name = f1Parser.getCurrentName();
                                                if ("programId".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        programId = f1Parser.getText() != null ? f1Parser.getText() : "";
                                                    }
                                                } else if ("startTime".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        startTime = f1Parser.getLongValue();
                                                    }
                                                } else if ("endTime".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        endTime = f1Parser.getLongValue();
                                                    }
                                                } else if ("seriesId".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        seriesId = f1Parser.getText() != null ? f1Parser.getText() : "";
                                                    }
                                                } else if ("title".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        title = f1Parser.getText() != null ? f1Parser.getText() : "";
                                                    }
                                                } else if ("listingDes".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        listingDescen = f1Parser.getText() != null ? f1Parser.getText() : "";
                                                    }
                                                } else if ("season".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        season = f1Parser.getIntValue();
                                                    }
                                                } else if ("episode".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                                                        episode = f1Parser.getIntValue();
                                                    }
                                                } else if ("isNew".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {//is New
                                                        isNew = f1Parser.getIntValue();
                                                    }
                                                } else if ("isLive".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {//is Live
                                                        isLive = f1Parser.getIntValue();
                                                    }
                                                } else if ("category".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {//category
                                                        category = f1Parser.getText() != null ? f1Parser.getText() : "";
                                                    }
                                                } else if ("listingsId".equals(name)) {
                                                    com.fasterxml.jackson.core.JsonToken token = f1Parser.nextToken();
                                                    if (token != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {//listings Id
                                                        listingsId = f1Parser.getLongValue();
                                                    }
                                                }
                                            }
                                            // Collect the listing for the database.
                                            HourlyEntry programListings = new HourlyEntry(listingsId, programId, seriesId, title, listingDescen,
                                                    category, isLive, isNew, startTime, endTime, channelsId, season, episode);
                                            listings.add(programListings);
                                        }
                                        // end while loop for listings
                                    }
                                }
                                // A missing, null or zero minDate is replaced by the fixed value
                                // below, which becomes this channel's lower bound for
                                // deleteProgramsInRange.
                                if (minDates == 0)
                                    minDates = 4102444800L; // 2100-01-01 00:00 UTC
                                channelId.add(channelsId);
                                version.add(versions);
                                minDate.add(minDates);
                            }
                            //end while loop for channels

                        }
                    }
                }
                // The parser is closed here only on the normal path; the refused path closes it
                // before its own return.
                f1Parser.close();
                if (showProgress) {
                    progress += 20;
                    publishProgress(progress);
                }
            } catch (com.fasterxml.jackson.core.JsonParseException e) {
                e.printStackTrace();
                // A malformed reply returns before the database step, so listings may hold a
                // partly parsed set that is never stored.
                return 2;
            } catch (IOException e) {
                e.printStackTrace();
                // A broken response stores nothing and fails like a missing stream.
                return HttpHelper.isNetworkAvailable(appContext) ? 2 : 1;
            }

            ProgramDao listingsDao = new ProgramDao(appContext);
            try {
                // The DAO is opened here for this one batch and closed again on both the success
                // and the failure path.
                listingsDao.open();
                listingsDao.beginTransaction();
                // Runs first, then each channel's version update and range delete, and only then
                // the inserts, all inside one transaction.
                Log.w("Rows Deleted by UTC", String.valueOf(listingsDao.deleteProgramsEndingBefore(UTC)));
                // The parallel lists share an index, so channelId, version and minDate at i all
                // belong to the same channel object in the reply.
                for (int i = 0; i < channelId.size(); i++) {
                    Log.w("Version Updated",
                            String.valueOf(listingsDao.updateVersion(channelId.get(i), version.get(i))));
                    Log.w("Rows Deleted by mindate",
                            String.valueOf(listingsDao.deleteProgramsInRange(channelId.get(i), minDate.get(i), maxDate)));
                }
                if (showProgress) {
                    progress += 20;
                    publishProgress(progress);
                }
                // Each entry's getter values are written into the columns named below, one
                // insertProgram call per listing.
                for (HourlyEntry entry : (List<HourlyEntry>) listings) {
                    ContentValues values = new ContentValues();
                    values.put("programId", entry.getLabel());
                    values.put("seriesId", entry.getConditionCode());
                    values.put("channelId", entry.getIconUrl());
                    values.put("startTime", Long.valueOf(entry.getStartTime()));
                    values.put("endTime", Long.valueOf(entry.getEndTime()));
                    values.put("title", entry.getWindLabel());
                    values.put("description", entry.getSummary());
                    values.put("season", Integer.valueOf(entry.getHumidity()));
                    values.put("episode", Integer.valueOf(entry.getPrecipitationChance()));
                    values.put("isNew", Integer.valueOf(entry.getMaxTemp()));
                    values.put("isLive", Integer.valueOf(entry.getMinTemp()));
                    values.put("category", entry.getDescription());
                    values.put("listingsId", Long.valueOf(entry.getTimestamp()));
                    listingsDao.insertProgram(values);
                }
                // Reached only when every delete, update and insert has returned without throwing.
                listingsDao.setTransactionSuccessful();
                listingsDao.endTransaction();
                listingsDao.closeHelper();
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = 2;
                listingsDao.endTransaction();
                listingsDao.closeHelper();
            }
            // Progress is still advanced after a database failure, so the bar ends at the same
            // point on both paths.
            if (showProgress) {
                progress += 20;
                publishProgress(progress);
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            // With no stream, connectivity decides the code: online means the server failed (2),
            // offline means a network error (1).
            if (HttpHelper.isNetworkAvailable(appContext)) {
                Log.e("ServiceHandler", "Server error");
                resultCode = 2;
            } else {
                Log.e("ServiceHandler", "Network error");
                resultCode = 1;
            }
        }


        return resultCode;
    }

    /**
     * Only params[0] is read; each numeric value falls back to a default when missing or not a
     * number, such as numberNextDays becoming 9.
     */
    public Integer checkForUpdates(Map<String,String>... params) {
        // Raises the calling background thread's priority for the whole sync.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        Map<String,String> param = params[0];
        try {
            numberNextDays = Integer.parseInt(param.get("numberNextDays"));
        } catch (Exception e) {
            numberNextDays = 9;
        }
        try {
            numberNextHours = Integer.parseInt(param.get("numberNextHours"));
        } catch (Exception e) {
            numberNextHours = 0;
        }
        try {
            forceUpdate = Integer.parseInt(param.get("forceUpdate"));
        } catch (Exception e) {
            forceUpdate = 0;
        }
        try {
            // Parsed as an int and widened to long.
            currentRequestedTime = Integer.parseInt(param.get("currentRequestedTime"));
        } catch (Exception e) {
            this.currentRequestedTime = DateTimeUtils.nowSeconds();
        }

        // Load the channel's stored version from the database.
        StationDao stationDao = new StationDao(appContext, true);
        // The database is opened only to read the channel and is closed on both exit paths before
        // the network request.
        stationDao.openDatabase();
        CityForecast ch = stationDao.getChannelWithVersion(this.channelId);
        // An unknown channel returns null before any request, leaving resultCode and updated as
        // they were.
        if (ch == null) {
            stationDao.closeDatabase();
            return null;
        }
        // Zeroed after loading, so the MAXTIME parameter below is always sent as "0".
        ch.setUpdatedAt(0);

        stationDao.closeDatabase();

        requestTime = DateTimeUtils.nowSeconds();
        String oKey = "API_KEY_PLACEHOLDER";
        // The token is the key and the request time joined by a dash, encrypted by
        // DateTimeUtils.rsaEncrypt with the app context.
        String accessToken = DateTimeUtils.rsaEncrypt(oKey + "-" + requestTime, appContext);

        Map<String,String> parameters = new HashMap<>();
        Log.w("ChannelProgramSync", "Begin check update...");
        // Parameter names carry the value of getCityName as a suffix; if it returns "bbc1", the
        // keys are CHbbc1, VER_CHbbc1 and MAXTIME_CHbbc1.
        parameters.put("CH" + ch.getCityName(), ch.getCityName());
        // The stored version is read through getValidFrom and sent as a decimal string.
        parameters.put("VER_CH" + ch.getCityName(), Long.toString(ch.getValidFrom()));
        parameters.put("MAXTIME_CH" + ch.getCityName(), Long.toString(ch.getUpdatedAt()));
        parameters.put("currentRequestedTime",String.valueOf(currentRequestedTime));
        parameters.put("numberNextDays", String.valueOf(this.numberNextDays));
        parameters.put("numberNextHours", String.valueOf(this.numberNextHours));
        parameters.put("token", accessToken);

        // Check the channel for updates
        checking = true;
        // Stored in the field so that showResult, called later from onPostExecute, reads this same
        // code.
        resultCode = fetchListings(parameters);
        Log.w("ChannelProgramSync", "End update...");

        // updated is only ever set to true, and only on a full success.
        if (resultCode == 0) updated = true;

        return resultCode;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Reads the resultCode field rather than the result argument; only codes 1 and 2 change the
     * activity, and the flags at the end are reset in every case.
     */
    public void showResult(Integer result) {
        // A null context skips every UI step but still marks the task finished below.
        UKChannelListingsActivity appActivity = appContext == null ? null : (UKChannelListingsActivity) appContext;
        if (appActivity != null && !appActivity.isDestroyed()) {
            appActivity = (UKChannelListingsActivity) appContext;
            if (appActivity != null) {
                if (resultCode == 1 || resultCode == 2) {//network or server error
                    appActivity.showSnackbar(resultCode, new Callable<Integer>() {
                        @Override
                        public Integer call() {
                            // The retry sends the saved day, hour and force values but not
                            // currentRequestedTime, so the new run falls back to the current time
                            // in seconds.
                            Map<String, String> params = new HashMap<>();
                            params.put("numberNextDays", String.valueOf(numberNextDays));
                            params.put("numberNextHours", String.valueOf(numberNextHours));
                            params.put("forceUpdate", String.valueOf(forceUpdate));
                            // By the time the snackbar action runs, this task is marked finished,
                            // so obtain creates a new task for the same channel.
                            executeSync(appContext, channelId,params);
                            return 1;
                        }
                    });

                    if (resultCode == 1) {
                        appActivity.setNoDataMessage(appActivity.getResources().getString(R.string.muu_internet_error_title),
                                appActivity.getResources().getString(R.string.muu_internet_error_body));
                    }else if(resultCode == 2){
                        appActivity.setNoDataMessage(appActivity.getResources().getString(R.string.muu_server_error_title),
                                appActivity.getResources().getString(R.string.muu_server_error_body));
                    }else{//general service error
                        appActivity.setNoDataMessage(appActivity.getResources().getString(R.string.muu_service_error_title),
                                appActivity.getResources().getString(R.string.muu_service_error_body));
                    }
                }
            }
        }
        // Cleared last, even when no activity was shown, so that obtain will replace this task on
        // the next request.
        running = false;
        finished = true;
    }


}

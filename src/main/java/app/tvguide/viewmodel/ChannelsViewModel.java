/*
 * Downloads a provider's channel lineup as streamed JSON, publishes it with a status code, and
 * later stores a chosen channel list in the database. getChannels starts one download on first use
 * and refreshChannels starts one per call; each runs downloadChannels on its own single-thread
 * executor and posts the parsed list on success plus a status (0 ok, 1 no network, 2 server or
 * read error, 4 success false). processChannels hands a list to saveToDatabase, which cancels
 * pending reminders, ranks and stores the channels in one transaction and posts how many were
 * saved. reset drops all three holders so the next get starts afresh.
 */
package app.tvguide.viewmodel;

import app.config.ApiEndpoints;

import app.db.ReminderDao;
import app.db.StationDao;
import app.model.CityForecast;
import app.model.ExtendedForecast;
import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;
import app.reminders.ReminderScheduler;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelsViewModel extends AndroidViewModel {
    /**
     * Kept for the DAOs, the reminder scheduler, the preferences and the network check, all of
     * which take the application.
     */
    private final Application app;
    private MutableLiveData<List<CityForecast>> channelsLiveData;
    private MutableLiveData<Integer> statusLiveData;
    private MutableLiveData<Integer> countLiveData;
    private int version = 0;
    /**
     * Both counters are zeroed at the start of each fetch, and lineupVersion is then set from the
     * response's lineupVersion field, so it reads 0 until a response carrying that field has been
     * parsed.
     */
    private int lineupVersion = 0;

    public ChannelsViewModel(Application application) {
        super(application);
        this.app = application;
    }

    private void fetchChannels(String providerId) {
        version = 0;
        lineupVersion = 0;
        // The download posts to the holders of this fetch, which reset may drop meanwhile.
        MutableLiveData<List<CityForecast>> channelsHolder = channelsLiveData;
        MutableLiveData<Integer> statusHolder = statusLiveData;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            downloadChannels(providerId, channelsHolder, statusHolder);
        });
        executor.shutdown();
    }

    private void storeChannels(List<CityForecast> channelItems) {
        // Captures the current count holder so the save reports to the LiveData returned by the
        // processChannels call that started it, even if a later call or reset replaces the field.
        MutableLiveData<Integer> countHolder = countLiveData;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            saveToDatabase(channelItems, countHolder);
        });
        executor.shutdown();
    }

    private void downloadChannels(String providerId, MutableLiveData<List<CityForecast>> channelsHolder,
                                  MutableLiveData<Integer> statusHolder) {
        List<CityForecast> cityForecastList = new ArrayList<>();
        // The token sent with the request is the RSA-encrypted fixed prefix followed by the
        // current time in seconds, so each request carries a fresh token.
        String currentTime = Long.toString(DateTimeUtils.nowSeconds());
        String authKey = DateTimeUtils.rsaEncrypt("YOUR_API_KEY-" + currentTime, app);
        // Starts at 2 so every failure path that does not set a code reports a server error; only
        // a fully read object sets 0.
        int statusCode = 2;
        String url = ApiEndpoints.CHANNELS_URL;
        Map<String, String> params = new HashMap<>();
        params.put("providerId", providerId);
        params.put("token", authKey);
        HttpHelper httpHelper = new HttpHelper();
        // A null stream means nothing was received; the else branch then tells a missing network
        // (1) from a server failure (2).
        InputStream in = httpHelper.openStream(url, 2, params);
        if (in != null) {
            JsonParser jsonReader = null;
            try {
                long s = DateTimeUtils.nowSeconds();
                // Create a new JSON parser for the response
                JsonFactory factory = new JsonFactory();
                // The parser reads the stream token by token, so the body is never held whole as
                // one string.
                jsonReader = factory.createParser(in);
                // Breaking out of this block skips the statusCode = 0 below, so success false
                // keeps status 4, a body that is not an object keeps 2, and no list is published.
                parse:
                {
                    // Check if the response starts with an object
                    if (jsonReader.nextToken() != JsonToken.START_OBJECT) {
                        // A response that is not an object keeps status 2 and publishes no list.
                        Log.e("ServiceHandler", "Server error");
                        break parse;
                    } else {
                        // Read the fields of the object
                        while (jsonReader.nextToken() != JsonToken.END_OBJECT) {
                            // Each pass reads one field name of the top-level object; only
                            // success, lineupVersion and channels are acted on.
                            String name = jsonReader.getCurrentName();
                            if ("success".equals(name)) {
                                jsonReader.nextToken();
                                // Any channels already parsed are discarded, because status 4
                                // blocks the post at the end.
                                if (!jsonReader.getBooleanValue()) {
                                    statusCode = 4;
                                    break parse;
                                }
                            } else if ("lineupVersion".equals(name)) {
                                jsonReader.nextToken();
                                // Written from the worker thread and read later through
                                // getLineupVersion.
                                lineupVersion = jsonReader.getIntValue();
                            } else if ("channels".equals(name)) {
                                jsonReader.nextToken();
                                // position counts channels from 1 in response order; number holds
                                // the JSON "number" field.
                                int position = 1;
                                // Read the elements of the array
                                while (jsonReader.nextToken() != JsonToken.END_ARRAY) {
                                    // Create channel object
                                    String channelId="";
                                    // Defaults for fields absent or null in the element: empty
                                    // text and zero numbers, so a channel with only a name is
                                    // still kept.
                                    String callsign="";
                                    String channelName="";
                                    int sponsored=0;
                                    String imgDir="";
                                    String imgName="";
                                    int isHD = 0;
                                    int popular = 0;
                                    double number = 0;
                                    String programId="";
                                    // read channel data
                                    while (jsonReader.nextToken() != JsonToken.END_OBJECT) {
                                        String fieldName = jsonReader.getCurrentName();
                                        if ("channelId".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                channelId = jsonReader.getText()!=null?jsonReader.getText():"";
                                            }
                                        } else if ("number".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                // A number such as 101.5 keeps its fraction here,
                                                // while isHD, sponsored and popular are read as
                                                // ints.
                                                number = jsonReader.getDoubleValue();
                                            }
                                        } else if ("programId".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                programId = jsonReader.getText();
                                            }
                                        } else if ("name".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                channelName = jsonReader.getText()!=null?jsonReader.getText():"";
                                            }
                                        } else if ("callsign".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                callsign = jsonReader.getText()!=null?jsonReader.getText():"";
                                            }
                                        } else if ("isHD".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                isHD = jsonReader.getIntValue();
                                            }
                                        } else if ("sponsored".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                sponsored = jsonReader.getIntValue();
                                            }
                                        } else if ("imgDir".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                imgDir = jsonReader.getText()!=null?jsonReader.getText():"";
                                            }
                                        } else if ("imgName".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                imgName = jsonReader.getText()!=null?jsonReader.getText():"";
                                            }
                                        } else if ("popular".equals(fieldName)) {
                                            jsonReader.nextToken();
                                            if (jsonReader.currentToken() != JsonToken.VALUE_NULL) {
                                                popular = jsonReader.getIntValue();
                                            }
                                        }
                                    }
                                    CityForecast channel = new CityForecast(
                                            channelId,
                                            programId,
                                            channelName,
                                            callsign,
                                            imgDir,
                                            imgName,
                                            popular,
                                            sponsored,
                                            position,
                                            number,
                                            0,
                                            1,
                                            isHD,
                                            0,
                                            new ArrayList<>()
                                    );
                                    cityForecastList.add(channel);
                                    position++;
                                }
                            }
                        }
                    }
                    // Reached only when the whole top-level object was read without a break or
                    // exception.
                    statusCode = 0;
                }
            } catch (IOException e) {
                // A read failure publishes no channels and fails like a missing stream.
                statusCode = HttpHelper.isNetworkAvailable(app) ? 2 : 1;
                e.printStackTrace();
            } finally {
                // jsonReader stays null if createParser threw, so only a parser that was created
                // is closed.
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            if (HttpHelper.isNetworkAvailable(app)) {
                Log.e("ServiceHandler", "Server error");
            } else {
                statusCode = 1;
                Log.e("ServiceHandler", "Network error");
            }
        }
        // A list is posted only on status 0, so observers of the channel list never see a failed
        // download; the status is posted in every case.
        if(statusCode==0) {
            channelsHolder.postValue(cityForecastList);
        }
        statusHolder.postValue(statusCode);
    }

    private void saveToDatabase(List<CityForecast> channelList, MutableLiveData<Integer> countHolder) {
        // cancel pending reminders
        try {
            // Reminders are read and their alarms cancelled before the channel table is replaced,
            // and any failure here is only logged while the save still goes on.
            ReminderDao reminderHelper = new ReminderDao(this.app);
            reminderHelper.open();
            // Only reminders timed after now are cancelled.
            List<ExtendedForecast> reminderItems = reminderHelper.getRemindersAfter(DateTimeUtils.nowSeconds());
            reminderHelper.closeDatabase();
            if(reminderItems.size()>0) {
                ReminderScheduler scheduler = new ReminderScheduler(this.app);
                for(ExtendedForecast reminderItem : reminderItems)   {
                    scheduler.cancelReminder(reminderItem.getForecastId());
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // save fetched channels
        Collections.sort(channelList, new ChannelComparator(this));
        // ChannelComparator puts higher getDuration values first, and the sort is stable, so ties
        // keep list order; setHumidity then stores each channel's 1-based place. For durations [0,
        // 1, 1] on channels A, B, C the order becomes B, C, A with values 1, 2, 3.
        int order = 1;
        for(CityForecast channelItem : channelList) {
            channelItem.setHumidity(order);
            order++;
        }
        StationDao dbHelper = new StationDao(this.app, true);
        dbHelper.openDatabase();
        // Start the transaction
        dbHelper.beginTransaction();
        try {
            // clearAll runs first so the inserted list replaces the stored channels entirely, and
            // deleteOrphanedShowReminders runs last so it sees the new channel set.
            dbHelper.clearAll();
            dbHelper.insertChannels(channelList);
            dbHelper.deleteOrphanedShowReminders();
            // If everything is successful, mark the transaction as successful
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            // Nothing was stored, so nothing is recorded and a count of 0 is reported.
            e.printStackTrace();
            countHolder.postValue(0);
            return;
        } finally {
            // Always end the transaction
            dbHelper.endTransaction();
            // Runs on both the success path and the early return, after endTransaction, so the
            // database is closed whichever way the try ends.
            dbHelper.closeDatabase();
        }
        // Preferences are written only after a successful transaction, since the catch returns
        // first.
        SharedPreferences sharedPreference = this.app.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN");
        editor.putInt("UTILS_SERVICES_VERSION", 2);
        editor.apply();
        // Posts the number of channels saved; 0 comes from the failure path or from an empty list.
        countHolder.postValue(channelList.size());
    }

    public MutableLiveData<Integer> processChannels(List<CityForecast> channels) {
        // A new holder per call means each caller observes only the result of its own save.
        countLiveData = new MutableLiveData();
        storeChannels(channels);
        return countLiveData;
    }

    public MutableLiveData<List<CityForecast>> getChannels(String providerId) {
        // Both holders exist before fetchChannels captures them, so the download never posts to a
        // null holder.
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData();
        }
        // Fetches only when the channel holder is new; later calls return the same holder without
        // downloading again.
        if (channelsLiveData == null) {
            channelsLiveData = new MutableLiveData();
            fetchChannels(providerId);
        }
        return channelsLiveData;
    }

    public int getLineupVersion() {
        return lineupVersion;
    }

    public MutableLiveData<Integer> getStatus() {
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData();
        }
        return statusLiveData;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Always starts a new download that posts into the existing holders, so current observers get
     * the fresh list.
     */
    public void refreshChannels(String providerId) {
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData();
        }
        if (channelsLiveData == null) {
            channelsLiveData = new MutableLiveData();
        }
        fetchChannels(providerId);
    }

    public void reset() {
        // A download or save still running keeps posting to the holders it captured, which no
        // longer reach new observers.
        channelsLiveData = null;
        statusLiveData = null;
        countLiveData = null;
    }
}

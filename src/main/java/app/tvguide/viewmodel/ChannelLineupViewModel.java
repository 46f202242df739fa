/*
 * Loads a provider's channel lineup from the channels service on a background thread, publishes
 * the parsed channels and a numeric status through LiveData, and saves a chosen lineup back to the
 * local station database. A load first resets the added, removed and version state. The worker
 * then parses the JSON response, diffs the result against the stored channels and posts to the
 * holders captured when the load began. Saving runs separately: saveLineup creates a fresh result
 * holder, writes the list in one transaction, records the lineupVersion of the latest load in
 * shared preferences, and posts the saved count or 0.
 */
package app.tvguide.viewmodel;

import app.config.ApiEndpoints;

import app.db.StationDao;

import app.model.CityForecast;

import app.reminders.DateTimeUtils;
import app.reminders.DayPreferences;
import app.reminders.HttpHelper;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelLineupViewModel extends AndroidViewModel {

  private final Application application;
  /**
   * Created lazily by getChannels or loadChannels and set back to null by the removal methods, so
   * each load after a removal gets a new holder.
   */
  private MutableLiveData<List<CityForecast>> channels;
  /**
   * Receives one status code per load, using the codes listed in fetchLineup; it is created lazily
   * and reset to null in the same way as channels.
   */
  private MutableLiveData<Integer> status;
  /**
   * Replaced by each saveLineup call; it receives the saved channel count, or 0 when the list is
   * too short or the write fails.
   */
  private MutableLiveData<Integer> saveResult;
  /**
   * Fetched channels not already stored, compared with equals. Each load swaps in a new list, so a
   * reference taken from getAddedChannels before a reload keeps the old contents.
   */
  private List addedChannels = new ArrayList<>();
  /**
   * Stored channels absent from the fetched lineup; filled in the same step as addedChannels and
   * reset with it.
   */
  private List removedChannels = new ArrayList<>();
  /**
   * Taken from the response's lineupVersion field and 0 until one is read. saveChannels writes it
   * to preferences, so a save records the version of the most recent load.
   */
  private int lineupVersion = 0;

  public ChannelLineupViewModel(Application application) {
    super(application);
    this.application = application;
  }

  /**
   * Saving starts at once; observe the returned holder for the outcome. A list of one channel or
   * none gets 0 without touching the database.
   */
  public MutableLiveData<Integer> saveLineup(List list) {
    saveResult = new MutableLiveData<>();
    persistInBackground(list);
    return saveResult;
  }

  // Null until saveLineup is first called.
  public MutableLiveData<Integer> getSaveResult() {
    return saveResult;
  }

  /**
   * Returns the current holder without starting a load; only loadChannels fetches.
   */
  public MutableLiveData<List<CityForecast>> getChannels() {
    if (channels == null) {
      channels = new MutableLiveData<>();
    }
    return channels;
  }

  public List getRemovedChannels() {
    return removedChannels;
  }

  public int getLineupVersion() {
    return lineupVersion;
  }

  public List getAddedChannels() {
    return addedChannels;
  }

  public MutableLiveData<Integer> getStatus() {
    if (status == null) {
      status = new MutableLiveData<>();
    }
    return status;
  }

  /**
   * Each call starts a new fetch, even while one is in flight, and reuses the existing holders so
   * current observers see the result.
   */
  public MutableLiveData<List<CityForecast>> loadChannels(String providerId) {

    if (status == null) {
      status = new MutableLiveData<>();
    }

    if (channels == null) {
      channels = new MutableLiveData<>();
    }

    startFetch(providerId);
    return channels;
  }

  private void startFetch(String providerId) {
    // Reset on the calling thread before the worker starts, so the getters never show the previous
    // load's diff or version once a new load is under way.
    addedChannels = new ArrayList<>();
    removedChannels = new ArrayList<>();
    lineupVersion = 0;
    // The fetch posts to the holders of this load, which removeObservers may drop meanwhile.
    MutableLiveData<List<CityForecast>> channelsHolder = channels;
    MutableLiveData<Integer> statusHolder = status;
    // A one-off single-thread executor per call; shutdown lets the queued task finish and then
    // releases the thread.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> fetchLineup(providerId, channelsHolder, statusHolder));
    executor.shutdown();
  }

  private void persistInBackground(List list) {
    // Fewer than two channels is treated as nothing to save. setValue here runs on the caller's
    // thread, so saveLineup must be called on the main thread, as LiveData requires for setValue.
    if (list.size() >= 2) {
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() -> saveChannels(list));
      executor.shutdown();
    } else {
      saveResult.setValue(0);
    }
  }

  /**
   * Runs on the worker thread. It always posts a status and posts channels only on status 0, both
   * to the holders passed in rather than to the fields.
   */
  private void fetchLineup(String providerId, MutableLiveData<List<CityForecast>> channelsHolder,
      MutableLiveData<Integer> statusHolder) {

    // 0 ok, 1 network error, 2 server error, 4 request rejected
    int status = 2;

    String serviceURL = ApiEndpoints.CHANNELS_URL;
    List list = new ArrayList<>();
    long now = DateTimeUtils.nowSeconds();
    // The token is built from a fixed prefix and the current time in seconds, then passed through
    // DateTimeUtils.rsaEncrypt with the application context.
    String secretKey = "YOUR_API_SECRET-" + Long.toString(now);
    String token = DateTimeUtils.rsaEncrypt(secretKey, application);
    Map params = new HashMap<>();
    params.put("providerId", providerId);
    params.put("token", token);

    HttpHelper serviceHandler = new HttpHelper();
    // A null stream means no response body; the else branch below then chooses between codes 1 and
    // 2.
    InputStream in = serviceHandler.openStream(serviceURL, 2, params);
    if (in != null) {

      // Counted as success once a stream exists; parsing can still change it to 2 or 4.
      status = 0;

      try {
        now = DateTimeUtils.nowSeconds();
        JsonParser jp = new JsonFactory().createParser(in);
        if (jp.nextToken() == JsonToken.START_OBJECT) {
          while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            if ("success".equals(fieldname)) {
              jp.nextToken();
              // When success is false, the parser steps past the code field, status becomes 4, and
              // the break leaves the top-level loop, so no field after it is parsed.
              if (!jp.getBooleanValue()) {
                // skip ahead to the error code
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                  fieldname = jp.getCurrentName();
                  if ("code".equals(fieldname)) {
                    jp.nextToken();
                    jp.getIntValue();
                    break;
                  }
                }
                status = 4;
                break;
              }
            } else if ("lineupVersion".equals(fieldname)) {
              jp.nextToken();
              lineupVersion = jp.getIntValue();
            } else if ("channels".equals(fieldname)) {
              jp.nextToken();
              // Positions count from 1 in response order: three channels get 1, 2 and 3.
              int position = 1;
              while (jp.nextToken() != JsonToken.END_ARRAY) {
                // Defaults used for fields that are absent or JSON null; a missing channelId
                // leaves an empty string.
                double number = 0;
                String programId = "";
                String channelId = "";
                String callsign = "";
                String name = "";
                int isHD = 0;
                int sponsored = 0;
                String imgDir = "";
                String imgName = "";
                int popular = 0;

                // Unrecognised field names fall through every branch, and their tokens are stepped
                // over one at a time.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                  fieldname = jp.getCurrentName();
                  if ("channelId".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      channelId = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("number".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      // Read as a double, so the number may arrive as an integer or a decimal.
                      number = jp.getDoubleValue();
                    }
                  } else if ("programId".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      programId = jp.getText();
                    }
                  } else if ("name".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      name = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("callsign".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      callsign = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("isHD".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      isHD = jp.getIntValue();
                    }
                  } else if ("sponsored".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      sponsored = jp.getIntValue();
                    }
                  } else if ("imgDir".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      imgDir = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("imgName".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      imgName = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("popular".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      popular = jp.getIntValue();
                    }
                  }
                }
                CityForecast model = new CityForecast(channelId, programId, name, callsign,
                    imgDir, imgName, popular, sponsored, position, number, 0, 1,
                    isHD,
                    0, null);
                list.add(model);
                position++;
              }
            }
          }
        } else {
          // A body that isn't a JSON object counts as a server error and leaves the list empty.
          status = 2;
          Log.e("ServiceHandler", "Server error");
        }
        jp.close();

        // The diff runs only for lineups of two or more channels, the same threshold
        // persistInBackground uses. A shorter lineup leaves added and removed empty.
        if (list.size() >= 2) {
          // compare the fetched lineup with the stored channels
          StationDao db = new StationDao(application, true);
          db.openDatabase();
          db.beginTransaction();
          try {
            // Example: stored {A,B,C} and fetched {B,C,D} give added {D} and removed {A}; matching
            // uses the model's equals.
            List existingChannels = db.getAllChannels();
            addedChannels.addAll(list);
            addedChannels.removeAll(existingChannels);
            removedChannels.addAll(existingChannels);
            removedChannels.removeAll(list);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // The transaction is ended and the database closed whether or not the comparison
            // threw; if it threw, the diff lists may be only partly filled.
            db.endTransaction();
            db.closeDatabase();
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A broken response posts no channels and fails like a missing stream.
        status = HttpHelper.isNetworkAvailable(application) ? 2 : 1;
      }
    } else {
      Log.e("ServiceHandler", "Couldn't get any data from the url");
      // set status
      if (HttpHelper.isNetworkAvailable(application)) {
        Log.e("ServiceHandler", "Server error");
      } else {
        Log.e("ServiceHandler", "Network error");
        status = 1;
      }
    }

    // Channels are posted only on status 0, so observers learn of failures only through the status
    // holder.
    if (status == 0)
      channelsHolder.postValue(list);

    statusHolder.postValue(status);
  }

  /**
   * Runs on the worker thread started by persistInBackground.
   */
  private void saveChannels(List list) {
    // store the new lineup
    StationDao db = new StationDao(application, true);
    db.openDatabase();
    db.beginTransaction();
    try {
      // Both writes share one transaction that is marked successful only after both return. An
      // exception in either skips setTransactionSuccessful, and the transaction ends unmarked.
      db.updateChannels(list);
      db.deleteOrphanedShowReminders();
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      // Nothing was stored, so nothing is recorded and 0 reports the failure.
      saveResult.postValue(0);
      return;
    } finally {
      db.endTransaction();
      db.closeDatabase();
    }

    // Preferences are written only when the database step did not throw. The version saved is the
    // one from the latest load, UTILS_MAX_UPDATED_TIME is reset to 0, and apply writes
    // asynchronously.
    long now = DateTimeUtils.nowSeconds();
    SharedPreferences settings = application.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("UTILS_MAX_UPDATED_TIME", 0L);
    editor.putLong("UTILS_LINEUP_LAST_UPDATE", now);
    editor.putInt("UTILS_LINEUP_VERSION", lineupVersion);
    editor.putBoolean("UTILS_LINEUP_ACTION", false);
    editor.apply();
    // delete saved days
    DayPreferences.clearSavedDays(application);
    // Success reports the number of channels saved, at least 2, because persistInBackground never
    // passes a shorter list.
    saveResult.postValue(list.size());
  }

  /**
   * Nulling the field makes the next getChannels or loadChannels create a new holder; a fetch
   * already running still posts into the old one.
   */
  public void removeChannelsObserver(androidx.lifecycle.LifecycleOwner owner) {
    if (channels != null) {
      channels.removeObservers(owner);
    }
    channels = null;
  }

  /**
   * Works like removeChannelsObserver but for both holders, so a later load starts with fresh
   * status and channels holders.
   */
  public void removeObservers(androidx.lifecycle.LifecycleOwner owner) {
    if (status != null) {
      status.removeObservers(owner);
    }

    if (channels != null) {
      channels.removeObservers(owner);
    }
    status = null;
    channels = null;
  }
}

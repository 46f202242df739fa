/*
 * Searches the program listings service for a key across the channels in the active local lineup
 * and publishes the results and a numeric status through LiveData. A background worker reads
 * active channel ids from the station database, sends them with the key and a time-based token,
 * and parses the JSON program list. It then reopens the database to copy station details onto each
 * program. getPrograms starts the first fetch lazily and refresh starts one on demand; both reuse
 * the same holders, which the worker posts to directly.
 */
package app.tvguide.viewmodel;

import app.config.ApiEndpoints;

import app.db.StationDao;

import app.model.CityForecast;
import app.model.DailyForecast;

import app.reminders.DateTimeUtils;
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

public class ProgramListViewModel extends AndroidViewModel {

  private final Application application;
  /**
   * Receives a result list only when a fetch ends with status 0; created by getPrograms or
   * refresh.
   */
  private MutableLiveData<List<DailyForecast>> programs;
  /**
   * Receives one status code per started fetch, using the codes listed in fetchPrograms.
   */
  private MutableLiveData<Integer> loadStatus;
  private String providerId = "";

  public ProgramListViewModel(Application application) {
    super(application);
    this.application = application;
    SharedPreferences settings = application.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
    this.providerId = settings.getString("UTILS_PROVIDER_ID", "");
  }

  /**
   * Only the first call starts a fetch. Later calls return the same LiveData whatever searchKey
   * they pass, so a different search needs refresh().
   */
  public MutableLiveData<List<DailyForecast>> getPrograms(String searchKey) {

    if (loadStatus == null) {
      loadStatus = new MutableLiveData<>();
    }

    if (programs == null) {
      programs = new MutableLiveData<>();
      fetchInBackground(searchKey);
    }
    return programs;
  }

  public MutableLiveData<Integer> getLoadStatus() {
    if (loadStatus == null) {
      loadStatus = new MutableLiveData<>();
    }
    return loadStatus;
  }

  /**
   * Always fetches and reuses the existing holders, so current observers get the new results; an
   * empty key still starts nothing.
   */
  public void refresh(String searchKey) {

    if (loadStatus == null) {
      loadStatus = new MutableLiveData<>();
    }

    if (programs == null) {
      programs = new MutableLiveData<>();
    }
    fetchInBackground(searchKey);
  }

  /**
   * An empty searchKey starts nothing, so neither programs nor loadStatus receives a value.
   */
  private void fetchInBackground(String searchKey) {
    if (searchKey.length() > 0) {
      // shutdown lets the queued fetch finish and then frees the thread.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() -> fetchPrograms(searchKey));
      executor.shutdown();
    }
  }

  /**
   * Runs on the worker thread and posts to the current fields. It relies on both holders existing,
   * which getPrograms and refresh ensure before calling fetchInBackground.
   */
  private void fetchPrograms(String searchKey) {
    // 0 ok, 1 network error, 2 server error, 4 request rejected
    int status = 1;

    // get station ids in the lineup
    StationDao db = new StationDao(application, true);

    db.openDatabase();
    String stations = "";
    // Station ids are joined into one string of single-quoted, comma-separated values: channels A
    // and B give 'A','B'. An empty active lineup sends an empty string.
    List list = db.getActiveChannels();
    for (CityForecast listItem : (List<CityForecast>) list) {
      stations = "".equals(stations) ? stations + "'" : stations + ",'";
      stations += listItem.getCityName() + "'";
    }
    // Closed here and reopened after parsing, so the database is not held open during the network
    // call.
    db.closeDatabase();

    List programs = new ArrayList<>();

    long now = DateTimeUtils.nowSeconds();
    // The token is built the same way as for the channel lineup: a fixed prefix plus the current
    // seconds, passed through DateTimeUtils.rsaEncrypt.
    String secretKey = "YOUR_API_SECRET-" + Long.toString(now);
    String token = DateTimeUtils.rsaEncrypt(secretKey, application);
    String serviceURL = ApiEndpoints.SEARCH_URL;
    HttpHelper serviceHandler = new HttpHelper();
    Map params = new HashMap<>();
    params.put("key", searchKey);
    params.put("token", token);
    params.put("channelIds", stations);
    InputStream in = serviceHandler.openStream(serviceURL, 2, params);
    if (in != null) {
      // A stream counts as success unless parsing finds a non-object body (2) or success false
      // (4).
      status = 0;
      try {
        JsonParser jp = new JsonFactory().createParser(in);
        if (jp.nextToken() == JsonToken.START_OBJECT) {
          while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            if ("success".equals(fieldname)) {
              jp.nextToken();
              // Unlike the lineup fetch, this does not look for an error code; the break ends
              // parsing of the top-level object at once.
              if (!jp.getBooleanValue()) {
                status = 4;
                break;
              }
            } else if ("programs".equals(fieldname)) {
              jp.nextToken();
              // Each array element becomes one program. Absent or null fields keep the defaults
              // below, so start and end times fall back to 0.
              while (jp.nextToken() != JsonToken.END_ARRAY) {

                String programId = "";
                String seriesId = "";
                String title = "";
                String episodeTitle = "";
                String description = "";
                String imgDir = "";
                String imgName = "";
                String category = "";
                String stationId = "";
                long listingsId = 0;
                long start = 0;
                long end = 0;
                int season = 0;
                int episode = 0;
                int isNew = 0;
                int isLive = 0;

                // Unrecognised field names fall through every branch, and their tokens are stepped
                // over one at a time.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                  fieldname = jp.getCurrentName();
                  if ("programId".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      programId = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("startTime".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      start = jp.getLongValue();
                    }
                  } else if ("endTime".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      end = jp.getLongValue();
                    }
                  } else if ("seriesId".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      seriesId = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("title".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      title = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("description".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      description = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("season".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      season = jp.getIntValue();
                    }
                  } else if ("episode".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      episode = jp.getIntValue();
                    }
                  } else if ("isNew".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      isNew = jp.getIntValue();
                    }
                  } else if ("isLive".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      isLive = jp.getIntValue();
                    }
                  } else if ("category".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      category = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("listingsId".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      listingsId = jp.getLongValue();
                    }
                  } else if ("channelId".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      stationId = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("episodeTitle".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      episodeTitle = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("imgName".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      imgName = jp.getText() != null ? jp.getText() : "";
                    }
                  } else if ("imgDir".equals(fieldname)) {
                    jp.nextToken();
                    if (jp.currentToken() != JsonToken.VALUE_NULL) {
                      imgDir = jp.getText() != null ? jp.getText() : "";
                    }
                  }
                }
                DailyForecast model = new DailyForecast(listingsId, programId, seriesId, title, episodeTitle,
                    description, category, isLive, isNew, start, end, stationId, season, episode,
                    imgDir, imgName, "", "", 0.0, "", "");
                programs.add(model);

              }
            }
          }
        } else {
          status = 2;
          Log.e("ServiceHandler", "Server error");
        }
        jp.close();

        // copy station details onto each program
        CityForecast station = new CityForecast();
        db.openDatabase();
        // Consecutive programs whose getWindDescription matches the cached station's getCityName,
        // ignoring case, reuse that station. Programs on X, X, Y cost two getChannel calls, while
        // X, Y, X cost three.
        for (DailyForecast program : (List<DailyForecast>) programs) {
          if (!station.getCityName().equalsIgnoreCase(program.getWindDescription())) {
            station = db.getChannel(program.getWindDescription());
          }
          // A station with an empty getCityName counts as not found, and the program keeps its own
          // values for the five fields copied below.
          if (!"".equals(station.getCityName())) {
            program.setNightSummary(station.getIcon());
            program.setDaySummary(station.getTimeZone());
            program.setPrecipitationChance(station.getWindSpeed());
            program.setHeadline(station.getCondition());
            program.setFooter(station.getDetail());
          }
        }
        db.closeDatabase();

      } catch (IOException e) {
        e.printStackTrace();
        // A broken response posts no programs and fails like a missing stream.
        status = HttpHelper.isNetworkAvailable(application) ? 2 : 1;
      }
    } else {
      Log.e("ServiceHandler", "Couldn't get any data from the url");
      // set status
      if (HttpHelper.isNetworkAvailable(application)) {
        Log.e("ServiceHandler", "Server error");
        status = 2;
      } else {
        Log.e("ServiceHandler", "Network error");
      }
    }

    // Programs are posted only on status 0, but loadStatus is posted after every fetch that
    // reaches this point, so observers should watch it to learn of failures.
    if (status == 0)
      this.programs.postValue(programs);
    this.loadStatus.postValue(status);
  }
}

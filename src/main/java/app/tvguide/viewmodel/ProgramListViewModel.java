package app.tvguide.viewmodel;

import app.api.ApiEndpoints;

import app.db.StationDao;

import app.model.CityForecast;
import app.model.DailyForecast;

import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import f1.JsonFactory;
import f1.JsonParser;
import f1.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ProgramListViewModel extends AndroidViewModel {

  private final Application application;
  private MutableLiveData programs;
  private MutableLiveData loadStatus;
  private String providerId = "";

  public ProgramListViewModel(Application application) {
    super(application);
    this.application = application;
    SharedPreferences settings = application.getSharedPreferences("UK_UTILS_PREFERENCE", 0);
    this.providerId = settings.getString("UTILS_PROVIDER_ID", "");
  }

  /**
   * Only the first call starts a fetch. Later calls return the same LiveData whatever channelId
   * they pass, so a different channel needs refresh().
   */
  public MutableLiveData getPrograms(String channelId) {

    // loadStatus must exist before the fetch starts, because the background task reports into it
    // without a null check.
    if (loadStatus == null) {
      loadStatus = new MutableLiveData<>();
    }

    if (programs == null) {
      programs = new MutableLiveData<>();
      fetchInBackground(channelId);
    }
    return programs;
  }

  public MutableLiveData getLoadStatus() {
    if (loadStatus == null) {
      loadStatus = new MutableLiveData<>();
    }
    return loadStatus;
  }

  public void refresh(String channelId) {

    if (loadStatus == null) {
      loadStatus = new MutableLiveData<>();
    }

    if (programs == null) {
      programs = new MutableLiveData<>();
    }
    fetchInBackground(channelId);
  }

  /**
   * An empty channelId starts nothing, so neither programs nor loadStatus receives a value.
   */
  private void fetchInBackground(String channelId) {
    if (channelId.length() > 0) {
      Executor executor = Executors.newSingleThreadExecutor();
      executor.execute(() -> fetchPrograms(channelId));
    }
  }

  /**
   * Runs on a worker thread. programs is posted only when status ends at 0; loadStatus receives
   * the status in every case.
   */
  private void fetchPrograms(String channelId) {
    // 0 ok, 1 network error, 2 server error, 4 request rejected
    int status = 1;

    // get station ids in the lineup
    StationDao db = new StationDao(application, true);

    db.openDatabase();
    String stations = "";
    List list = db.getActiveChannels();
    for (CityForecast listItem : (List<CityForecast>) list) {
      // Builds a quoted, comma-separated list: stations A and B give 'A','B'. With no active
      // channels the string stays empty.
      stations = "".equals(stations) ? stations + "'" : stations + ",'";
      stations += listItem.getCityName() + "'";
    }
    db.closeDatabase();

    List programs = new ArrayList<>();

    long now = DateTimeUtils.nowSeconds();
    // The current time in seconds is appended, so the token differs from one second to the next.
    String secretKey = "YOUR_API_SECRET-" + Long.toString(now);
    String token = DateTimeUtils.rsaEncrypt(secretKey, application);
    String serviceURL = ApiEndpoints.programsUrl;
    HttpHelper serviceHandler = new HttpHelper();
    Map params = new HashMap<>();
    params.put("key", String.valueOf(channelId));
    params.put("token", token);
    params.put("channelIds", stations);
    InputStream in = serviceHandler.openStream(serviceURL, 2, params);
    if (in != null) {
      status = 0;
      try {
        JsonParser jp = new JsonFactory().e(in);
        // A body that does not start with a JSON object is a server error (2) and yields no
        // programs.
        if (jp.y() == JsonToken.START_OBJECT) {
          while (jp.y() != JsonToken.END_OBJECT) {
            String fieldname = jp.h();
            if ("success".equals(fieldname)) {
              jp.y();
              // A false success flag marks the request as rejected (4) and ends the parse.
              // Programs already read are then never posted, because the status is no longer 0.
              if (!jp.e()) {
                status = 4;
                break;
              }
            } else if ("programs".equals(fieldname)) {
              jp.y();
              while (jp.y() != JsonToken.END_ARRAY) {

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

                while (jp.y() != JsonToken.END_OBJECT) {
                  fieldname = jp.h();
                  if ("programId".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      programId = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("startTime".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      start = jp.p();
                    }
                  } else if ("endTime".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      end = jp.p();
                    }
                  } else if ("seriesId".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      seriesId = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("title".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      title = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("description".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      description = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("season".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      season = jp.o();
                    }
                  } else if ("episode".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      episode = jp.o();
                    }
                  } else if ("isNew".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      isNew = jp.o();
                    }
                  } else if ("isLive".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      isLive = jp.o();
                    }
                  } else if ("category".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      category = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("listingsId".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      listingsId = jp.p();
                    }
                  } else if ("channelId".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      stationId = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("episodeTitle".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      episodeTitle = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("imgName".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      imgName = jp.u() != null ? jp.u() : "";
                    }
                  } else if ("imgDir".equals(fieldname)) {
                    jp.y();
                    if (jp.i() != JsonToken.VALUE_NULL) {
                      imgDir = jp.u() != null ? jp.u() : "";
                    }
                  }
                }
                // Fields that are missing or null in the response keep the defaults above: empty
                // strings and zero times and numbers.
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
        // The station is looked up again only when a program's station differs from the previous
        // one, ignoring case. A run of programs on one station therefore costs one lookup.
        for (DailyForecast program : (List<DailyForecast>) programs) {
          if (!station.getCityName().equalsIgnoreCase(program.getWindDescription())) {
            station = db.getChannel(program.getWindDescription());
          }
          // Details are copied only when the lookup returned a station with a name.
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

    if (status == 0)
      this.programs.i(programs);
    this.loadStatus.i(status);
  }
}

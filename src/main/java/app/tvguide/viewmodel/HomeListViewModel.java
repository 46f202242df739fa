/*
 * Builds the home screen list: every active channel from StationDao with its next few programmes
 * from ProgramDao, starting at a time the caller gives. The build runs on a fresh single-thread
 * executor and posts the list to homeLiveData. getHomeList builds only on first use, while
 * refreshHomeList rebuilds on each call into the same holder.
 */
package app.tvguide.viewmodel;

import app.db.ProgramDao;
import app.db.StationDao;
import app.model.CityForecast;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeListViewModel extends AndroidViewModel {
    /**
     * Shared by every build; each build opens it and closes it with closeHelper when done.
     */
    ProgramDao listHelper;
    private MutableLiveData<List<CityForecast>> homeLiveData;
    SharedPreferences preferences;

    public HomeListViewModel(Application application) {
        super(application);
        this.preferences = application.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        this.listHelper = new ProgramDao(application);
    }

    private void buildList(long currentTime) {
        // The preference picks how many programmes each channel shows: VALUE_COMPACT, also the
        // default when unset, gives 2, and VALUE_TRADITIONAL or any other stored value gives 3.
        int programsPerStation = 3;
        String homeMode = preferences.getString("STARTUP_HOME_MODE", "VALUE_COMPACT");
        if(homeMode.equals("VALUE_TRADITIONAL")) {
            programsPerStation = 3;
        }
        else if(homeMode.equals("VALUE_COMPACT")) {
            programsPerStation = 2;
        }
        // A StationDao reads the stored sort when it is built, so each build takes the one saved now.
        StationDao repository = new StationDao(getApplication());
        repository.openDatabase();
        listHelper.open();
        Log.w("View", "Build ListView");
        List<CityForecast> forecastItems = new ArrayList<>();
        List<CityForecast> channelItems = repository.getActiveChannels();
        for (CityForecast channelItem : channelItems) {
            // Programmes are looked up by the channel's getCityName value, and programsPerStation
            // caps how many are asked for, for example 2 in compact mode.
            List programItems = listHelper.getUpcomingPrograms(channelItem.getCityName(), currentTime, programsPerStation);
            channelItem.setHourlyForecasts(programItems);
            forecastItems.add(channelItem);
        }
        repository.closeDatabase();
        listHelper.closeHelper();
        // Channels keep the order getActiveChannels returns them in.
        homeLiveData.postValue(forecastItems);
    }

    private void startBuildList(long currentTime) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            buildList(currentTime);
        });
        executor.shutdown();
    }

    public LiveData<List<CityForecast>> getHomeList(long currentTime) {
        if(homeLiveData == null) {
            homeLiveData = new MutableLiveData();
            startBuildList(currentTime);
        }
        return this.homeLiveData;
    }

    public LiveData<List<CityForecast>> refreshHomeList(long currentTime) {
        if(homeLiveData == null) {
            homeLiveData = new MutableLiveData();
        }
        startBuildList(currentTime);
        return homeLiveData;
    }
}

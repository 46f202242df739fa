package app.tvguide.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.q_2;

import app.db.StationDao;
import app.model.CityForecast;

import java.util.List;
import java.util.concurrent.Executors;

public class ChannelSettingsViewModel extends AndroidViewModel {
    private final StationDao repository;
    private q_2 channelCountLiveData;
    private q_2 channelSettingsLiveData;

    public ChannelSettingsViewModel(Application application) {
        super(application);
        this.repository = new StationDao(application);
    }

    /**
     * Runs on a background thread; the database is closed before the list is published.
     */
    private void loadChannelSettings() {
        repository.openDatabase();
        Log.w("View", "Build ListView Channel settings list");
        List<CityForecast> channelList = repository.getAllChannels();
        repository.closeDatabase();
        channelSettingsLiveData.i(channelList);
    }

    private void loadChannelCount() {
        repository.openDatabase();
        int count = repository.countActiveChannels();
        repository.closeDatabase();
        channelCountLiveData.i(count);
    }

    /**
     * Counts channels whose getDuration is exactly 1, taken from the list in memory rather than
     * the database; durations [1, 0, 1, 2] give 2.
     */
    private void countEnabled(List<CityForecast> channelList) {
        int count = 0;
        for(CityForecast channelItem : channelList) {
            if(channelItem.getDuration()==1) {
                count++;
            }
        }
        channelCountLiveData.i(count);
    }

    private void startLoadSettings() {
        Executors.newSingleThreadExecutor().execute(() -> {
            loadChannelSettings();
        });
    }

    private void startLoadCount() {
        Executors.newSingleThreadExecutor().execute(() -> {
            loadChannelCount();
        });
    }

    public q_2 getChannelSettings() {
        if(channelSettingsLiveData == null) {
            channelSettingsLiveData = new q_2();
            startLoadSettings();
        }
        return channelSettingsLiveData;
    }

    /**
     * Unlike getChannelSettings, this reloads the count from the database on every call.
     */
    public q_2 getChannelCount() {
        if(channelCountLiveData == null) {
            channelCountLiveData = new q_2();
        }
        startLoadCount();
        return channelCountLiveData;
    }

    public void refreshChannelSettings() {
        if(channelSettingsLiveData == null) {
            channelSettingsLiveData = new q_2();
        }
        startLoadSettings();
    }

    /**
     * Writes to channelCountLiveData, so getChannelCount must have been called first.
     */
    public void updateChannels(List<CityForecast> channelList) {
        Executors.newSingleThreadExecutor().execute(() -> {
           countEnabled(channelList);
        });
    }
}

/*
 * Loads the stored channel list and the count of active channels from StationDao on background
 * threads and publishes them through two LiveData holders. Each load opens the database, reads,
 * closes it and posts, using a fresh single-thread executor that is shut down once its one task is
 * queued. getChannelSettings loads only on first use, while getChannelCount starts a fresh count
 * on every call. updateChannels recounts from a list the caller passes, without touching the
 * database.
 */
package app.tvguide.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.db.StationDao;
import app.model.CityForecast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelSettingsViewModel extends AndroidViewModel {
    private final StationDao repository;
    private MutableLiveData<Integer> channelCountLiveData;
    private MutableLiveData<List<CityForecast>> channelSettingsLiveData;

    public ChannelSettingsViewModel(Application application) {
        super(application);
        this.repository = new StationDao(application);
    }

    private void loadChannelSettings() {
        repository.openDatabase();
        Log.w("View", "Build ListView Channel settings list");
        List<CityForecast> channelList = repository.getAllChannels();
        repository.closeDatabase();
        channelSettingsLiveData.postValue(channelList);
    }

    private void loadChannelCount() {
        repository.openDatabase();
        int count = repository.countActiveChannels();
        repository.closeDatabase();
        channelCountLiveData.postValue(count);
    }

    /**
     * A channel counts as enabled only when getDuration returns exactly 1, so for durations [1, 0,
     * 1] the posted count is 2. It posts into channelCountLiveData, so getChannelCount must have
     * created that holder first.
     */
    private void countEnabled(List<CityForecast> channelList) {
        int count = 0;
        for(CityForecast channelItem : channelList) {
            if(channelItem.getDuration()==1) {
                count++;
            }
        }
        channelCountLiveData.postValue(count);
    }

    private void startLoadSettings() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            loadChannelSettings();
        });
        executor.shutdown();
    }

    private void startLoadCount() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            loadChannelCount();
        });
        executor.shutdown();
    }

    public MutableLiveData<List<CityForecast>> getChannelSettings() {
        if(channelSettingsLiveData == null) {
            channelSettingsLiveData = new MutableLiveData();
            startLoadSettings();
        }
        return channelSettingsLiveData;
    }

    /**
     * Unlike getChannelSettings, this queries the database on every call, even when the holder
     * already exists.
     */
    public MutableLiveData<Integer> getChannelCount() {
        if(channelCountLiveData == null) {
            channelCountLiveData = new MutableLiveData();
        }
        startLoadCount();
        return channelCountLiveData;
    }

    /**
     * Reuses the existing holder so current observers get the reloaded list.
     */
    public void refreshChannelSettings() {
        if(channelSettingsLiveData == null) {
            channelSettingsLiveData = new MutableLiveData();
        }
        startLoadSettings();
    }

    public void updateChannels(List<CityForecast> channelList) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
           countEnabled(channelList);
        });
        executor.shutdown();
    }
}

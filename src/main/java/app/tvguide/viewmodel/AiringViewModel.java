/*
 * Builds, off the main thread, the list of channels that have show reminders, each labelled with
 * when its next reminder airs, and publishes it through a LiveData. getAiring starts one load on
 * first use, and refreshAiring starts another on each call. Each load runs loadAiring on a fresh
 * single-thread executor, which opens the ReminderDao, reads, closes it and posts the list.
 */
package app.tvguide.viewmodel;

import app.db.ReminderDao;
import app.model.ChannelItem;
import app.model.ExtendedForecast;
import app.reminders.DateTimeUtils;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AiringViewModel extends AndroidViewModel {
    private final ReminderDao repository;
    private MutableLiveData<List<ChannelItem>> airingLiveData;

    public AiringViewModel(Application application) {
        super(application);
        this.repository = new ReminderDao(application);
    }

    /**
     * Channels with no reminder after now keep whatever airing text they already had, and the
     * whole list is posted either way.
     */
    private void loadAiring() {
        repository.open();
        List<ChannelItem> channelItems = repository.getShowRemindersWithChannel();
        long currentTime = DateTimeUtils.nowSeconds();
        for(ChannelItem channelItem : channelItems) {
            // Each channel is looked up by its series and channel ids together, so two channels
            // showing the same series get separate next reminders.
            ExtendedForecast reminder = repository.getNextReminder(currentTime, channelItem.getSeriesId(), channelItem.getChannelId());
            if(reminder!=null) {
                String dayString = reminder.getRelativeDayLabel();
                // "today" or "tomorrow" in any case gives, for example, "Airing Today | 8:30 PM";
                // any other label gives "Airing on " plus the label. The label keeps its original
                // case.
                if(dayString.equalsIgnoreCase("today") || dayString.equalsIgnoreCase("tomorrow")) {
                    dayString = "Airing " + dayString;
                }
                else {
                    dayString = "Airing on " + dayString;
                }
                dayString = dayString + " | " + reminder.getClockTime();
                channelItem.setAiringText(dayString);
            }
        }
        repository.closeDatabase();
        // postValue is used because this runs on the executor thread, not the main thread.
        airingLiveData.postValue(channelItems);
    }

    private void startLoadAiring() {
        // Calling shutdown after execute lets the one queued task finish and then frees the
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            loadAiring();
        });
        executor.shutdown();
    }

    public MutableLiveData<List<ChannelItem>> getAiring() {
        if(airingLiveData == null) {
            airingLiveData = new MutableLiveData();
            startLoadAiring();
        }
        return airingLiveData;
    }

    public void refreshAiring() {
        if(airingLiveData == null) {
            airingLiveData = new MutableLiveData();
        }
        startLoadAiring();
    }
}

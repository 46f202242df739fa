/*
 * Loads all program reminders from the reminder database on a background thread and publishes them
 * through LiveData. Before publishing, it finds the first reminder not yet past and inserts a
 * sponsored placeholder a few rows after it. getPrograms triggers the first load, and refresh
 * repeats it into the same holder.
 */
package app.tvguide.viewmodel;

import app.db.ReminderDao;

import app.model.ExtendedForecast;

import app.reminders.DateTimeUtils;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SponsoredProgramViewModel extends AndroidViewModel {
  private MutableLiveData<List<ExtendedForecast>> programs;
  private final ReminderDao database;
  /**
   * Index of the first reminder whose getUpdatedAt is at or after now. It keeps its previous value
   * when no reminder qualifies or the list has four or fewer entries.
   */
  private int currentIndex = 0;
  private int adPosition = 0;

  public SponsoredProgramViewModel(Application application) {
    super(application);
    database = new ReminderDao(application);
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public MutableLiveData<List<ExtendedForecast>> getPrograms() {

    if (programs == null) {
      programs = new MutableLiveData<>();
      loadProgramsInBackground();
    }
    return programs;
  }

  private void loadProgramsInBackground() {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(this::loadPrograms);
    executor.shutdown();
  }

  private void loadPrograms() {
    database.open();
    List reminders = database.getAllProgramReminders();
    database.closeDatabase();

    if (reminders.size() > 4) {

      // look for current index in the program list
      long time = DateTimeUtils.nowSeconds();
      int count = 0;
      for (ExtendedForecast program : (List<ExtendedForecast>) reminders) {
        if (program.getUpdatedAt() >= time) {
          currentIndex = count;
          break;
        }
        count++;
      }

      // insert placeholder for sponsored/native ad
      count = reminders.size();
      // i counts the reminders after the current one. The ad goes five rows past current, or at
      // the last index when fewer than six follow: 10 reminders with currentIndex 2 give i = 7 and
      // position 7, while 6 reminders with currentIndex 3 give i = 2 and position 5, just before
      // the last item.
      int i = count - currentIndex - 1;
      if (i < 6)
        adPosition = currentIndex + i;
      else
        adPosition = currentIndex + 5;
      if (reminders.size() >= adPosition) {
        ExtendedForecast model = new ExtendedForecast();
        model.setWindDescription("Sponsored");
        model.setIconName("ads_small");
        model.setRegionName("ads_small");
        reminders.add(adPosition, model);
      }
    }

    programs.postValue(reminders);
  }

  public void refresh() {
    if (programs == null)
      programs = new MutableLiveData<>();
    loadProgramsInBackground();
  }
}

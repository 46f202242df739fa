/*
 * Hands out the guide's channel and schedule lists, taken from static lists held by
 * UKGuideActivity.
 */
package app.tvguide.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.norritia.uktvlistings.UKGuideActivity;

import java.util.List;

public class GuideDataViewModel extends AndroidViewModel {
    private List guideChannels;
    private List guideSchedules;
    private Application app;

    public GuideDataViewModel(Application application) {
        super(application);
        this.app = application;
    }

    public List getGuideChannels() {
        // The field is re-read whenever the static list is non-empty; an empty static list leaves
        // the cached reference as it is, except on the first call, when it is taken anyway.
        if ((guideChannels == null) || (UKGuideActivity.guideProgramsExtra.size() > 0)) {
            guideChannels = UKGuideActivity.guideProgramsExtra;

        }
        return guideChannels;
    }

    public List getGuideSchedules() {
        if ((guideSchedules == null) || (UKGuideActivity.followProgramsExtra.size() > 0)) {
            guideSchedules = UKGuideActivity.followProgramsExtra;
        }
        return guideSchedules;
    }
}

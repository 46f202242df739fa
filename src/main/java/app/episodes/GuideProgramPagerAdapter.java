/*
 * Supplies ViewPager2 pages for a list of DailyForecast objects, one GuideFragment per position.
 * Each fragment's arguments are filled from the forecast's fields, plus the page index, the time
 * format and whether this is the ad page. The time format is read from shared preferences once, in
 * the constructor, and also picks the label in title mode 1. getProgram and getTitle let callers
 * read the item behind a page.
 */
package app.episodes;

import app.guide2.GuideFragment;
import app.model.DailyForecast;
import app.reminders.DateTimeUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;
import java.util.Locale;

public class GuideProgramPagerAdapter extends FragmentStateAdapter {

    /**
     * Shared with the caller, not copied.
     */
    private List items;
    private String timeFormat = "12";
    private int mode;
    /**
     * The single page index whose fragment is told it shows ads; a value outside 0 to size-1 marks
     * no page.
     */
    public int adPosition;  // ad position

    public GuideProgramPagerAdapter(Fragment parent, Context context, List programs, int mode, int adPosition) {
        super(parent);

        this.items = programs;
        this.mode = mode;
        this.adPosition = adPosition;

        this.loadTimeFormat(context);
    }

    private void loadTimeFormat(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);

        // sets time display format
        this.timeFormat = preferences.getString("pref_time_format", "12");
    }

    public CharSequence getPageTitle(int position) {
        if (items == null || items.size() <= position)
            return "";

        DailyForecast item = (DailyForecast)items.get(position);
        String title;

        switch(mode) {
            case 0:
                title = item.getNightSummary();

                if (item.getPrecipitationChance() > 0) {
                    // A whole value prints zero-padded with no decimals, so 40.0 gives " - 040";
                    // others keep one decimal, so 12.5 gives " - 12.5".
                    title += (" - " + (item.getPrecipitationChance()%1 == 0 ?
                            String.format(Locale.US,"%03.0f", item.getPrecipitationChance()) :
                            String.format(Locale.US,"%03.1f", item.getPrecipitationChance())));
                }
                break;
            case 1:
                // The stored values "24", "6" and "12" each pick a matching time getter; any other
                // stored value gives an empty title.
                switch (timeFormat) {
                    case "24":
                        title = item.getTime24();
                        break;
                    case "6":
                        title = item.getShortClockTime();
                        break;
                    case "12":
                        title = item.getClockTime();
                        break;
                    default:
                        title = "";
                }
                break;
            case 2:
                title = item.getIconName();

                // Labels longer than 25 characters keep only their first 24.
                if (title.length() > 25)
                    title = title.substring(0, 24);
                break;
            case 3:
                title = item.getRelativeDayLabelUpperCase();
                break;

            default:
                title = item.getNightSummary();
        }

        return title;
    }

    public DailyForecast getProgram(int pagePosition) {
        // Out-of-range indices return null rather than throwing.
        if (pagePosition < 0 || pagePosition >= items.size())
            return null;

        return (DailyForecast)items.get(pagePosition);
    }

    public String getTitle(int pagePosition) {
        // There is no range check here, so the index must be a valid page.
        return((DailyForecast)items.get(pagePosition)).getIconName();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Fragment createFragment(int pagePosition) {
        DailyForecast item = (DailyForecast)items.get(pagePosition);

        // The fragment's program, series and channel ids come from the region name, short
        // description and wind description respectively.
        String programId = item.getRegionName();
        String seriesId = item.getShortDescription();
        String channelId = item.getWindDescription();

        long startTime = item.getTimestamp();
        // A non-positive timestamp is replaced by DateTimeUtils.nowSeconds(), so the fragment
        // always gets a positive start time to request from.
        if (startTime <= 0)
            startTime = DateTimeUtils.nowSeconds();

        GuideFragment fragment = new GuideFragment();

        Bundle  bundle = new Bundle ();
        bundle.putString("GUIDE_PROGRAM_ID", programId);
        bundle.putString("GUIDE_SERIES_ID", seriesId);
        bundle.putString("GUIDE_CHANNEL_ID", channelId);
        bundle.putLong("GUIDE_REQUEST_START_TIME", startTime);
        bundle.putInt("GUIDE_PAGER_POSITION", pagePosition);
        bundle.putString("GUIDE_TIME_FORMAT", timeFormat);
        // True only on the page whose index equals adPosition; for example, adPosition 2 flags
        // only the third page.
        bundle.putBoolean("GUIDE_PAGER_HAS_ADS", adPosition == pagePosition);

        fragment.setArguments(bundle);

        return fragment;
    }
}

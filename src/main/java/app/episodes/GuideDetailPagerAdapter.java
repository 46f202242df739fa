/*
 * Supplies ViewPager2 pages for a list of ChannelItem objects, creating one ShowDetailFragment per
 * position whose arguments carry the item, its page index and the time format. The time format is
 * read from shared preferences once in the constructor, so a later preference change reaches only
 * adapters built afterwards. getPageTitle builds a tab label whose form depends on the mode given
 * at construction.
 */
package app.episodes;

import app.guide2.ShowDetailFragment;
import app.model.ChannelItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;
import java.util.Locale;

public class GuideDetailPagerAdapter extends FragmentStateAdapter {

    /**
     * Held by reference: the adapter shares the caller's list rather than copying it.
     */
    private List items;
    private String timeFormat = "12";
    /**
     * Selects the label form in getPageTitle: 0 gives the name plus its number, 1 to 3 give a
     * shortened title, and any other value gives the plain name.
     */
    private int mode;

    public GuideDetailPagerAdapter(Fragment parent, Context context, List items, int mode) {
        super(parent);

        this.items = items;
        this.mode = mode;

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

        ChannelItem item = (ChannelItem)items.get(position);
        String title;

        switch(mode) {
            case 0:
                title = item.getName();

                if (item.getNumber() > 0) {
                    // Whole numbers print zero-padded to three digits with no decimals, so 7.0
                    // gives "Name - 007"; other numbers keep one decimal, so 7.5 gives "Name -
                    // 7.5".
                    title += (" - " + (item.getNumber()%1 == 0 ?
                                    String.format(Locale.US, "%03.0f", item.getNumber()) :
                                    String.format(Locale.US, "%03.1f", item.getNumber())));
                }
                break;
            case 1:
            case 2:
            case 3:
                title = item.getTitle();
                // Titles longer than 25 characters are cut to their first 24, so a 30-character
                // title becomes 24 characters and a 25-character one is kept whole.
                if (title.length() > 25)
                    title = title.substring(0, 24);
                break;

            default:
                title = item.getName();
        }

        return title;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Fragment createFragment(int pagePosition) {
        ChannelItem item = (ChannelItem)items.get(pagePosition);

        ShowDetailFragment fragment = new ShowDetailFragment();

        Bundle  bundle = new Bundle ();
        // The whole ChannelItem travels in the bundle, so ChannelItem has to stay Serializable.
        bundle.putSerializable("GUIDE_NAVIGATION_OBJECT", item);
        bundle.putInt("GUIDE_PAGER_POSITION", pagePosition);
        bundle.putString("GUIDE_TIME_FORMAT", timeFormat);

        fragment.setArguments(bundle);

        return fragment;
    }
}

/*
 * Supplies seven ViewPager2 pages, each a new ChannelListingsFragment whose arguments carry the
 * constructor's channel id and the page position as "activeDay".
 */
package app.episodes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.guide2.ChannelListingsFragment;

public class DayPagerAdapter extends FragmentStateAdapter {
    String channelId;
    public DayPagerAdapter(FragmentActivity fm, String channelId) {
        super(fm);
        this.channelId = channelId;
    }

    @Override
    public int getItemCount() {
        // Fixed count, so positions run from 0 to 6.
        return 7;
    }


    @Override
    public Fragment createFragment(int position) {
        Fragment child = new ChannelListingsFragment();
        Bundle args = new Bundle();
        args.putInt("activeDay", position);
        args.putString("channelId", channelId);
        child.setArguments(args);

        return child;
    }

}

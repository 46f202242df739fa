/*
 * Shows guide pages for the channels held by the activity-scoped GuideDataViewModel in a
 * ViewPager2 with tabs. onCreate reads the title source and starting page from the arguments or
 * from saved state. onCreateView builds a new adapter from those values, jumps to the starting
 * page and links a TabLayout whose tab titles come from the adapter. Selecting a page updates the
 * toolbar of the host, which must be a UKGuideActivity. currentPageId reports the display order of
 * the program on the current page.
 */
package app.guide2;

import app.episodes.GuideProgramPagerAdapter;

import app.model.DailyForecast;

import app.tvguide.viewmodel.GuideDataViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKGuideActivity;

import java.util.List;

public class GuidePagerFragment2 extends Fragment {
    List channels;
    View rootView = null;
    private ViewPager2 pager;
    private GuideProgramPagerAdapter adapter;
    GuideDataViewModel viewModel;
    /**
     * Passed to the adapter and kept across recreation under "sourceTitle".
     */
    int sourceTitle = 0;
    /**
     * The page shown first; after recreation it is the page that was current when the state was
     * saved.
     */
    int initialPosition = 0;

    /**
     * Called by the TabLayoutMediator for each tab.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(adapter.getPageTitle(position));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sourceTitle", sourceTitle);
        outState.putInt("currentPosition", getCurrentPosition());
    }

    /**
     * Returns -1 when there is no pager, no adapter or no program at the current position.
     * Otherwise it returns that program's display order; for example, page 2 holding a program
     * with order 15 returns 15.
     */
    public int currentPageId() {
        int current = getCurrentPosition();
        int currentId = -1;
        if(current > -1 && pager.getAdapter()!=null) {
            DailyForecast forecast = ((GuideProgramPagerAdapter) pager.getAdapter()).getProgram(current);
            if(forecast!=null) {
                currentId = forecast.getDisplayOrder();
            }
        }
        return currentId;
    }

    /**
     * Returns -1 until onCreateView has created the pager.
     */
    public int getCurrentPosition() {
        return pager != null ? pager.getCurrentItem() : -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(GuideDataViewModel.class);
        // Read once here; each call to onCreateView passes this same list to a new adapter.
        channels = viewModel.getGuideChannels();

        // A first creation reads the argument keys. A recreation reads the keys onSaveInstanceState wrote. Any
        // missing int comes back as 0.
        if(savedInstanceState == null) {
            Bundle b = getArguments();
            sourceTitle = b.getInt("GUIDE_PAGER_TITLE_SOURCE");
            initialPosition = b.getInt("GUIDE_NAVIGATION_POSITION");
        } else {
            sourceTitle = savedInstanceState.getInt("sourceTitle", 0);
            initialPosition = savedInstanceState.getInt("currentPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide_pager, container, false);

        // A new adapter is built for every view creation, using the starting position read in
        // onCreate.
        adapter = new GuideProgramPagerAdapter(this, getContext(), channels, sourceTitle, initialPosition);

        pager = rootView.findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        // Lets the pager save and restore its own view state.
        pager.setSaveEnabled(true);
        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(initialPosition, false);
        pager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()  {
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

                // Force activity title bar update
                ((UKGuideActivity)requireActivity()).setToolbarTitle(adapter.getTitle(position), "");

            }
        });

        // Create tab attaching it to the UI
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        // autoRefresh true rebuilds the tabs when the adapter's data changes. smoothScroll false
        // makes a tab tap jump to its page without animation.
        new TabLayoutMediator(tabLayout, pager,
                true, false, (tab, position) -> configureTab(tab, position)).attach();

        return rootView;
    }
}

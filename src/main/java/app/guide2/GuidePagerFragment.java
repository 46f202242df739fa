/*
 * Hosts a ViewPager2 of guide pages with a tab strip whose labels come from the pager adapter.
 * onCreate takes the schedule list from the activity-scoped GuideDataViewModel and works out
 * sourceTitle. Both are handed to GuideDetailPagerAdapter when the view is built. The starting
 * page comes from the fragment arguments on first creation and from saved state after recreation,
 * so onCreate must run before onCreateView reads currentPosition.
 */
package app.guide2;

import app.episodes.GuideDetailPagerAdapter;
import app.tvguide.viewmodel.GuideDataViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norritia.uktvlistings.R;

import java.util.List;

public class GuidePagerFragment extends Fragment {
    View rootView = null;
    private ViewPager2 viewPager;
    private GuideDetailPagerAdapter pagerAdapter;
    /**
     * Taken from the view model in onCreate and passed to the adapter unchanged.
     */
    List titles;
    GuideDataViewModel viewModel;
    int sourceTitle = 0;
    int currentPosition = 0;

    public GuidePagerFragment() {

    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("sourceTitle", sourceTitle);
        state.putInt("currentPosition", this.getCurrentPosition());
    }

    /**
     * Returns -1 when no pager has been built; that value is then saved and read back as
     * currentPosition.
     */
    public int getCurrentPosition() {
        if (viewPager != null)
            return viewPager.getCurrentItem();
        return -1;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.viewModel = new ViewModelProvider(requireActivity()).get(GuideDataViewModel.class);
        titles = viewModel.getGuideSchedules();
        // Arguments supply the start values only on first creation; after recreation the saved
        // bundle is used instead.
        if (state == null) {
            Bundle bundle = this.getArguments();
            sourceTitle = bundle.getInt("GUIDE_PAGER_TITLE_SOURCE");
            currentPosition = bundle.getInt("GUIDE_NAVIGATION_POSITION");
        }
        else {
            sourceTitle = state.getInt("sourceTitle",0);
            currentPosition = state.getInt("currentPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_pager_fragment, container, false);
        pagerAdapter = new GuideDetailPagerAdapter(this, getContext(), this.titles, sourceTitle);
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setSaveEnabled(true);
        // false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        // -1 is ViewPager2's default offscreen limit, which leaves page retention to its
        // RecyclerView.
        viewPager.setOffscreenPageLimit(-1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

        });
        TabLayout tabStrip = rootView.findViewById(R.id.tab_layout);
        // Tabs refresh when the adapter changes, and tab clicks switch pages without smooth
        // scrolling. Each tab's text comes from configureTab.
        new TabLayoutMediator(tabStrip, viewPager, true, false, (tab, position) -> configureTab(tab, position)).attach();

        return rootView;
    }
}

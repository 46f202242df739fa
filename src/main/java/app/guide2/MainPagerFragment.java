/*
 * Hosts a two-page ViewPager2 whose tabs are titled by position, with popular providers on page 0
 * and provider search on page 1. The activity pushes provider lists in through refreshFragments
 * and reads the typed query through getSearchQuery. Both reach the pages by the tags that
 * FragmentStateAdapter gives them, "f" plus the item id, which by default is the position. Moving
 * back to page 0 hides the keyboard.
 */
package app.guide2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKProviderActivity;

import java.util.List;

public class MainPagerFragment extends Fragment
{
  View rootView = null;
  private ViewPager2 viewPager = null;
  private PagerAdapter pagerAdapter;
  
  /**
   * Any position other than 0 gets the search title, so a third page would share it.
   */
  private static void setTabTitle(TabLayout.Tab tab, int position) {
    switch (position) {
      case 0: 
        tab.setText("Popular Providers");
        break;
      default:
        tab.setText("Search Providers");
    }
    
  }
  
  public String getSearchQuery() {
    // Returns an empty string while the search page does not exist yet.
    Fragment fragment = getChildFragmentManager().findFragmentByTag("f1");
    if (fragment != null) {
      return ((SearchFragment)fragment).getQuery();
    }
    return "";
  }
  
  public void onViewCreated(View view, Bundle savedState) {
    super.onViewCreated(view, savedState);
    // Sets the activity titles only on a fresh start, not on restore; pagerAdapter is set in
    // onCreateView, which runs before this.
    if ((savedState == null) && (this.pagerAdapter != null)) {
      ((UKProviderActivity)getActivity()).setTitles(getResources().getString(R.string.str_provider_country_intl), "");
    }
  }
  
  public void refreshFragments(List list) {
    // Does nothing before onCreateView has made the pager, and a page that does not exist yet is
    // skipped, so its list is not delivered.
    if (this.viewPager != null) {
      Fragment fragment = getChildFragmentManager().findFragmentByTag("f1");
      if (fragment != null) {
        ((SearchFragment)fragment).updateResults(list);
      }
      fragment = getChildFragmentManager().findFragmentByTag("f0");
      if (fragment != null) {
        ((ProvidersFragment)fragment).showProviders(list);
      }
    }
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    this.rootView = inflater.inflate(R.layout.section_content_providers_pager, container, false);
    this.viewPager = this.rootView.findViewById(R.id.pager);
    
    this.pagerAdapter = new PagerAdapter(this);
    this.viewPager.setAdapter(this.pagerAdapter);
    // A limit of 3 exceeds the two pages, so both are created and kept alive, which lets the tag
    // lookups find them.
    this.viewPager.setOffscreenPageLimit(3);
    this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
    {

      public void onPageSelected(int position)
      {
    	  if(position == 0){
    		  // The keyboard is hidden only when some view holds focus, since the window token is
    		  // taken from that view.
    		  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		  if(getActivity().getCurrentFocus()!=null)
    			  imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	  }
      }
      
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
    }
    
      public void onPageScrollStateChanged(int state)
      {
    }
    });
    TabLayout tabLayout = this.rootView.findViewById(R.id.tab_layout);
    com.google.android.material.tabs.TabLayoutMediator mediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, this.viewPager,
        (tab, position) -> setTabTitle(tab, position));
    mediator.attach();
  
    
    return this.rootView;
  }
  
  public static class PagerAdapter extends FragmentStateAdapter
  {
    /**
     * Must match the cases in createFragment and the titles in setTabTitle.
     */
    private static int pageCount = 2;
    
    PagerAdapter(Fragment fragment) {
      super(fragment);
    }
    
    public int getItemCount()
    {
      return pageCount;
    }
    
    public Fragment createFragment(int position)
    {
      // Positions other than 0 get a new SearchFragment, matching the default branch of
      // setTabTitle.
      switch (position) {
      case 0: 
        return new ProvidersFragment();
      default: 
        return new SearchFragment();
      }
    }
    

  }
}

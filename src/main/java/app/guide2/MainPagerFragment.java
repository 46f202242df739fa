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

/**
 * Two tabs: popular providers at position 0 and provider search at position 1.
 */
public class MainPagerFragment extends Fragment
{
  View rootView = null;
  private ViewPager2 viewPager = null;
  private PagerAdapter pagerAdapter;
  
  /**
   * Any position other than 0 is titled as search, matching the adapter's default page.
   */
  private static void setTabTitle(TabLayout.e_2 tab, int position) {
    switch (position) {
      case 0: 
        tab.n("Popular Providers");
        break;
      default:
        tab.n("Search Providers");
    }
    
  }
  
  public String getSearchQuery() {
    // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which here is the
    // position. "f1" is therefore the search page, and the result is empty until that page exists.
    Fragment fragment = u().i0("f1");
    if (fragment != null) {
      return ((SearchFragment)fragment).getQuery();
    }
    return "";
  }
  
  public void R0(View view, Bundle savedState) {
    super.R0(view, savedState);
    // Runs only on a fresh start, and only once the adapter has been built.
    if ((savedState == null) && (this.pagerAdapter != null)) {
      ((UKProviderActivity)n()).saveValue(R().getString(R.string.str_provider_country_intl), "");
    }
  }
  
  public void refreshFragments(List list) {
    if (this.viewPager != null) {
      // Either page may not exist yet. Missing pages are skipped.
      Fragment fragment = u().i0("f1");
      if (fragment != null) {
        ((SearchFragment)fragment).updateResults(list);
      }
      fragment = u().i0("f0");
      if (fragment != null) {
        ((ProvidersFragment)fragment).showProviders(list);
      }
    }
  }
  
  public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    this.rootView = inflater.inflate(R.layout.section_content_providers_pager, container, false);
    this.viewPager = ((ViewPager2)this.rootView.findViewById(R.id.pager));
    
    this.pagerAdapter = new PagerAdapter(this);
    this.viewPager.setAdapter(this.pagerAdapter);
    // A limit of 3 exceeds the two pages, so both stay created and can be found by tag.
    this.viewPager.setOffscreenPageLimit(3);
    this.viewPager.g(new ViewPager2.i_2()
    {

      public void c(int position)
      {
    	  // Hides the keyboard when the providers tab is selected. Nothing is hidden if no view
    	  // has focus.
    	  if(position == 0){
    		  InputMethodManager imm = (InputMethodManager) n().getSystemService(Context.INPUT_METHOD_SERVICE);
    		  if(n().getCurrentFocus()!=null)
    			  imm.hideSoftInputFromWindow(n().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	  }
      }
      
      public void b(int position, float positionOffset, int positionOffsetPixels)
      {
    }
    
      public void a(int state)
      {
    }
    });
    TabLayout tabLayout = (TabLayout)this.rootView.findViewById(R.id.tab_layout);
    com.google.android.material.tabs.d_2 mediator = new com.google.android.material.tabs.d_2(tabLayout, this.viewPager,
        (tab, position) -> setTabTitle(tab, position));
    mediator.a();
  
    
    return this.rootView;
  }
  
  public static class PagerAdapter extends FragmentStateAdapter
  {
    /**
     * Must match the cases in k and the titles in setTabTitle.
     */
    private static int pageCount = 2;
    
    PagerAdapter(Fragment fragment) {
      super(fragment);
    }
    
    public int getItemCount()
    {
      return pageCount;
    }
    
    public Fragment k(int position)
    {
      switch (position) {
      case 0: 
        return new ProvidersFragment();
      default: 
        return new SearchFragment();
      }
    }
    

  }
}

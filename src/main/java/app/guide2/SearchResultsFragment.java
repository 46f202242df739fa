/*
 * Shows provider lineups for the query passed in the "key" argument, titled "Search: " plus that
 * query. It observes the activity-scoped ProvidersViewModel. Lineups are copied into its own
 * results list and shown, and status values drive the empty view or a retry snackbar. A tap on a
 * non-header row goes to the activity.
 */
package app.guide2;

import app.episodes.ListingsBridge;
import app.episodes.SectionHeaderAdapter;
import app.model.KeyValue;
import app.tvguide.viewmodel.ProvidersViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchResultsFragment extends Fragment
{
  ListView listView;
  SectionHeaderAdapter adapter = null;
  View rootView = null;
  /**
   * The adapter is built once over this list, so setResults refills it in place and never replaces
   * it.
   */
  private List results = new ArrayList();
  private String title = "";
  ProvidersViewModel viewModel;
  
  private void onStatusChanged(String query, Integer status) {
    if (status.intValue() == 4) {
      this.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
      this.rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }
    else if (status.intValue() > 0) {
      // Status 1 or 2 retries the lineup fetch for the same query, while 3 opens the system date
      // settings and finishes the activity. Other positive values apart from 4 show nothing.
      if ((status.intValue() == 1) || (status.intValue() == 2)) {
        ((ListingsBridge)requireActivity()).showRetrySnackbar(status, new Callable()
        {
    
          public Integer call()
          {
            SearchResultsFragment.this.viewModel.refreshLineups(query);
            return Integer.valueOf(0);
          }
        });
      } else if (status.intValue() == 3) {
    	  
        ((ListingsBridge)requireActivity()).showRetrySnackbar(status, new Callable()
        {
          public Integer call() {
            startActivity(new Intent("android.settings.DATE_SETTINGS"));
            getActivity().finish();
            return Integer.valueOf(1);
          }
        });
      }
    }
  }
  
  private void onLineupsChanged(List list) {
    setResults(list);
  }
  
  private void refreshViews() {
    // Built on first use; every call also resets the activity titles.
    if (this.adapter == null) {
      this.adapter = new SectionHeaderAdapter(getActivity(), this.results);
    }
    this.listView.setAdapter(this.adapter);
    this.adapter.notifyDataSetChanged();
    this.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
    ((ListingsBridge)getActivity()).setTitles(this.title, "");
    if (this.results.size() == 0) {
      this.rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    } else {
      this.rootView.findViewById(R.id.empty).setVisibility(View.GONE);
    }
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // results is always the ArrayList made above, so this cast holds.
    outState.putSerializable("providers", (Serializable)this.results);
  }
  
  public void setResults(List list) {
    // Copies the items rather than keeping the caller's list; for example, a list of 3 leaves
    // exactly 3 rows.
    this.results.clear();
    this.results.addAll(list);
    refreshViews();
  }
  
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    
    this.viewModel = ((ProvidersViewModel)new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ProvidersViewModel.class));
    // Reset only on a fresh start, so a restored fragment keeps the view model's earlier lineups
    // and status.
    if (savedState == null) {
      this.viewModel.reset();
    }
    
    // Arguments must be set; a missing "key" gives an empty query and the title "Search: ".
    String str = getArguments().getString("key", "");
    this.title = ("Search: " + str);
    // The query is captured so that a retry repeats the same search.
    this.viewModel.getStatus().observe(this, status -> onStatusChanged(str, (Integer) status));
    this.viewModel.getLineups(str).observe(this, list -> onLineupsChanged((List) list));
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.section_content_search_results, container, false);
      this.listView = this.rootView.findViewById(R.id.list_search_results);
      this.listView.setOnItemClickListener(new ListView.OnItemClickListener()
      {


        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // Positions index results directly, because the adapter shows this same list.
          KeyValue r = (KeyValue)SearchResultsFragment.this.results.get(position);
          if ((r != null) && (!"header".equals(r.getKey()))) {
              ((ListingsBridge)SearchResultsFragment.this.getActivity()).onProviderSelected(r);
          }
        }
      });
    }
    
    return this.rootView;
  }
}

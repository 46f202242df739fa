/*
 * Shows the provider list from the activity-scoped ProvidersViewModel. Each new list goes both to
 * this page's ListView and to the activity through updateProviders. Status values either show the
 * empty view or offer a retry snackbar that restarts the fetch. The root view is inflated once and
 * kept, and a tap on a non-header row is handed to the activity.
 */
package app.guide2;

import app.episodes.ListingsBridge;
import app.episodes.SectionHeaderAdapter;
import app.model.KeyValue;
import app.tvguide.viewmodel.ProvidersViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKProviderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ProvidersFragment extends Fragment
{
  ListView listView;
  SectionHeaderAdapter adapter;
  ProvidersViewModel viewModel;
  View rootView = null;
  /**
   * Holds the same list object the adapter was built from, so a click position indexes the tapped
   * row.
   */
  private List providers = new ArrayList();
  

  /**
   * Status 4 shows the empty view (8 is GONE, 0 is VISIBLE). Any other positive status schedules a
   * task that fetches the providers again. Zero or negative does nothing.
   */
  private void onProvidersStatusChanged(Integer status)
  {
    if (status.intValue() == 4) {
      this.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
      this.rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }
    else if (status.intValue() > 0) {
      ((ListingsBridge)requireActivity()).showRetrySnackbar(status, new Callable()
      {

 
        // Runs from the snackbar action and asks the shared view model to fetch the providers
        // again.
        public Integer call()
        {
          ProvidersFragment.this.viewModel.startFetchProviders();
          return Integer.valueOf(0);
        }
      });
    }
  }
  
  /**
   * The activity receives the same list object this page shows.
   */
  private void onProvidersChanged(List list) {
    showProviders(list);
    ((UKProviderActivity)getActivity()).updateProviders(list);
  }
  
  void showProviders(List list)
  {
    // The adapter is made again for each new list, so its rows are those that clicks index.
    if (this.adapter == null || this.providers != list) {
      this.adapter = new SectionHeaderAdapter(getContext(), list);
    }
    this.providers = list;
    this.listView.setAdapter(this.adapter);
    this.adapter.notifyDataSetChanged();
    this.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
    // An empty list swaps the loading view for the empty view rather than leaving the spinner up.
    if (list.size() == 0) {
      this.rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    } else {
      this.rootView.findViewById(R.id.empty).setVisibility(View.GONE);
    }
  }
  
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // Scoped to the activity, so every fragment of that activity that asks for it gets this same
    // instance. The observers follow the fragment's lifecycle, not its view's, which is why
    // rootView must outlive view rebuilds.
    this.viewModel = ((ProvidersViewModel)new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ProvidersViewModel.class));
    this.viewModel.getProvidersStatus().observe(this, status -> onProvidersStatusChanged((Integer) status));
    this.viewModel.getProviders().observe(this, list -> onProvidersChanged((List) list));
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    // Inflates only on the first call; later calls return the same view, so the list and its click
    // listener are set up once.
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.section_content_providers, container, false);
      this.listView = this.rootView.findViewById(R.id.lv_list);
      this.listView.setOnItemClickListener(new ListView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          KeyValue item = (KeyValue)ProvidersFragment.this.providers.get(position);
          // Rows keyed "header" and null entries are not selectable.
          if ((item != null) && (!"header".equals(item.getKey()))) {

        	  ((ListingsBridge)ProvidersFragment.this.getActivity()).onProviderSelected(item);
          }
        }
      });
    }
    
    return this.rootView;
  }
}

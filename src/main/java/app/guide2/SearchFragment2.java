/*
 * Shows search results in a RecyclerView fed by a ProgramListViewModel scoped to the activity.
 * onCreate picks the search key and subscribes to two LiveData streams: result lists go to
 * showResults and load statuses go to handleSearchState. The status handler either shows the empty
 * view or asks the activity for a snackbar whose retry is a RefreshCallable. setSearchKey must
 * follow onCreate; it changes the key and triggers a refresh whose results return through the same
 * observer.
 */
package app.guide2;

import app.touch.DividerDecoration;
import app.episodes.SimpleEpisodeAdapter;
import app.model.DailyForecast;
import app.reminders.DateTimeUtils;
import app.tvguide.viewmodel.ProgramListViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.TVListingsApplication;
import com.norritia.uktvlistings.UKGuideActivity;
import com.norritia.uktvlistings.UKSearchActivity;

import java.util.List;

public class SearchFragment2 extends Fragment {
	
    /**
     * Inflated once and reused by later onCreateView calls, so the list and its adapter survive
     * view recreation.
     */
    View rootView = null;
    RecyclerView recyclerView;
    
    // Search string
    String searchKey = "";
        
    // Adapters & ViewModels
    SimpleEpisodeAdapter adapter;
    ProgramListViewModel viewModel;
	
	/**
	 * Status 4 hides the spinner and form and shows the empty view. Any other positive status goes
	 * to the activity's snackbar with a retry, and 0 or below changes nothing.
	 */
	private void handleSearchState(Integer state) {
		if (state == 4) {
			hideProgress();
			rootView.findViewById(R.id.empty_result).setVisibility(View.VISIBLE);
		} else if (state > 0) {
	    	((UKSearchActivity) requireActivity()).showSnackbar(state, new RefreshCallable(this));
	    }
	}
	
	public SearchFragment2() {
	
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saved under "key", the name onCreate reads back when a bundle is present.
		bundle.putString("key", searchKey);
	}
    
    public void hideProgress() {
		rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
		rootView.findViewById(R.id.input_form).setVisibility(View.GONE);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// An empty key shows the input form instead of a spinner; with a key, visibility is left
		// to the layout and to later results.
		if (searchKey.length() == 0) {
			rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
	    	rootView.findViewById(R.id.input_form).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.empty_result).setVisibility(View.GONE);
		}
	}
	
    
    /**
     * Keeps the key for later retries by RefreshCallable; results come back through the observer
     * set in onCreate.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        // viewModel is assigned in onCreate, which must have run before this is called.
        viewModel.refresh(searchKey);
    }
    
    public void showProgress() {
		rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.input_form).setVisibility(View.GONE);
    }
    
    public void showResults(List results) {
		// The adapter, click listener and divider are created only on the first results; later
		// results just swap the items. This keeps the divider from being added again, and the
		// thumbnail setting is read only that first time.
		if (adapter == null) {
	        TVListingsApplication app = ((TVListingsApplication) requireActivity().getApplication());
	        boolean showThumbnails = app.isThumbnailsEnabled();
			adapter = new SimpleEpisodeAdapter(getActivity(), results, new SimpleEpisodeAdapter.ItemClickListener() {
				@Override
	            public void onItemClick(DailyForecast model, int position) {
					// Rows labelled "ads_small" and rows with an empty region name do nothing.
					if (model != null && !"ads_small".equals(model.getRegionName())) {
			    		String channelName = model.getRegionName();
			    		long itemDate = model.getTimestamp();
			    		if (itemDate <= 0) {
			    			itemDate = DateTimeUtils.nowSeconds();
			    		}
			    		if (!"".equals(channelName)) {
			    			Intent sendIntent;
			    			// Only the adapter's visible items go through the static field, and
			    			// the clicked item's sort order picks the one to open.
			    			UKGuideActivity.guideProgramsExtra = adapter.getVisibleItems();
			    			sendIntent =  new Intent(getActivity(), UKGuideActivity.class);
				    		sendIntent.putExtra("GUIDE_PAGER_TITLE_SOURCE", 2);
				    		sendIntent.putExtra("GUIDE_ACTIVITY_TITLE", "Search Results");
				    		sendIntent.putExtra("GUIDE_NAVIGATION_POSITION", model.getSortOrder());
			    			startActivity(sendIntent);
			    		}
				    }				
				}
			});
			adapter.setShowThumbnails(showThumbnails);
			recyclerView.setAdapter(adapter);
			recyclerView.addItemDecoration(new DividerDecoration(recyclerView , adapter));
		} else {
			adapter.setItems (results);
		}
		adapter.notifyDataSetChanged();
		rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
		rootView.findViewById(R.id.input_form).setVisibility(View.GONE);
		
		// An empty list shows the empty view; any result hides it again.
		if (results.size() == 0) {
			rootView.findViewById(R.id.empty_result).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.empty_result).setVisibility(View.GONE);
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored bundle takes priority over the arguments; without a bundle, the fragment must
        // have arguments.
        searchKey = savedInstanceState != null ? savedInstanceState.getString("key") : getArguments().getString("SEARCH_KEY", "");
        // The provider is built from requireActivity() rather than this fragment, so everything using the same
        // owner shares this view model and its search state.
        viewModel = (ProgramListViewModel) new ViewModelProvider(requireActivity()).get(ProgramListViewModel.class);
        // Listen for search results.
        viewModel.getPrograms(searchKey).observe(this, results -> showResults((List)results));
        // Listen for error messages & progress spinner.
        viewModel.getLoadStatus().observe(this, result -> handleSearchState((Integer)result));    
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
        // Inflate the layout for this fragment
       	if (rootView == null) {
    		rootView = inflater.inflate(R.layout.fragment_search_2, container, false);
    		recyclerView = rootView.findViewById(R.id.search_good_list); 
    		LinearLayoutManager layout = new LinearLayoutManager(getActivity());
	        layout.setOrientation(RecyclerView.VERTICAL);
	        recyclerView.setLayoutManager(layout);
    	}
        return rootView;
    }

}

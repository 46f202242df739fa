/*
 * Lists a provider's channels in a ListView, with select-all, long-press preview and retry
 * handling. onCreate takes the provider from the ARG_PROVIDER argument and observes the
 * activity-scoped ChannelsViewModel. Status changes go to onStatusChanged, and channel lists go to
 * showStations, which sets the adapter, the loader and retry icons, and the host's titles. A fresh
 * start resets the view model, while recreation restores the saved ListView scroll position once
 * the stations are shown. The view is inflated once and kept in rootView, so its listeners are
 * wired a single time.
 */
package app.guide2;

import app.episodes.ChannelAdapter;
import app.episodes.ListingsBridge;
import app.guide.StationListingsFragment;
import app.model.CityForecast;
import app.model.KeyValue;
import app.tvguide.viewmodel.ChannelsViewModel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKProviderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ListingsFragment extends Fragment {
    ListView stationList;
    ChannelsViewModel viewModel;
    /**
     * Saved ListView scroll state, applied in showStations when hasRestoredState is set.
     */
    private Parcelable listState;
    ChannelAdapter adapter = null;
    View rootView = null;
    private List stations = new ArrayList<>();
    KeyValue provider = null;
    /**
     * The getVersion value passed along with each list; used for the channel-count subtitle.
     */
    private int totalStations;
    private CheckBox selectAllBox;
    private CheckBox toggleBox;
    private View loadingView;
    private boolean hasRestoredState = false;

    /**
     * Sets duration 0 and marks each item selected, then refreshes. Nothing is sent to the view
     * model here.
     */
    private void deselectAll() {
        List<CityForecast> list = this.adapter.getItems();
        for (CityForecast stationList : list) {
            stationList.setDuration(0);
            stationList.setSelected(true);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void onShowAllChanged(boolean checked) {
    }

    /**
     * A status of 4 replaces the loader with the retry icon. Any other positive status asks the
     * host, which must implement ListingsBridge, for a retry snackbar whose action runs
     * RefreshCallable. Zero or negative does nothing.
     */
    private void onStatusChanged(Integer status) {
        if (status.intValue() == 4) {
            rootView.findViewById(R.id.loader).setVisibility(View.GONE);
            rootView.findViewById(R.id.ivRetry).setVisibility(View.VISIBLE);
        } else if (status > 0) {
            ListingsBridge bridge = (ListingsBridge) this.requireActivity();
            bridge.showRetrySnackbar(status, new RefreshCallable(this));
        }

    }

    /**
     * Pairs the list with the view model's getVersion value as the total.
     */
    private void onListingsLoaded(List cityForecastData) {
        this.showStations(cityForecastData, viewModel.getVersion());
    }

    /**
     * Shows the channel in a StationListingsFragment dialog, passing it as DIALOG_CHANNEL_OBJECT
     * through putSerializable.
     */
    private void showChannelPreview(CityForecast city) {
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        StationListingsFragment previewChannel = new StationListingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DIALOG_CHANNEL_OBJECT", city);
        previewChannel.setArguments(bundle);
        previewChannel.show(fragmentManager, "StationListingsPreviewDialogFragment");
    }

    private void selectAll() {
        List<CityForecast> list = this.adapter.getItems();
        for (CityForecast stationList : list) {
            stationList.setDuration(1);
            stationList.setSelected(true);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The click has already toggled the box. Cancel reverts it; OK applies the change to the
     * adapter items only.
     */
    private void confirmSelectAll(boolean checked, CompoundButton checkbox) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setPositiveButton(2131886331, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checked) {
                    ListingsFragment.this.selectAll();
                } else {
                    ListingsFragment.this.deselectAll();
                }
            }
        });
        builder.setNegativeButton(2131886138, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkbox.setChecked(!checked);
                dialog.dismiss();
            }
        });
        if (checked) {
            builder.setMessage("Select all channels?").setTitle("Check All");
        } else {
            builder.setMessage("Uncheck all channels?").setTitle("Uncheck All");
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves the count, provider and ListView position. onCreate reads back only the list
        // position; the provider is taken from the arguments again.
        state.putInt("totalStation", totalStations);
        state.putSerializable("provider", provider);
        Parcelable listViewState = this.stationList.onSaveInstanceState();
        state.putParcelable("listViewState", listViewState);
    }

    public List getStations() {
        return this.stations;
    }

    public KeyValue getProvider() {
        return this.provider;
    }

    /**
     * Each call replaces the list, reuses the adapter after the first call, and sets the
     * ListView's adapter every time.
     */
    public void showStations(List stationList, int total) {
        this.stations = stationList;
        totalStations = total;
        if (this.adapter == null) {
            this.adapter = new ChannelAdapter(this.getActivity(), this.stations);
        } else {
            this.adapter.setItems(stationList);
        }

        this.stationList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        // For example, 40 gives "40 channels"; zero or less gives an empty subtitle.
        String totalText = (this.totalStations > 0) ? this.totalStations + " channels" : "";
        // An empty list shows the retry icon instead of rows.
        if (stationList.size() == 0) {
            rootView.findViewById(R.id.ivRetry).setVisibility(View.VISIBLE);
        } else
            rootView.findViewById(R.id.ivRetry).setVisibility(View.GONE);

        // Titles are set only when a provider is known; the host must be UKProviderActivity.
        if (this.provider != null) {
            String countryName = this.provider.getValue();
            ((UKProviderActivity) this.getActivity()).setTitles(countryName, totalText);
            loadingView.setVisibility(View.GONE);
        }
        // The position is restored after the adapter holds the rows, so the list has items to
        // scroll to.
        if (this.hasRestoredState && this.listState != null)
            this.stationList.onRestoreInstanceState(this.listState);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        viewModel = new ViewModelProvider(requireActivity()).get(ChannelsViewModel.class);
        // reset runs only on a fresh start, so a recreated fragment keeps the view model's loaded
        // channels.
        if (state == null)
            viewModel.reset();
        else {
            // The scroll position is put back once the stations are shown again.
            listState = state.getParcelable("listViewState");
            hasRestoredState = true;
        }

        Bundle bundle = this.getArguments();
        // Arguments must be set; the provider's key selects which channels the view model loads.
        provider = (KeyValue) bundle.getSerializable("ARG_PROVIDER");
        viewModel.getStatus().observe(this, status -> onStatusChanged((Integer) status));
        if (provider != null) {
            String code = this.provider.getKey();
            // Both observers use the fragment as lifecycle owner, so they fire only once it is
            // started, after onCreateView has set the views.
            viewModel.getChannels(code).observe(this, stationList -> onListingsLoaded((List) stationList));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance; later calls return the same view with its fields
        // and listeners intact.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_listings_states, container, false);
            this.selectAllBox = rootView.findViewById(R.id.cbSelect);
            this.selectAllBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox) v;
                    ListingsFragment.this.confirmSelectAll(box.isChecked(), box);
                }
            });

            this.stationList = this.rootView.findViewById(R.id.lvChannels);
            this.stationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    CityForecast channel = (CityForecast) ListingsFragment.this.stationList.getAdapter().getItem(position);
                    ListingsFragment.this.showChannelPreview(channel);
                    return true;
                }
            });
            this.toggleBox = rootView.findViewById(R.id.cbChannels);
            this.toggleBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox) v;
                    ListingsFragment.this.onShowAllChanged(box.isChecked());
                }
            });
            this.loadingView = rootView.findViewById(R.id.msgView);
        }
        return this.rootView;
    }

    /**
     * Retry action handed to the host's snackbar. It asks the view model to reload channels for
     * the current provider key and returns 0.
     */
    class RefreshCallable implements Callable {
        final ListingsFragment listings;

        RefreshCallable(ListingsFragment fragment) {
            this.listings = fragment;
        }

        @Override
        public Integer call() {
            ListingsFragment fragment = this.listings;
            fragment.viewModel.refreshChannels(fragment.provider.getKey());
            return 0;
        }
    }
}

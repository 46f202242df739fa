/*
 * Shows the home list of channels for a requested time and keeps it filled. onCreate observes the
 * activity-scoped HomeListViewModel, and each update flows through onChannelsChanged into
 * showChannels. showChannels copies the items, creates or updates the adapter, restores any saved
 * scroll position once and manages the status layout. onViewCreated, forceUpdateGuide and
 * forceUpdateDay compare the requested time with a stored last-updated time and start EpgSyncTask
 * when the stored data does not reach past it. The status text is also used as the adapter's
 * filter, and the host must be a UKMainActivity.
 */
package app.guide2;

import app.episodes.BaseProgrammeAdapter;
import app.episodes.ProgrammeListAdapter;

import app.db.EpgSyncTask;

import app.model.CityForecast;

import app.reminders.DateTimeUtils;
import app.reminders.DayPreferences;

import app.tvguide.viewmodel.HomeListViewModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKChannelListingsActivity;
import com.norritia.uktvlistings.UKMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListFragment extends Fragment {
    ListView channelList;
    BaseProgrammeAdapter listAdapter;
    View rootView = null;
    HomeListViewModel viewModel;
    boolean isFetching = false;
    private List channels = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Status text that is also passed to the adapter as its filter; it is saved under "noData".
     */
    private String noDataMessage = "";
    /**
     * Stays true until the first showChannels call finishes, so the status layout is only hidden
     * on later calls.
     */
    boolean firstLoad = true;
    /**
     * Scroll state held until data arrives; showChannels applies it once and clears it.
     */
    Parcelable savedListState = null;

    /**
     * Reads the home mode preference, with "VALUE_COMPACT" as the default. Each branch builds a
     * ProgrammeListAdapter over the channels field.
     */
    private BaseProgrammeAdapter createListAdapter() {

        String homeType = requireActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE)
                .getString("STARTUP_HOME_MODE", "VALUE_COMPACT");

        if(homeType.equals("VALUE_TRADITIONAL")) {
            return new ProgrammeListAdapter(getActivity(), channels);
        } else if(homeType.equals("VALUE_COMPACT")) {
            return new ProgrammeListAdapter(getActivity(), channels);
        } else {
            return new ProgrammeListAdapter(getActivity(), channels);
        }

    }

    private void onChannelsChanged(List channels2) {
        showChannels(channels2);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("noData", noDataMessage);
        // Needs the view to exist, since it reads channelList's own saved state.
        outState.putParcelable("listViewState", channelList.onSaveInstanceState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the argument is absent, the current time is used; the arguments themselves must not
        // be null.
        long currentRequestedTime = getArguments().getLong("currentRequestedTime", DateTimeUtils.nowSeconds());
        long maxUpdatedTime = requireActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE)
                .getLong("UTILS_MAX_UPDATED_TIME", 0);
        // Only fetch when stored data does not already reach past the requested time
        if ( !(maxUpdatedTime > 0 && maxUpdatedTime > currentRequestedTime)) {
            // Stale case, for example a stored time of 0 (never synced) or a stored time of 4000
            // against a requested time of 5000. The status layout is shown while the sync runs.
            rootView.findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
            setStatusText(getResources().getString(R.string.action_update));
            // Fetches a fixed four-hour window from the requested time; every parameter is sent as
            // a string.
            int hoursPost = 4;

            Map<String, String> paramList = new HashMap<>();
            paramList.put("numberNextDays", "0");
            paramList.put("numberNextHours", String.valueOf(hoursPost));
            paramList.put("currentRequestedTime", String.valueOf(currentRequestedTime));
            paramList.put("activeDay", "0");
            EpgSyncTask.startSync(requireActivity(), paramList);
        } else {
            // Fresh case: the progress is reset and the status layout hidden, so no sync is
            // started.
            setStatusText("TBD");
            updateProgress(0);
            rootView.findViewById(R.id.statusLayout).setVisibility(View.GONE);
        }

    }

    /**
     * These adapter hooks do nothing until an adapter exists, so the host may call them early.
     */
    public void pauseAdapter() {
        if(listAdapter!=null)
            listAdapter.removeAdViews();
    }

    public void resumeAdapter() {
        if(channelList!=null && listAdapter!=null)
            listAdapter.refreshAd();
    }

    /**
     * Moves the adapter's notion of now forward, then redraws the visible rows without changing
     * the data.
     */
    public void refreshAdapterView() {
        if(channelList!=null && listAdapter!=null) {
            listAdapter.updateCurrentTime();
            channelList.invalidateViews();
        }
    }

    /**
     * Only asks the view model; the new list arrives through the observer registered in onCreate.
     */
    public void setRequestedTime(long requestedTime) {
        // Refresh list
        viewModel.refreshHomeList(requestedTime);
    }

    public void stopAdapter() {
        if(listAdapter!=null)
            listAdapter.attachAd();
    }
    public void scrollToTop() {
        // Dropping the pending state stops showChannels from restoring an older scroll position
        // over this jump to the top.
        savedListState = null;
        channelList.setSelectionAfterHeaderView();
    }

    public void showChannels(List values) {
        channels.clear();
        channels.addAll(values);
        if(listAdapter==null) {
            listAdapter = createListAdapter();
            channelList.setAdapter(listAdapter);
        } else {
            listAdapter.updateData(channels);
        }
        // Applied on every call so that a newly created adapter gets the current status text too.
        listAdapter.setFilter(noDataMessage);
        listAdapter.notifyDataSetChanged();

        // Restored only after the data is set, because the list needs rows to scroll to; it is
        // then cleared so later updates keep the user's position.
        if(savedListState!=null) {
            channelList.onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        if(channels.size()>0) {
            // On the first call the status layout is left as onViewCreated set it.
            if(!firstLoad) {
                updateProgress(0);
                rootView.findViewById(R.id.statusLayout).setVisibility(View.GONE);
            }
        } else {
            ((TextView)rootView.findViewById(R.id.statusLayout).findViewById(R.id.statusMsgView))
                    .setText("No active channels in Channel Settings");
        }

        ((UKMainActivity)requireActivity()).showTimeLine();

        firstLoad = false;
    }

    public void setStatusText(String text) {
        noDataMessage = text;
        if(listAdapter!=null) {
            listAdapter.setFilter(text);
        }
    }

    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
        // For example, 40 shows "40%".
        progressText.setText(percent+"%");
    }

    public void forceUpdateGuide(long requestedTime) {

        long maxUpdatedTime = requireActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE)
                .getLong("UTILS_MAX_UPDATED_TIME", 0);

        // Same freshness rule as onViewCreated, applied to the given time.
        if(maxUpdatedTime > 0 && maxUpdatedTime > requestedTime) {
            setStatusText("TBD");
        } else {
            setStatusText(getResources().getString(R.string.action_update));
            long currentTime = DateTimeUtils.nowSeconds();
            long diff = requestedTime - currentTime;
            // Counts whole hours from now to the requested time, plus 5. For example, 7200 s ahead
            // gives 7200/3600+5 = 7. Integer division truncates, so -1800 s gives 0+5 = 5.
            long hoursPost = diff / 3600 + 5;
            // We want an update, so force update
            Map<String, String> paramList = new HashMap<>();
            paramList.put("forceUpdate", "1");

            paramList.put("numberNextDays", "0");
            paramList.put("numberNextHours", String.valueOf(hoursPost));
            // The window starts at now rather than at requestedTime, which is why the gap up to
            // requestedTime is added to the hours.
            paramList.put("currentRequestedTime", String.valueOf(DateTimeUtils.nowSeconds()));
            paramList.put("activeDay", "0");
            EpgSyncTask.startSync(getActivity(), paramList);
        }

        // Runs whether or not a sync was started, so the list reloads from what is already stored.
        viewModel.refreshHomeList(requestedTime);
    }

    public void forceUpdateDay(long requestedTime, int activeDay) {
        // The whole call, including the list refresh, is skipped while isFetching is true.
        if(!isFetching) {

            // The freshness check uses the saved time for this day, not the global preference.
            long maxUpdatedTime = DayPreferences.getSavedDay(requireContext(), activeDay);

            if(maxUpdatedTime > 0 && maxUpdatedTime > requestedTime) {
                setStatusText("TBD");
            } else {
                setStatusText(getResources().getString(R.string.action_update));
                long fetchDayStart = DateTimeUtils.startOfDaySeconds(activeDay);
                long diff = requestedTime - fetchDayStart;
                // Hours from the start of the day to the requested time, plus 3. For example,
                // 37800 s (10.5 h) gives 10+3 = 13.
                long hoursPost = diff / 3600 + 3;
                Map<String, String> paramList = new HashMap<>();
                paramList.put("forceUpdate", "1");

                paramList.put("numberNextDays", "0");
                paramList.put("numberNextHours", String.valueOf(hoursPost));
                paramList.put("currentRequestedTime", String.valueOf(fetchDayStart));
                paramList.put("activeDay", String.valueOf(activeDay));
                EpgSyncTask.startSync(getActivity(), paramList);
            }
            viewModel.refreshHomeList(requestedTime);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null) {
            noDataMessage = savedInstanceState.getString("noData");
            savedListState = savedInstanceState.getParcelable("listViewState");
        }
        // Defaults to now when the argument is absent, the same default onViewCreated uses.
        long currentRequestedTime = getArguments().getLong("currentRequestedTime", DateTimeUtils.nowSeconds());

        // Scoped to the activity, so the instance is shared with the activity's other users of
        // this class.
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(HomeListViewModel.class);

        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        viewModel.getHomeList(currentRequestedTime).observe(this, this::onChannelsChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        progressText = rootView.findViewById(R.id.progressText);

        channelList =  rootView.findViewById(R.id.listView2);
        // A view made again for a kept fragment shows the adapter it had.
        if(listAdapter!=null)
            channelList.setAdapter(listAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row item is cast to CityForecast and its city name is used as the channel
                // id; an empty id opens nothing.
                String lineupId = ((CityForecast)channels.get(position)).getCityName();
                if(!"".equals(lineupId)) {
                    Intent intent = new Intent(getActivity(), UKChannelListingsActivity.class);
                    intent.putExtra("channelId", lineupId);
                    // The active day comes from the host so the listings open on the same day.
                    intent.putExtra("activeDay", ((UKMainActivity)requireActivity()).getActiveDay());
                    ((UKMainActivity)requireActivity()).launchStartupIntent(intent);
                }
            }
        });

        return rootView;
    }
}

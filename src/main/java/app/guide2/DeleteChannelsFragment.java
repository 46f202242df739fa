/*
 * Shows a list of channels to delete with a count line and a confirm button. A fresh instance
 * takes the list from the arguments; a recreated one gets it back from saved state in onCreate.
 * onActivityCreated then binds it through populateList. The confirm button hands the same list to
 * the host, which must be a UKLineupChangeReviewActivity.
 */
package app.guide2;

import app.episodes.ChannelAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKLineupChangeReviewActivity;

import java.io.Serializable;
import java.util.List;

public class DeleteChannelsFragment extends Fragment {
    ListView channelList;
    View rootView = null;
    /**
     * Both shown and passed back on confirm; it must be Serializable for onSaveInstanceState.
     */
    private List channels;
    private TextView summaryText;
    private Button confirmButton;
    ChannelAdapter adapter = null;

    /**
     * Needs non-null channels and views from onCreateView, and reuses an existing adapter by
     * giving it the new items.
     */
    private void populateList() {
        if(adapter==null) {
            adapter = new ChannelAdapter(getActivity(), channels);
        } else {
            adapter.setItems(channels);
        }

        channelList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // For example, 5 items gives "5 channels".
        String sumLine =  channels.size() + " channels";
        summaryText.setText(sumLine);
        ((UKLineupChangeReviewActivity)getActivity()).setActionBarTitle("Delete Channels");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast throws ClassCastException if the list is not Serializable.
        outState.putSerializable("stations", (Serializable) channels);
    }

    /**
     * If there is no saved state and an adapter already exists, only the title is reset. A fresh
     * instance takes its list from "ARG_CHANNELS". A restored instance uses what onCreate read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState==null) {
            if(adapter!=null) {
                ((UKLineupChangeReviewActivity)getActivity()).setActionBarTitle("Delete Channels");
                return;
            }
            Bundle args = getArguments();
            // The arguments must have been set, or this call throws NullPointerException.
            channels = (List) args.getSerializable("ARG_CHANNELS");
        }
        populateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null) {
            channels = (List) savedInstanceState.getSerializable("stations");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflated once per instance; later calls return the same view and listener.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_delete_channels, container, false);

            channelList =  rootView.findViewById(R.id.listView);
            summaryText = rootView.findViewById(R.id.textView);
            confirmButton = rootView.findViewById(R.id.continueButton);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks after detachment are ignored.
                    if(getActivity()!=null)
                        ((UKLineupChangeReviewActivity) getActivity()).onDeleteChannelsChosen(channels);
                }
            });
        }

        return rootView;
    }
}

/*
 * Shows a list of channels to add, a count line and a button whose label can be set by the caller.
 * On first creation the list and label come from the arguments; on recreation onCreate restores
 * them from saved state. onActivityCreated then calls populateList, which binds a ChannelAdapter
 * and sets the host's title. The button passes the same list back to the host, which must be a
 * UKLineupChangeReviewActivity because of the casts.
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

public class AddChannelsFragment extends Fragment {
    ListView channelList;
    View rootView = null;
    /**
     * Shown in the list and passed back on click; it must be Serializable because
     * onSaveInstanceState casts it.
     */
    private List channels;
    private TextView summaryText;
    private Button continueButton;
    ChannelAdapter adapter = null;
    /**
     * Default label, kept only if neither the arguments nor the saved state supply one.
     */
    private String buttonText = "Continue";

    /**
     * Needs channels and the views from onCreateView to be non-null. If an adapter already exists,
     * it is given the new items instead of being rebuilt.
     */
    private void populateList() {
        if(adapter==null) {
            adapter = new ChannelAdapter(getActivity(), channels);
        } else {
            adapter.setItems(channels);
        }

        channelList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A list of 3 items gives "3 new channels"; an empty list gives "0 new channels".
        String sumLine =  channels.size() + " new channels";
        summaryText.setText(sumLine);
        continueButton.setText(buttonText);
        ((UKLineupChangeReviewActivity)getActivity()).setActionBarTitle("Add New Channels");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast throws ClassCastException if the list is not Serializable.
        outState.putSerializable("stations", (Serializable) channels);
        outState.putString("buttonText", buttonText);
    }

    /**
     * If there is no saved state and an adapter already exists, the fragment is being shown again
     * with its old data, so only the title is reset. Otherwise it reads the arguments, or uses
     * what onCreate restored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState==null) {
            if(adapter!=null) {
                ((UKLineupChangeReviewActivity)getActivity()).setActionBarTitle("Add New Channels");
                return;
            }
            Bundle args = getArguments();
            // The arguments must be set before the fragment is shown, or this call throws
            // NullPointerException.
            channels = (List) args.getSerializable("ARG_CHANNELS");
            buttonText = args.getString("ARG_BUTTON_TEXT", "Continue");
        }
        populateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null) {
            channels = (List) savedInstanceState.getSerializable("stations");
            buttonText = savedInstanceState.getString("buttonText");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once per instance and then reused, so the lookups and the click
        // listener are set up only once.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_add_channels, container, false);

            channelList =  rootView.findViewById(R.id.listView);
            summaryText = rootView.findViewById(R.id.textView);
            continueButton = rootView.findViewById(R.id.continueButton);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click that arrives after the fragment is detached does nothing.
                    if(getActivity()!=null)
                        ((UKLineupChangeReviewActivity) getActivity()).onAddChannelsChosen(channels);
                }
            });
        }

        return rootView;
    }
}

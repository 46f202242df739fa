/*
 * Shows the channel list in a drag-to-reorder RecyclerView and lets the user sort it, set every
 * channel's active value, and save the result to the database. Channel data comes from an
 * activity-scoped ChannelSettingsViewModel. Its LiveData feeds setChannels, which builds the
 * ReorderableAdapter and drag helper on the first delivery and only swaps items afterwards. Sort
 * actions reorder the adapter's list in place and can raise isOrderUpdated. saveChannelOrder later
 * reads that flag to decide whether to renumber the list before writing. primarySorting and
 * isOrderUpdated survive recreation through the saved-state bundle.
 */
package app.guide2;

import app.db.StationDao;
import app.touch.ChannelTouchCallback;
import app.touch.DragStartListener;
import app.episodes.ReorderableAdapter;
import app.guide.SortDialog;
import app.model.CityForecast;
import app.reminders.ReminderScheduler;
import app.tvguide.viewmodel.ChannelSettingsViewModel;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKChannelSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements DragStartListener so rows can start drags through touchHelper and ask for an undo
 * snackbar through showUndo.
 */
public class ChannelSettingsFragment extends Fragment implements DragStartListener {
    RecyclerView recyclerView;
    /**
     * Raw list handed to the adapter on first load. Its size is the total shown in the subtitle,
     * and it is the list sent to the view model after a select-all.
     */
    private List channels;
    View rootView = null;
    ReorderableAdapter adapter;
    /**
     * Raised by sortByActive and setPrimarySorting. When true, saveChannelOrder renumbers every
     * item and stores channelOrder as the primary sorting. Kept across recreation under the key
     * isUpdateOrder.
     */
    private boolean isOrderUpdated = false;
    /**
     * Empty means not read yet; showSortDialog then loads it from preferences, defaulting to
     * channelOrder.
     */
    private String primarySorting = "";
    /**
     * Created together with the adapter in setChannels, so it stays null until the first channel
     * list arrives.
     */
    private ItemTouchHelper touchHelper;
    private ChannelSettingsViewModel viewModel;

    public ChannelSettingsFragment() {
        channels = new ArrayList<>();
    }

    /**
     * Sets every item's duration to 0 and marks it selected so that saveChannelOrder writes it.
     * The list is changed in place, so only the full refresh below tells the view.
     */
    private void deactivateAll() {
        List<CityForecast> list = adapter.getItems();
        for (CityForecast stationList : list) {
            stationList.setDuration(0);
            stationList.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives each list from the observer registered in onCreate.
     */
    private void onChannelsLoaded(List channelList) {
        setChannels(channelList);
    }

    /**
     * Subtitle is the selected count over the current list size; for example, 12 and 40 give
     * "12/40 channels". The host must be UKChannelSettingsActivity or the cast fails.
     */
    private void showChannelCount(Integer selectedCount) {
        ((UKChannelSettingsActivity) requireActivity()).setSubtitle(selectedCount + "/" + channels.size() + " channels");
    }

    /**
     * Mirrors deactivateAll but sets duration to 1.
     */
    private void activateAll() {
        List<CityForecast> list = this.adapter.getItems();
        for (CityForecast stationList : list) {
            stationList.setDuration(1);
            stationList.setSelected(true);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Passes the current sorting to SortDialog as DIALOG_CURRENT_SORTING. Nothing is shown while
     * the fragment is detached.
     */
    private void showSortDialog() {
        if (getActivity() != null) {
            // Only read from preferences when neither restored state nor setPrimarySorting has
            // filled it.
            if ("".equals(primarySorting)) {
                SharedPreferences pref = getActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                primarySorting = pref.getString("UTILS_PRIMARY_SORTING", "channelOrder");
            }
            SortDialog sortDialog = new SortDialog();
            Bundle bundle = new Bundle();
            bundle.putString("DIALOG_CURRENT_SORTING", primarySorting);
            sortDialog.setArguments(bundle);
            sortDialog.show(getActivity().getSupportFragmentManager(), "SortDialogFragment");
        }
    }

    /**
     * OK runs the given listener; Cancel only dismisses the dialog.
     */
    private void showNotificationPrompt(String msg, DialogInterface.OnClickListener call) {
        new androidx.appcompat.app.AlertDialog.Builder(requireActivity()).setTitle("Notification Permissions").setMessage(msg)
                .setPositiveButton("OK", call)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Orders items by descending duration, so with values 1 and 0 every 1 comes first.
     * Collections.sort is stable, so items with equal duration keep their current relative order.
     */
    private void sortByActive() {
        Collections.sort(adapter.getItems(), new Comparator<CityForecast>() {
            public int compareChannels(CityForecast city1, CityForecast city2) {
                if (city1.getDuration() == city2.getDuration())
                    return 0;
                return (city1.getDuration() > city2.getDuration()) ? -1 : 1;
            }

            @Override
            public int compare(CityForecast city1, CityForecast city2) {
                return compareChannels(city1, city2);
            }
        }); // end sort
        adapter.notifyDataSetChanged();
        // Marks the order as changed so the next save renumbers channelOrder from this
        // arrangement.
        isOrderUpdated = true;
        Toast.makeText(getActivity(), "Inactive channels are moved to the end of the list", Toast.LENGTH_LONG).show();
    }

    /**
     * Descending by cloud cover. Unlike sortByActive it neither refreshes the view nor sets the
     * flag; setPrimarySorting does both after calling it.
     */
    private void sortByFavorite() {
        Collections.sort(adapter.getItems(), new Comparator<CityForecast>() {
            public int compareChannels(CityForecast city1, CityForecast city2) {
                if (city1.getCloudCover() == city2.getCloudCover())
                    return 0;
                return (city1.getCloudCover() > city2.getCloudCover()) ? -1 : 1;
            }

            @Override
            public int compare(CityForecast city1, CityForecast city2) {
                return compareChannels(city1, city2);
            }
        }); // end sort
    }

    /**
     * Compares by icon string. Strings equal ignoring case count as ties; all others fall back to
     * case-sensitive compareTo.
     */
    private void sortByName() {
        Collections.sort(adapter.getItems(), new Comparator<CityForecast>() {
            public int compareChannels(CityForecast city1, CityForecast city2) {
                if (city1.getIcon().equalsIgnoreCase(city2.getIcon()))
                    return 0;
                return city1.getIcon().compareTo(city2.getIcon());
            }

            @Override
            public int compare(CityForecast city1, CityForecast city2) {
                return compareChannels(city1, city2);
            }
        });
    }

    /**
     * Ascending by wind speed; setPrimarySorting handles the refresh and the flag.
     */
    private void sortByNumber() {
        Collections.sort(adapter.getItems(), new Comparator<CityForecast>() {
            public int compareChannels(CityForecast city1, CityForecast city2) {
                if (city1.getWindSpeed() == city2.getWindSpeed())
                    return 0;
                return (city1.getWindSpeed() < city2.getWindSpeed()) ? -1 : 1;
            }

            @Override
            public int compare(CityForecast city1, CityForecast city2) {
                return compareChannels(city1, city2);
            }
        });
    }

    /**
     * Ascending by humidity, which is the value saveChannelOrder writes as channelOrder, so this
     * brings back the saved order.
     */
    private void sortByChannelOrder() {
        Collections.sort(adapter.getItems(), new Comparator<CityForecast>() {
            public int compareChannels(CityForecast city1, CityForecast city2) {
                if (city1.getHumidity() == city2.getHumidity())
                    return 0;
                return (city1.getHumidity() < city2.getHumidity()) ? -1 : 1;
            }

            @Override
            public int compare(CityForecast city1, CityForecast city2) {
                return compareChannels(city1, city2);
            }
        });
    }

    /**
     * Descending by getMinTemp.
     */
    private void sortByPopularity() {
        Collections.sort(adapter.getItems(), new Comparator<CityForecast>() {
            public int compareChannels(CityForecast city1, CityForecast city2) {
                if (city1.getMinTemp() == city2.getMinTemp())
                    return 0;
                return (city1.getMinTemp() > city2.getMinTemp()) ? -1 : 1;
            }

            @Override
            public int compare(CityForecast city1, CityForecast city2) {
                return compareChannels(city1, city2);
            }
        });
    }

    /**
     * Runs after the click has already toggled the checkbox, so checked is the new state the user
     * is confirming.
     */
    private void confirmSelectAll(boolean checked, CompoundButton checkbox) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setPositiveButton(2131886331, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checked) {
                    ChannelSettingsFragment.this.activateAll();
                } else {
                    ChannelSettingsFragment.this.deactivateAll();
                }
                // Pushes the changed list to the shared view model once the items are updated.
                viewModel.updateChannels(channels);
            }
        });
        builder.setNegativeButton(2131886138, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel puts the checkbox back to its state before the click.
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

    /**
     * Stores the order flag and the chosen sorting under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("isUpdateOrder", isOrderUpdated);
        state.putString("primaryColumn", primarySorting);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.touchHelper.startDrag(viewHolder);
    }

    /**
     * All writes happen in one transaction, and the dao is always closed. If the order changed,
     * every item is first flagged selected and renumbered in list order. After that, only selected
     * items are written, keyed by channel id.
     */
    public void saveChannelOrder() {
        List channelList = adapter.getItems();
        StationDao db = new StationDao(getActivity(), true);
        db.openDatabase();
        db.beginTransaction();
        try {
            // Example: three reordered items get channelOrder 1, 2 and 3 in display order. All
            // three are then written, because each has been flagged selected.
            if (isOrderUpdated || adapter.hasChanged()) {
                // renumber channelOrder from the current list order
                int order = 1;
                for (Object item : channelList) {
                    CityForecast channel = (CityForecast) item;
                    channel.setSelected(true);
                    channel.setHumidity(order);
                    order += 1;
                }
            }

            // Without a reorder, only items whose selected flag was already set, for example by
            // the select-all actions, reach the database.
            for (Object item : channelList) {
                CityForecast channel = (CityForecast) item;
                if (channel.isSelected()) {
                    ContentValues values = new ContentValues();
                    values.put("active", channel.getDuration());
                    values.put("favorite", channel.getCloudCover());
                    values.put("channelOrder", channel.getHumidity());
                    // Writes active from getDuration, favorite from getCloudCover and channelOrder
                    // from getHumidity.
                    db.updateChannel(channel.getCityName(), values);
                }
            }
            // Reached only if every update ran without throwing; an exception skips both this call
            // and the preference write.
            db.setTransactionSuccessful();
            // the saved order becomes the primary sorting
            if (isOrderUpdated || adapter.hasChanged()) {
                SharedPreferences pref = getActivity().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("UTILS_PRIMARY_SORTING", "channelOrder");
                editor.apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.closeDatabase();
        }
    }

    /**
     * Lets the host change the flag that saveChannelOrder and onSaveInstanceState read.
     */
    public void setOrderUpdated(boolean updated) {
        isOrderUpdated = updated;
    }

    @Override
    public void showUndo(final int position, String snackBarText) {
        Snackbar snackBar = Snackbar.make(this.getView(), snackBarText, Snackbar.LENGTH_LONG);
        snackBar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.markSelected(position);
            }
        });
        snackBar.setActionTextColor(Color.YELLOW);
        snackBar.show();
    }

    /**
     * number, popular, name and favorite each pick their comparator. channelOrder, or any other
     * string, sorts by humidity. Every branch marks the order as changed and refreshes the list.
     */
    public void setPrimarySorting(String sorting) {
        primarySorting = sorting;
        switch (sorting) {
            case "number":
                sortByNumber();
                break;
            case "popular":
                sortByPopularity();
                break;
            case "name":
                sortByName();
                break;
            case "favorite":
                sortByFavorite();
                break;
            case "channelOrder":
            default:
                sortByChannelOrder();
                break;
        }
        isOrderUpdated = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs onCreateView to have set recyclerView and rootView. The observer is bound to the
     * fragment's lifecycle, so it delivers only once the fragment is started.
     */
    public void setChannels(List channels) {
        this.channels = channels;
        // The first delivery builds the adapter and attaches the drag callback. Later deliveries
        // only swap items, so the existing helper stays attached.
        if (this.adapter == null) {
            this.adapter = new ReorderableAdapter(this.getContext(), R.layout.channel_reorder_item, this.channels, this, viewModel);
            this.recyclerView.setAdapter(this.adapter);
            ChannelTouchCallback channelCallback = new ChannelTouchCallback(this.adapter, true);
            this.touchHelper = new ItemTouchHelper(channelCallback);
            this.touchHelper.attachToRecyclerView(this.recyclerView);
        } else {
            this.adapter.setItems(channels);
        }

        this.adapter.notifyDataSetChanged();
        // The loader stays visible when the list is empty.
        if (this.channels.size() > 0)
            rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        viewModel.getChannelCount();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Restores the values written by onSaveInstanceState; on first creation the field defaults
        // stay.
        if (state != null) {
            isOrderUpdated = state.getBoolean("isUpdateOrder");
            primarySorting = state.getString("primaryColumn", "");
        }
        // Scoped to the activity, so fragments of the same activity share one instance and its
        // loaded data.
        viewModel = new ViewModelProvider(requireActivity()).get(ChannelSettingsViewModel.class);
        viewModel.getChannelSettings().observe(this, channelList -> onChannelsLoaded((List) channelList));
        viewModel.getChannelCount().observe(this, qty -> showChannelCount((Integer) qty));

        // prompt enabling notification
        SharedPreferences pref = requireContext().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        int counterUsage = pref.getInt("STARTUP_COUNT_APP_OPENS", 0);
        // The prompt appears only after more than three recorded app opens and on Android 8.0 or
        // later, where the per-app notification settings screen exists.
        if (counterUsage > 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ReminderScheduler scheduler = new ReminderScheduler(getContext());
                if (!scheduler.areNotificationsEnabled()) {

                    showNotificationPrompt("Notifications are not enabled for this app, REMINDER feature will NOT WORK until you enable it. Do you want to open Notification Settings and enable it now?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    // Targets this app's own package, so the settings screen opens
                                    // on its notification options.
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
                                    startActivity(intent);
                                }
                            });
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.channel_setting_layout, container, false);

        RelativeLayout relativeLayout = this.rootView.findViewById(R.id.rlSort);
        // rlSort moves inactive channels to the end, rlSettings opens the sort dialog, and
        // cbSelect asks for confirmation before changing every channel.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelSettingsFragment.this.sortByActive();
            }
        });
        RelativeLayout rl = rootView.findViewById(R.id.rlSettings);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        CheckBox checkBox = this.rootView.findViewById(R.id.cbSelect);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                confirmSelectAll(checkBox.isChecked(), checkBox);
            }
        });
        this.recyclerView = this.rootView.findViewById(R.id.rvChannels);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
        decoration.setDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.divider));
        recyclerView.addItemDecoration(decoration);
        // A view made again for a kept fragment takes the adapter and drag helper it had.
        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
            this.touchHelper.attachToRecyclerView(this.recyclerView);
            // The loader is hidden again only when the kept list has items.
            if (this.channels.size() > 0)
                rootView.findViewById(R.id.loader).setVisibility(View.GONE);
        }
        return rootView;
    }
}

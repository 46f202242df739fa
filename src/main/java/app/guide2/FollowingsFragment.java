/*
 * Shows the followed shows held by the activity-wide AiringViewModel in a vertical list that
 * supports dragging and swipe removal with undo. Each value the view model emits goes to
 * showItems, which builds the adapter, divider and drag helper on the first call and only swaps
 * items after that. Tapping a row hands the visible list to UKGuideActivity and opens it at that
 * row; an OK result makes the view model refresh, and the refreshed list comes back through the
 * same observer. Swiped-out rows stay in the adapter's removed list until scheduleAllReminders
 * deletes their reminders.
 */
package app.guide2;

import app.touch.ChannelTouchCallback;
import app.touch.DividerDecoration;
import app.touch.DragStartListener;

import app.episodes.GuideListAdapter;
import app.db.ReminderDao;
import app.model.ChannelItem;
import app.reminders.DateTimeUtils;
import app.reminders.ReminderScheduler;
import app.tvguide.viewmodel.AiringViewModel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.snackbar.Snackbar;
import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKGuideActivity;

import java.util.List;

public class FollowingsFragment extends Fragment implements DragStartListener {
    /**
     * Stays null until the first showItems call, so both showItems and onCreateView use it to tell
     * whether the list has been set up yet.
     */
    GuideListAdapter adapter;
    View rootView = null;
    private AiringViewModel viewModel;
    /**
     * Created together with the adapter in showItems, so onStartDrag and onCreateView can only use
     * it after a list has arrived.
     */
    private ItemTouchHelper itemTouchHelper;
    RecyclerView recyclerView;
    Snackbar snackbar;

    GuideListAdapter.OnItemClickListener adapterListener= new GuideListAdapter.OnItemClickListener(){

        @Override
        public void onClick2(ChannelItem mLineupItem, int position) {
            if(mLineupItem!=null) {
                // The list goes through a static field on UKGuideActivity rather than the intent,
                // so it must be set before the launch for the opened activity to find it.
                UKGuideActivity.followProgramsExtra = adapter.getVisibleItems();
                Intent intent = new Intent(getContext(), UKGuideActivity.class);
                intent.putExtra("GUIDE_REQUEST_TYPE", "SHOW");
                intent.putExtra("GUIDE_PAGER_TITLE_SOURCE", 2);
                intent.putExtra("GUIDE_ACTIVITY_TITLE", "Followings");
                // The navigation position comes from the tapped item's own getPosition, not from
                // the adapter position passed in.
                intent.putExtra("GUIDE_NAVIGATION_POSITION", mLineupItem.getPosition());
                activityLauncher.launch(intent);
            }
        }
    };
    /**
     * Registered in a field initializer because AndroidX only accepts result registrations made
     * before the fragment is created.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    // Only an OK result refreshes; a cancelled or other result leaves the list as
                    // it is.
                    if(result.getResultCode()== Activity.RESULT_OK){
                        result.getData();
                        viewModel.refreshAiring();
                    }
                }
            });

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    public boolean hasItems(){
        // True when the adapter's removed list has at least one entry, which is the same check
        // scheduleAllReminders makes before it touches the database.
        if(adapter.getRemovedItems().size()>0){
            return true;
        }else{
            return false;
        }
    }
    public void scheduleAllReminders(){
        // With nothing removed, no database is opened and no scheduler is created.
        if(adapter.getRemovedItems().size()>0){
            ReminderDao mReminderDao = new ReminderDao(getContext());
            mReminderDao.open();
            for(ChannelItem mItem: adapter.getRemovedItems()){
                // For each removed show, its reminders are cancelled using the current time in
                // seconds, and then its show reminder record is deleted, both keyed by series id
                // and channel id.
                mReminderDao.cancelRemindersForShow(mItem.getSeriesId(), mItem.getChannelId(), DateTimeUtils.nowSeconds());
                mReminderDao.deleteShowReminder(mItem.getSeriesId(), mItem.getChannelId());
            }
            mReminderDao.closeDatabase();
            // Runs after the database is closed, once for the whole batch rather than once per
            // show.
            new ReminderScheduler(getContext()).cleanOldReminders();
        }
    }
    /**
     * The first call builds the adapter, divider, drag helper and hides the progress bar; later
     * calls only swap the items. It relies on recyclerView and rootView already being set by onCreateView.
     * An empty list shows the nodata view.
     */
    public void showItems(List<ChannelItem> channelItems){
        if(adapter==null) {
            adapter=new GuideListAdapter(getContext(),channelItems,adapterListener,this);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerDecoration(recyclerView, adapter));
            ChannelTouchCallback callback = new ChannelTouchCallback(adapter,false);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }else{
            adapter.setItems(channelItems);
        }
        // Runs in both branches, so a new adapter and swapped items both redraw.
        adapter.notifyDataSetChanged();
        if(channelItems.size()==0){
            rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
        }
    }
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a row's drag starts; itemTouchHelper is only set after the
        // first showItems call.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void showUndo(final int position,String nameShow) {

        // The snackbar is indefinite, so it stays until UNDO is pressed or another snackbar
        // replaces it; pressing UNDO asks the adapter to put back the row at the captured
        // position.
        snackbar = Snackbar.make(getView(), nameShow, Snackbar.LENGTH_INDEFINITE)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.restoreItem(position);
                    }
                });
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so this fragment shares it with anything else
        // in the same activity that asks for it.
        viewModel=new androidx.lifecycle.ViewModelProvider(requireActivity()).get(AiringViewModel.class);
        // The observer follows the fragment's lifecycle rather than the view's, so showItems may
        // run whenever the fragment is started, and it relies on onCreateView having run first.
        viewModel.getAiring().observe(this, channelItems -> showItems(channelItems));

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_item_list, container, false);
        recyclerView = rootView.findViewById(R.id.gridRecylerView);
        // A new layout manager is set on every view creation because the inflated RecyclerView is
        // new each time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A view made again for a kept fragment takes the adapter, divider and drag helper it had.
        if(adapter!=null) {
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerDecoration(recyclerView, adapter));
            itemTouchHelper.attachToRecyclerView(recyclerView);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            rootView.findViewById(R.id.nodata).setVisibility(adapter.getItemCount()==0 ? View.VISIBLE : View.GONE);
        }
        return rootView;
    }
}

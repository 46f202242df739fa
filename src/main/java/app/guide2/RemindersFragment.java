/*
 * Shows programs from the activity-scoped SponsoredProgramViewModel in a RecyclerView with
 * dragging, an undo snackbar, pull to refresh, and a tap-through to UKGuideActivity. The first
 * list builds the adapter, divider and ItemTouchHelper; later lists only replace the adapter's
 * items. Items in the adapter's undo stack stay there until scheduleAll cancels their reminders
 * and deletes their stored rows. While that stack holds items, pull to refresh is refused.
 */
package app.guide2;

import app.db.ReminderDao;
import app.episodes.EpisodeListAdapter;
import app.model.ExtendedForecast;
import app.reminders.DateTimeUtils;
import app.reminders.ReminderScheduler;
import app.touch.ChannelTouchCallback;
import app.touch.DividerDecoration;
import app.touch.DragStartListener;
import app.tvguide.viewmodel.SponsoredProgramViewModel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.TVListingsApplication;
import com.norritia.uktvlistings.UKGuideActivity;

import java.util.List;
import java.util.Stack;

public class RemindersFragment extends Fragment
  implements DragStartListener
{
  RecyclerView recyclerView;
  EpisodeListAdapter adapter;
  View rootView = null;
  SponsoredProgramViewModel viewModel;
  Snackbar snackbar;
  private SwipeRefreshLayout swipeRefresh;
  private ItemTouchHelper itemTouchHelper;
  
  /**
   * Skips null items, "ads_small" rows and items with an empty region name. Otherwise it passes
   * the adapter's visible items to UKGuideActivity through a static field and opens the guide at
   * the item's day index.
   */
  EpisodeListAdapter.ItemClickListener itemListener = new EpisodeListAdapter.ItemClickListener()
  {
    public void onItemClick(ExtendedForecast item, int position) {
      if ((item != null) && (!"ads_small".equals(item.getRegionName()))) {
        String str = item.getRegionName();
        if (item.getTimestamp() <= 0L) {
          DateTimeUtils.nowSeconds();
        }
        
        if (!"".equals(str)) {
             // Set before startActivity, so the list is already in place when the new activity
             // reads it.
             UKGuideActivity.guideProgramsExtra = RemindersFragment.this.adapter.getVisibleItems();
        	 Intent i = new Intent(getActivity(), UKGuideActivity.class);
        	 i.putExtra("GUIDE_PAGER_TITLE_SOURCE", 2);
             i.putExtra("GUIDE_ACTIVITY_TITLE", "All Reminders");
             i.putExtra("GUIDE_NAVIGATION_POSITION", item.getDayIndex());
        	startActivity(i);
        }
      }
    }
  };
  
  /**
   * Every update scrolls to the view model's current index as well.
   */
  private void onRemindersChanged(List list) {
    updateList(list, viewModel.getCurrentIndex());
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  
  public boolean hasItems() {
    return (this.adapter != null) && (this.adapter.getUndoStack().size() > 0);
  }
  
  /**
   * Reads the adapter without a null check, so it must run only after the first list has built it.
   * Each stacked item has its reminder cancelled and its row deleted within one open database
   * session. Old reminders are cleaned once, at the end.
   */
  public void scheduleAll() {
    if (this.adapter.getUndoStack().size() > 0) {
      ReminderScheduler scheduler = new ReminderScheduler(getContext());
      ReminderDao reminderDao = new ReminderDao(getContext());
      reminderDao.open();
      for (ExtendedForecast forecast : (Stack<ExtendedForecast>) this.adapter.getUndoStack()) {
        ((ReminderScheduler)scheduler).cancelReminder(forecast.getForecastId());
        reminderDao.deleteReminderForListing(forecast.getForecastId());
      }
      reminderDao.closeDatabase();
      ((ReminderScheduler)scheduler).cleanOldReminders();
    }
  }
  
  /**
   * Setup happens only for the first list; later lists keep the same adapter, divider and touch
   * helper.
   */
  public void updateList(List list, int position) {
    if (this.adapter == null) {
      // Read once here, so a later change to the thumbnail setting does not reach this adapter.
      boolean showThumbnails = ((TVListingsApplication)getActivity().getApplication()).isThumbnailsEnabled();
      this.adapter = new EpisodeListAdapter(getActivity(), list, this.itemListener, this);
      this.adapter.setShowThumbnails(showThumbnails);
      this.recyclerView.setAdapter(this.adapter);
      this.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
      this.recyclerView.addItemDecoration(new DividerDecoration(this.recyclerView, this.adapter));
      ChannelTouchCallback touchCallback = new ChannelTouchCallback(this.adapter, false);
      this.itemTouchHelper = new ItemTouchHelper(touchCallback);
      this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }
    else {
      this.adapter.setItems(list);
    }
    this.adapter.notifyDataSetChanged();
    
    if (list.size() == 0) {
      this.rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    } else {
      this.rootView.findViewById(R.id.empty).setVisibility(View.GONE);
    }
    // Stops the spinner whether a pull or a view-model update led here.
    this.swipeRefresh.setRefreshing(false);
    // Only positive indices scroll; for example, index 5 brings row 5 into view, while 0 leaves
    // the scroll where it is.
    if (position > 0) {
      this.recyclerView.scrollToPosition(position);
    }
  }
  
  /**
   * Needs the touch helper made in updateList, so it must not run before the first list arrives.
   */
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    this.itemTouchHelper.startDrag(viewHolder);
  }
  
  /**
   * Each call replaces the stored snackbar; UNDO restores the item at the position captured when
   * the snackbar was shown.
   */
  public void showUndo(final int position, String message) {
    this.snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
    this.snackbar.setAction("UNDO", new View.OnClickListener()
    {
      public void onClick(View view) {
        adapter.restoreItem(position);
      }
    });
    this.snackbar.setActionTextColor(Color.YELLOW);
    this.snackbar.show();
  }
  
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    this.viewModel = ((SponsoredProgramViewModel)new androidx.lifecycle.ViewModelProvider(requireActivity()).get(SponsoredProgramViewModel.class));
    this.viewModel.getPrograms().observe(this, list -> onRemindersChanged((List) list));
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    this.rootView = inflater.inflate(R.layout.section_content_reminders, container, false);
    this.swipeRefresh = this.rootView.findViewById(R.id.swipeContainer);
    this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      public void onRefresh() {
        // With items in the undo stack, the refresh is refused and the spinner is stopped at once.
        // Otherwise the view model reloads, and updateList stops the spinner when the new list
        // arrives.
        if (!hasItems()) {
          viewModel.refresh();
        }
        else {
          swipeRefresh.setRefreshing(false);
        }
      }
    });
    this.recyclerView = this.rootView.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    this.recyclerView.setLayoutManager(layoutManager);
    // A view made again for a kept fragment takes the adapter, divider and touch helper it had.
    if (this.adapter != null) {
      this.recyclerView.setAdapter(this.adapter);
      this.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
      this.recyclerView.addItemDecoration(new DividerDecoration(this.recyclerView, this.adapter));
      this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
      // 0 is VISIBLE and 8 is GONE, the same rule updateList applies.
      this.rootView.findViewById(R.id.empty).setVisibility(this.adapter.getItemCount() == 0 ? 0 : 8);
    }
    return this.rootView;
  }
}

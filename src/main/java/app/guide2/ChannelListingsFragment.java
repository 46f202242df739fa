/*
 * Shows one station's programme listings for a single day in a ListView and lets the user set
 * reminders from a long-press menu. loadListings starts ListingsLoadTask, which works in the
 * background: it decides from stored timestamps whether to sync, reads the day's programmes, may
 * insert one "ads_small" placeholder and finds the programme on air now. The task's result goes to
 * populate, which rebuilds the guide items and the adapter. The task and the UI code share the
 * fields isUpdated, nowPlayingIndex and adSlotIndex, and the task also reads isResumed. Setting a
 * reminder first passes exact-alarm and notification permission checks, whose dialogs launch the
 * registered result launchers.
 */
package app.guide2;

import app.db.ProgramDao;
import app.db.ReminderStore;
import app.db.StationDao;
import app.episodes.ProgrammeAdapter;
import app.model.CityForecast;
import app.model.DailyForecast;
import app.model.ExtendedForecast;
import app.model.HourlyEntry;
import app.reminders.BackgroundTask;
import app.reminders.DateTimeUtils;
import app.reminders.ReminderScheduler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKChannelListingsActivity;
import com.norritia.uktvlistings.UKGuideActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelListingsFragment extends Fragment {
   	
   	private View rootView = null;
   	/**
   	 * Replaced by populate or by the saved-state copy. Its hourly list is what the adapter shows,
   	 * so positions from clicks and context menus index into it, placeholders included.
   	 */
   	private CityForecast channel = new CityForecast();
   	
   	private ListView listView;
   	private ProgrammeAdapter adapter;
   	/**
   	 * Saved scroll state from the bundle; populate applies it only when pendingRestore is set.
   	 */
   	private Parcelable listState;
   	
   	// Load & lifecycle state
   	private boolean isUpdated = false;
   	/**
   	 * Set when a restored bundle held no programmes, so the scroll state is applied after the
   	 * reload rather than at once.
   	 */
   	private boolean pendingRestore = false;
   	/**
   	 * True between onResume and onPause; reminders and placeholder insertion only go ahead while
   	 * it is set.
   	 */
   	private boolean isResumed = false;
   	/**
   	 * Set by the first populate; onResume only retries a load after that.
   	 */
   	private boolean dataLoaded = false;
   	
   	// Listing data & selection state
   	private List programmes = new ArrayList();
   	private String stationId = "";
   	private int activeDay = 0;
   	/**
   	 * Written by the load task with the index of the programme airing now (0 if none matches or
   	 * the task takes another path); populate scrolls to it on day 0.
   	 */
   	int nowPlayingIndex = 0;
   	/**
   	 * The row where today's placeholder goes: the on-air index plus up to 7, capped at the last
   	 * entry.
   	 */
   	int adSlotIndex = 0;
   	
   	private ActivityResultLauncher<String> notificationLauncher;
    ActivityResultLauncher<Intent> exactAlarmLauncher = registerForActivityResult(
    		new ActivityResultContracts.StartActivityForResult(), this::onAlarmPermissionResult);
    
    
    /**
     * Both launchers are registered while the fragment is being constructed, because the Activity
     * Result API requires registration before the fragment is created.
     */
    public ChannelListingsFragment() {
		notificationLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), 
			result -> onNotificationPermissionResult(result));
	}
	
    /**
     * Runs on return from the exact-alarm settings screen. It asks the scheduler again, and if
     * alarms are now allowed but notifications are not, it goes straight on to the notification
     * dialog.
     */
    private void onAlarmPermissionResult(ActivityResult result) {
		result.getResultCode();
		ReminderScheduler scheduler = new ReminderScheduler(requireContext());
    	if (scheduler.canScheduleExactAlarms()) {
			if (!scheduler.hasPostNotificationsPermission()) {
				showNotificationPermissionDialog();
			}
		} else {
			Toast.makeText(requireContext(), "Settings alarms permission denied!", Toast.LENGTH_LONG).show();
		}
	}
    
    private void onNotificationPermissionResult(Boolean isGranted) {
		if (isGranted) {
			Toast.makeText(requireContext(), "Notification permission granted!", Toast.LENGTH_SHORT).show();
		} else {
			
			Toast.makeText(requireContext(), "Notification permission denied!", Toast.LENGTH_LONG).show();
		}
	}
	
   	/**
   	 * Reached only from onContextItemSelected after the permission checks; info.position indexes
   	 * the channel's hourly list directly.
   	 */
   	private boolean setReminder(MenuItem item) {
   		// Returns false while paused, so the menu event is not consumed.
   		if (isResumed) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			HourlyEntry model = (HourlyEntry)channel.getHourlyForecasts().get(info.position);
			ExtendedForecast prog = new ExtendedForecast(model.getTimestamp(), model.getLabel(), model.getConditionCode(), model.getWindLabel(), 
				"", model.getSummary(), model.getDescription(), model.getMinTemp(), model.getMaxTemp(), model.getStartTime(), model.getEndTime(), 
				model.getIconUrl(), model.getHumidity(), model.getPrecipitationChance(), channel.getIcon(), channel.getTimeZone(), channel.getWindSpeed(), 
				channel.getCondition(), channel.getDetail(), 0L, "", "", 0, 0);
			long timeNow = DateTimeUtils.nowSeconds();
			// Refuses programmes that have started or start within the next minute. With a start
			// of 1000 s and now 941 s, 941 > 940, so the toast shows; true is still returned.
			if (timeNow > model.getStartTime() - 60L) {
				Toast.makeText(getContext(), "Error: This program has started!", Toast.LENGTH_LONG).show();
				return true;
			}
			ReminderScheduler scheduler = new ReminderScheduler(getContext());
			int itemId = item.getItemId();
			// Each menu id maps to a lead time in minutes; an unknown id goes to the superclass
			// and skips the success toast.
			if (itemId == R.id.on_time) {
				scheduler.setReminder(prog, 0);
			} else if (itemId == R.id.minute_5) {
				scheduler.setReminder(prog, 5);
			} else if (itemId == R.id.minute_10) {
				scheduler.setReminder(prog, 10);
			} else if (itemId == R.id.minute_15) {
				scheduler.setReminder(prog, 15);
			} else if (itemId == R.id.minute_30) {
				scheduler.setReminder(prog, 30);
			} else if (itemId == R.id.minute_60) {
				scheduler.setReminder(prog, 60);
			} else {
				return super.onContextItemSelected(item);
			}
			Toast.makeText(getContext(), "Reminder set successfully!", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
   	}
   	
   	/**
   	 * Shared by both permission dialogs; there is only a positive button, so dismissing the dialog
   	 * does nothing.
   	 */
   	private void showPermissionDialog(String title, String message, String action, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(requireContext())
           .setTitle(title)
           .setMessage(message)
           .setPositiveButton(action, listener)
           .create()
           .show();
	}
   	
   	public void showNotificationPermissionDialog() {
		showPermissionDialog("Notification Permissions", "You need to allow Notifications Permission to receive notifications!", 
			"OK", new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialogInterface, int i) {
            	// The answer comes back through onNotificationPermissionResult.
            	notificationLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
		});
	}
	
   	public void showAlarmPermissionDialog() {
		showPermissionDialog("Alarms Permissions Required", "You need to allow Setting Alarms and Reminders permission to use this feature!", 
			"Change Settings", new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system screen for this app's exact-alarm access; coming back from it
                // triggers onAlarmPermissionResult.
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
				intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
				exactAlarmLauncher.launch(intent);
            }
		});
	}
		
	/**
	 * Touches listView and rootView, so it must run on the UI thread after onCreateView.
	 */
	private void populate(CityForecast channel, Context context) {
		
		this.channel = channel;
		programmes.clear();
		List<HourlyEntry> models = this.channel.getHourlyForecasts();
		
		// Build guide items for all programmes, skipping advert placeholders.
		int position = 0;
		// position counts every entry and becomes the item's display order. counter counts only
		// non-placeholder entries and is stored on the entry as its index into programmes. For
		// labels [A, ads_small, B], B gets display order 2 and stored index 1, and the click
		// handler sends that stored index.
		int counter = 0;
		for (HourlyEntry program : models) {
			if (!"ads_small".equals(program.getLabel())) {
				DailyForecast co = new DailyForecast(program);
				co.setNightSummary(this.channel.getIcon());
				co.setPrecipitationChance(this.channel.getWindSpeed());
				co.setHeadline(this.channel.getCondition());
				co.setFooter(this.channel.getDetail());
				co.setDisplayOrder(position);
				programmes.add(co);
				program.setCloudCover(counter);
				counter++;
			}
			position++;
		}
		
		// The adapter is created once and then given the new list. It shows the full hourly list,
		// placeholders included, unlike programmes.
		if (adapter == null) {
			adapter = new ProgrammeAdapter(getActivity(), this.channel.getHourlyForecasts());
		} else {
			adapter.setItems(this.channel.getHourlyForecasts());
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
		// An empty day shows the empty layout, with texts taken from the host activity while one
		// is attached.
		if (this.channel.getHourlyForecasts().size() > 0) {
			rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
		} else {
			RelativeLayout layout = rootView.findViewById(R.id.empty_layout);
			UKChannelListingsActivity listingsActivity = ((UKChannelListingsActivity)getActivity());
			if (listingsActivity != null) {
				TextView titleText = layout.findViewById(R.id.empty_text);
				TextView detailText = layout.findViewById(R.id.result_text);
				titleText.setText(listingsActivity.getNoDataTitle());
				detailText.setText(listingsActivity.getNoDataDetails());
			}
			layout.setVisibility(View.VISIBLE);
		}
		
		// Restore previous list view state.
		if (pendingRestore && listState != null) {
			listView.onRestoreInstanceState(listState);
		}
		
		// Show current time on today's listings.
		if (activeDay == 0 && nowPlayingIndex > 0) {
			// This runs after any scroll restore, so on today's listings the programme on air
			// takes the place of the saved position.
			listView.setSelection(nowPlayingIndex);
		}
		
		dataLoaded = true;

	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		// Stops context menus and reminder handling while paused; onResume turns both back on.
		isResumed = false;
		unregisterForContextMenu(listView);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		registerForContextMenu(listView);
		// A load sets isUpdated true when it starts, and the background step sets it back to false
		// if a sync returns non-zero. Coming back to the screen therefore retries a failed sync.
		// Before the first populate the first load is still pending, so it is not started twice.
		if (!isUpdated && dataLoaded) {
			loadListings();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saving the channel lets a recreated view redraw from memory without reading the
		// database.
		savedInstanceState.putBoolean("isUpdated", isUpdated);
        savedInstanceState.putString("stationId", stationId);
		savedInstanceState.putInt("day", activeDay);
        savedInstanceState.putParcelable("listViewState", listView.onSaveInstanceState());
        savedInstanceState.putSerializable("channel", channel);
	}
		
    
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Restore saved state.
        if (savedInstanceState != null) {
        	isUpdated = savedInstanceState.getBoolean("isUpdated");
			stationId = savedInstanceState.getString("stationId");
			activeDay = savedInstanceState.getInt("day");
			listState = savedInstanceState.getParcelable("listViewState");
			channel = (CityForecast)savedInstanceState.getSerializable("channel");
			
			// With saved programmes the list is rebuilt at once and no load runs. Since
			// pendingRestore stays false, the saved scroll state is not applied on this path.
			if (channel.getHourlyForecasts().size() > 0) {
				// Reload visible day if we have data.
				populate(channel, getContext());
				return;
			} else {
				// Otherwise, reload from DB first.
				pendingRestore = true;
			}
        }
        
        // Reached on first creation and when the saved channel had no programmes.
        loadListings();

    } 
    
    /**
     * Needs fragment arguments. It overwrites stationId and activeDay from them even after a
     * restore, then passes both to the task as strings, which the task parses back.
     */
    public void loadListings() {
    	// Get state from fragment arguments.
    	BaseBundle arguments = getArguments();
        stationId = arguments.getString("channelId", "");
        activeDay = arguments.getInt("activeDay", 0);
        
        // Reload programme listings.
        Map<String, String> params = new HashMap<String,String>();
        params.put("activeDay", String.valueOf(activeDay));
        params.put("channelId", stationId);
        // The single map is wrapped in an array; loadGuide reads only the first element.
        new ListingsLoadTask().execute(new Map[]{params});
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_weather_days1, container, false);  
        
        listView = rootView.findViewById(R.id.listview_fragment_daily);
        // Registered here and again in each onResume, since onPause unregisters it.
        registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            	// position comes straight from the list, so it indexes the hourly list the adapter
            	// shows, placeholders included.
            	HourlyEntry model = (HourlyEntry)channel.getHourlyForecasts().get(position);
            	// Placeholder rows and entries with an empty label open nothing.
            	if (!model.getLabel().equalsIgnoreCase("ads_small")) {
					String channelName = model.getLabel();
					long itemDate = model.getStartTime();
					if (itemDate <= 0) {
						itemDate = DateTimeUtils.nowSeconds();
					}
					if (!"".equals(channelName)) {
						Intent chooserIntent;
						// The whole programmes list goes to the guide through a static field
						// rather than the intent. The entry's stored index, set in populate, picks
						// the item to open.
						UKGuideActivity.guideProgramsExtra = programmes;
						chooserIntent =  new Intent(getActivity(),
							UKGuideActivity.class);
						chooserIntent.putExtra("GUIDE_PAGER_TITLE_SOURCE", 1);
						chooserIntent.putExtra("GUIDE_ACTIVITY_TITLE", channel.getIcon());
						chooserIntent.putExtra("GUIDE_NAVIGATION_POSITION", model.getCloudCover());
						startActivity(chooserIntent);
					}
				}
			}
		});
        
        return rootView;
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.pop_up_menu_program,
			menu);
		// The menu is inflated on each long press; its item ids are the ones setReminder maps to
		// minutes.
		menu.setHeaderTitle("Set Reminder");
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * With exact alarms allowed, the reminder is set when notifications are granted or the OS is
	 * below Android 13; otherwise the notification dialog is shown. Without exact alarms, the
	 * settings dialog appears only on Android 13 and later, and older versions just return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ReminderScheduler scheduler = new ReminderScheduler(requireContext());
		if (scheduler.canScheduleExactAlarms()) {
			if (scheduler.hasPostNotificationsPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				setReminder(item);
			} else {
				showNotificationPermissionDialog();
			}
			// setReminder's return value is dropped, and the superclass result is returned
			// instead.
			return super.onContextItemSelected(item);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			showAlarmPermissionDialog();
		}
		return false;
	}
    
    /**
     * doInBackground runs loadGuide off the UI thread, and onPostExecute passes its result to
     * applyResult, which hands the task's own channel to populate. Its activeDay and channel
     * fields hide the fragment's fields of the same names.
     */
    private class ListingsLoadTask extends BackgroundTask {
		
		CityForecast channel = new CityForecast();
		
		Integer activeDay = 0;
		
		@Override
		public Object doInBackground(Object[] params) {
			return loadGuide((Map[]) params);
		}
		
		@Override
		public void onPostExecute(Object result) {
			applyResult((Integer) result);
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Marked updated before loading so onResume won't start a second load; loadGuide
			// clears it again if a sync fails.
			isUpdated = true;
		}
		
		public Integer loadGuide(Map<String,String>... params) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			if (params.length > 0) {
				
				// Current day to show.
				Map<String,String> currentParams = params[0];
				try { 
					// A missing or non-numeric day falls back to 0.
					activeDay = Integer.parseInt(currentParams.get("activeDay"));
				} catch (Exception ex) {
					activeDay = 0;
				}
				
				// Channel ID field.
				String xmlFileName = "";
				try { 
					// A missing channel id becomes the empty string.
					xmlFileName = (String)currentParams.get("channelId");
					if (xmlFileName == null) {
						xmlFileName = "";
					}
				} catch (Exception ex) {
				}
				
				// Set start time.
				long startTime = DateTimeUtils.timeOnDaySeconds(activeDay, 0, 0);
				// Set finishing time.
				long endTime = DateTimeUtils.timeOnDaySeconds(activeDay, 23, 59);
				
				// Nothing loads once the fragment is detached; the task's channel then stays
				// empty.
				if (getActivity() != null) {
					StationDao guideReader = new StationDao(getActivity(), true);
					guideReader.openDatabase();
					long timeNow = DateTimeUtils.nowSeconds();
					// Seconds since this channel's stored listings were last modified.
					long downloadDue = (timeNow - guideReader.getVersionLastModify(xmlFileName));
					// Get last / next programmes at end of day.
					long previousEndTime = DateTimeUtils.endOfDaySeconds(activeDay);
					long[][] lastNextProgrammes = guideReader.getAdjacentPrograms(xmlFileName, previousEndTime);
					long[] lastProgramme = lastNextProgrammes[0];
					// Stored listings reach the end of the day with no long gap and were modified within 12 hours.
					if ((lastProgramme[1] >= endTime - 60L && lastProgramme[0] - lastNextProgrammes[1][1] <= 900L
						|| activeDay >= 6) && downloadDue <= 43200L) {
						// With fresh data, any sync already running for this channel is waited on,
						// and only a non-zero result from it marks the load as not updated.
						BackgroundTask runningSync = ReminderStore.getRunningInstance(getActivity(), xmlFileName);
						if (runningSync != null && (Integer)runningSync.awaitResult() != 0) {
							isUpdated = false;
						} else {
							isUpdated = true;
						}
					} else {
						// Stale or incomplete data triggers a blocking seven-day sync starting at
						// 00:00 of day 0. A non-zero result leaves isUpdated false, so onResume
						// retries.
						Map<String, String> newParams = new HashMap<String,String>();
						newParams.put("numberNextDays", String.valueOf(7));
						newParams.put("currentRequestedTime", String.valueOf(DateTimeUtils.timeOnDaySeconds(0, 0, 0)));
						if (ReminderStore.executeSync(getActivity(),
							xmlFileName, newParams) != 0) {
							isUpdated = false;
						} else {
							isUpdated = true;
						}
					}
					
					// Get channel details.
					channel = guideReader.getChannel(xmlFileName);
					// Get programmes for day
					ProgramDao programDao = new ProgramDao(getActivity());
					programDao.open();
					// Reads the programmes from 00:00 to 23:59 of the requested day, keyed by the
					// channel's city name.
					List gridData = programDao.getProgramsInRange(channel.getCityName(), startTime, endTime);
					int count = 0;
					UKChannelListingsActivity guideActivity;
										
					programDao.closeHelper();
					
					// Insert a small advert placeholder into the listings.
					guideActivity = ((UKChannelListingsActivity)getActivity());
					// At most one placeholder goes in while the activity's isAdInserted flag is
					// clear, and only while resumed. Later days with more than 6 entries get it at
					// index 7, or appended when there are exactly 7. Today with 5 or 6 entries
					// gets it appended. Later days with 6 or fewer get none.
					if (guideActivity != null) {
						if (activeDay == 0 && gridData.size() > 6) {		
							long currentEndTime = DateTimeUtils.nowSeconds();
							nowPlayingIndex = 0;
							adSlotIndex = 0;
							// Finds the first programme whose start and end bracket now; if none
							// does, nowPlayingIndex stays 0.
							for (Iterator gridItr = gridData.iterator(); gridItr.hasNext();) {
								HourlyEntry ep = (HourlyEntry)gridItr.next();								
								if (ep.getEndTime() >= currentEndTime && ep.getStartTime() <= currentEndTime) {
									nowPlayingIndex = count;
									break;
								}
								count++;
							}
							if (!guideActivity.isAdInserted() && isResumed) {
								// With 20 entries and on-air index 3, the difference is 16 and the
								// slot is 10, which is over 7, so it goes in at 10. With 9 entries
								// and index 5, the difference is 3 and the slot is 8, which goes
								// in before the last row. With index 0 the slot is 7, so the lower
								// branch inserts at 7.
								int listDifference = gridData.size() - nowPlayingIndex - 1;
								adSlotIndex = (listDifference < 8) ? nowPlayingIndex + listDifference :
									nowPlayingIndex + 7;
								if (gridData.size() > adSlotIndex && !guideActivity.isAdInserted()) {
									// Insert a dummy guide entry at the specified location.
									HourlyEntry dummyEntry = new HourlyEntry();
									dummyEntry.setLabel("ads_small");
									if (adSlotIndex > 7) {
										gridData.add(adSlotIndex, 
											dummyEntry);
										guideActivity.setAdInserted(true);
									} else					
									if (gridData.size() > 6) {
										if (gridData.size() > 7) {
											gridData.add(7,
												dummyEntry);
										} else {
											gridData.add(dummyEntry);
										}
										guideActivity.setAdInserted(true);
									}
								}
							}							
						} else if (gridData.size() > 6 && activeDay > 0 && !guideActivity.isAdInserted() 
							&& isResumed) {
							// Insert a dummy guide entry at the specified location.
							HourlyEntry dummyEntry = new HourlyEntry();
							dummyEntry.setLabel("ads_small");
							if (gridData.size() > 7) {
								gridData.add(7,
									dummyEntry);
							} else {
								gridData.add(dummyEntry);
							}						
							guideActivity.setAdInserted(true);										
						} else {
							if (activeDay == 0 && gridData.size() > 4 && !guideActivity.isAdInserted() && isResumed) {
								// Append an advert to today's shorter listings.
								HourlyEntry dummyEntry = new HourlyEntry();
								dummyEntry.setLabel("ads_small");
								gridData.add(dummyEntry);
								guideActivity.setAdInserted(true);
							}
						}
					}
					// The list, with any placeholder, becomes the channel's hourly list, which
					// populate reads.
					channel.setHourlyForecasts(gridData);
					guideReader.closeDatabase();
				}	
			}
			// The result is always null; applyResult does not use it.
			return null;
		}
		
		public void applyResult(Integer r) {
			// Skipped once the fragment has lost its activity, so populate does not touch a
			// detached view.
			if (getActivity() != null) {
				populate(channel, getActivity());
			}
		}	
	}
}

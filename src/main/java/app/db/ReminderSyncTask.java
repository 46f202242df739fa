/*
 * Background job that keeps automatic show reminders in step with the server. getInstance() and
 * startSync() refuse to start a second run while one is executing. A run does the following: it
 * drops expired reminders and cancels those of manual series; it collects automatic series not
 * refreshed for a day and posts them to the reminder endpoint; it parses the JSON reply into
 * AlertGroup lists of HourlyEntry listings; and it replaces each returned series' alarms through
 * ReminderScheduler. The database is released during the HTTP request and taken again afterwards.
 * The running and finished flags, set in onPreExecute and onFinished, are the only state shared
 * between runs.
 */
package app.db;

import app.model.AlertGroup;
import app.model.ChannelItem;
import app.model.HourlyEntry;

import app.reminders.BackgroundTask;
import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;
import app.reminders.ReminderScheduler;

import app.config.ApiEndpoints;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReminderSyncTask extends BackgroundTask {

	private Context context;
	/**
	 * Shared by getInstance() calls. It is replaced once the previous run has finished.
	 */
	private static ReminderSyncTask instance;
	/**
	 * running is true from onPreExecute() until onFinished(). finished becomes true only in
	 * onFinished(). An instance that has been created but not executed therefore has both flags
	 * false.
	 */
	private boolean running = false;
	private boolean finished = false;
	
	/**
	 * Three cases. If a run is executing, null is returned. An instance created but not yet
	 * executed is reused. When there is no instance, or the last one has finished, a new one is
	 * made.
	 */
	public static ReminderSyncTask getInstance(Context context) {
		if (instance != null) {
			if (instance.running) {
				return null;
			} else if (!instance.finished) {
				return instance;
			}
		}
		instance = new ReminderSyncTask(context);
		return instance;
	}
	
	/**
	 * A null from getInstance() means a sync is already running, so this call is skipped rather
	 * than queued.
	 */
	public static void startSync(Context context, Map arguments) {
		BackgroundTask task = ReminderSyncTask.getInstance(context);
		if (task != null) {
			task.execute(new Map[]{arguments});
		}
	}
	
	public ReminderSyncTask(Context context) {
		this.context = context;
	}
	
	@Override
	public Object doInBackground(Object[] params) {
		return this.syncReminders((Map[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		// result is always null, because syncReminders() returns null. onFinished() then clears
		// running, which lets the next getInstance() build a fresh task.
		this.onFinished((Void) result);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		this.running = true;
		this.finished = false;
	}

	/**
	 * Reads its settings from the database, not from its arguments.
	 */
	public Void syncReminders(Map... arguments) {
		
		
		// Taken once, before any network wait. It serves as the cutoff for cancelling manual
		// reminders and as the reference for the one-day staleness test.
		long now = DateTimeUtils.nowSeconds();

		// prepare the resources we need
		StationDao stationDao = new StationDao(context, true);
		ReminderDao reminderDao = new ReminderDao(context);
		reminderDao.open();
		// Runs before anything else, so alarms cancelled later are looked up only among reminders
		// whose program started within the last day or is still ahead.
		reminderDao.deleteExpiredReminders();
		
		// get a list of all show reminders marked as auto
		List<ChannelItem> showReminders = reminderDao.getAutoSetShowRemindersWithChannel();
		
		// delete reminders for all manually set shows
		List manualReminders = reminderDao.getManualShowReminders();
		// The cutoff now means alarms are cancelled only for listings starting after now.
		// deleteRemindersForSeries() then removes every stored row of that series and channel
		// regardless of start time.
		Iterator i = manualReminders.iterator();
		while (i.hasNext()) {
			ChannelItem showReminder = (ChannelItem) i.next();
			reminderDao.cancelRemindersForShow(showReminder.getSeriesId(), showReminder.getChannelId(), now);
		}
		// Released before the HTTP request. Both DAOs are reopened only if a response stream
		// arrives.
		reminderDao.closeDatabase();

		// find the show reminders which haven't been update in the last 24 hours
		// there is no need to do the following if there are no show reminders...
		Map seriesUpdate = new HashMap();
		for (ChannelItem showReminder : showReminders) {		
			// A series is stale when more than 86400 s have passed since lastUpdated. With now
			// 200000 and lastUpdated 100000 the gap is 100000, so it is sent. A setting change
			// writes 0, which always qualifies. Keys are prefixed per series id, so the same
			// series on two channels leaves only the channel put last.
			if (now - showReminder.getLastUpdated() > 86400L) {
				seriesUpdate.put("SH" + showReminder.getSeriesId(), showReminder.getSeriesId());
				seriesUpdate.put("CH" + showReminder.getSeriesId(), showReminder.getChannelId());
			}
		}

		List<AlertGroup> alertGroups = new ArrayList<AlertGroup>();
		
		// schedule reminders for shows
		ReminderScheduler scheduler = new ReminderScheduler(this.context);
		
		// only do the online work if there are shows to actually update
		if (seriesUpdate.size() > 0) {
			// send them off to the server get some alerts
			seriesUpdate.put("token", DateTimeUtils.rsaEncrypt("API_SECRET_PLACEHOLDER-" + Long.toString(now), context));

			HttpHelper httpHelper = new HttpHelper();
			// A null stream leads to the logging branch at the end. The database is not reopened
			// and no reminders change.
			InputStream is = httpHelper.openStream(ApiEndpoints.REMINDERS_URL, 2, seriesUpdate);
			
			if (is != null) {
				JsonFactory jsonFactory = new JsonFactory();
				
				JsonParser jp;
				int jsonError = 0;
				try {
					jp = jsonFactory.createParser(is);
					// jsonError 2 marks a reply that is not a JSON object or breaks off; it stops
					// the last-update preference from being written below.
					if (jp.nextToken() != JsonToken.START_OBJECT) {
						Log.e("ServiceHandler", "Server error");
						jsonError = 2;
					}
					else {
						// Walks the top-level fields. Only success and reminders are acted on.
						while (jp.nextToken() != JsonToken.END_OBJECT) {
							String fieldName = jp.getCurrentName();						

							if ("success".equals(fieldName)) {
								jp.nextToken();
								boolean success = jp.getBooleanValue();
								
								// Returns before cleanOldReminders, closing the parser but without
								// reopening the database.
								if (!success) {
									jp.close();
									return null;
								}
							} 

							if ("reminders".equals(fieldName)) {
								
								jp.nextToken();  // move to array
					  
								// Each array element is one series and channel group. seriesId and
								// channelId restart as empty strings for every group.
								while (jp.nextToken() != JsonToken.END_ARRAY) {
									
									List<HourlyEntry> listings = new ArrayList<HourlyEntry>();
									String seriesId = "";
									String channelId = "";
									
									while (jp.nextToken() != JsonToken.END_OBJECT) {
										
										String field = jp.getCurrentName();
										
										if ("seriesId".equals(field)) {
											jp.nextToken();
											// A JSON null keeps the current value, so an explicit
											// null does not clear an id already read.
											if (jp.currentToken() == JsonToken.VALUE_NULL){}
											else if (jp.getText() != null) {
												seriesId = jp.getText();
											} else {
												seriesId = "";
											}
										} else if ("channelId".equals(field)) {
											jp.nextToken();
											if (jp.currentToken() == JsonToken.VALUE_NULL){}
											else if (jp.getText() != null) {
												channelId = jp.getText();
											} else {
												channelId = "";
											}
										} else if ("listings".equals(field)) {
											jp.nextToken();  // move to array
                          
											while (jp.nextToken() != JsonToken.END_ARRAY) {
												String programId = "";
												String title = "";
												String description = "";
												String category = "";
												long listingsId = 0L;
												long startTime = 0L;
												long endTime = 0L;
												int isLive = 0;
												int isNew = 0;
												int season = 0;
												int episode = 0;
												
												// Fields missing from a listing keep their defaults:
												// empty strings and 0 for the numbers. A listing may
												// also carry seriesId or channelId, which overwrite
												// the group's ids, and the group is built with
												// whatever values are current when it closes.
												while (jp.nextToken() != JsonToken.END_OBJECT) {
													String listingField = jp.getCurrentName();
													if ("programId".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else if (jp.getText() != null) {
															programId = jp.getText();
														} else {
															programId = "";
														}															
														
													} else if ("seriesId".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else if (jp.getText() != null) {
															seriesId = jp.getText();
														} else {
															seriesId = "";
														}	
														
													} else if ("title".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else if (jp.getText() != null) {
															title = jp.getText();
														} else {
															title = "";
														}	
														
													} else if ("isNew".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															isNew = jp.getIntValue();
														}	
														
													} else if ("isLive".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															isLive = jp.getIntValue();
														}	
													
													} else if ("season".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															season = jp.getIntValue();
														}	
														
													} else if ("episode".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															episode = jp.getIntValue();
														}	
														
													} else if ("description".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else if (jp.getText() != null) {
															description = jp.getText();
														} else {
															description = "";
														}	
													
													} else if ("startTime".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															startTime = jp.getLongValue();
														}	
														
													} else if ("endTime".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															endTime = jp.getLongValue();
														}	
														
													} else if ("category".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else if (jp.getText() != null) {
															category = jp.getText();
														} else {
															category = "";
														}	
														
													} else if ("channelId".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else if (jp.getText() != null) {
															channelId = jp.getText();
														} else {
															channelId = "";
														}															
														
													} else if ("listingsId".equals(listingField)) {
														jp.nextToken();
														if (jp.currentToken() == JsonToken.VALUE_NULL){}
														else {
															listingsId = jp.getLongValue();
														}	
													}
																
												} // for object
												
												HourlyEntry program = new HourlyEntry(listingsId, programId, seriesId, title, 
														description, category, isLive, isNew, startTime, endTime, channelId, season, episode);
												
												listings.add(program);
												
											} // for listings
										}  
									}
									
									// A group is kept even when its listings array is empty. The
									// scheduling loop below skips such groups.
									AlertGroup alertGroup = new AlertGroup(channelId, seriesId, listings);
									alertGroups.add(alertGroup);
									
								} // for reminders
							}
						} // end while
					}				

					jp.close();
					
				} catch (Exception e) {			
					e.printStackTrace();
					// A failed parse still leaves in alertGroups the groups completed before the
					// error, and they are scheduled below. Only the last-update preference is
					// withheld.
					jsonError = 2;
				} 
				
				stationDao.openDatabase();
				reminderDao.open();
				
				try {
					// updated 'lastUpdated' for shows
					long currentTime = DateTimeUtils.nowSeconds();
					for (AlertGroup alertGroup : alertGroups) {
						// cancel reminders for each show - we know there has been episodes loaded at this point
						List alarms = alertGroup.getAlerts();
						// Existing alarms are replaced only when the server sent at least one
						// listing. A series with an empty group keeps its old alarms and its stale
						// lastUpdated, so it is requested again on the next run.
						if (alarms.size() > 0) {
							reminderDao.cancelRemindersForShow(alertGroup.getCode(), alertGroup.getName(), currentTime);
							ChannelItem item = null;
							// Finds the automatic setting whose series and channel match the
							// group, ignoring case. If none matches, for example because the
							// series was switched to manual, its alarms are still cancelled but
							// nothing is rescheduled.
							for (ChannelItem obj : showReminders) {
								if (obj.getSeriesId().equalsIgnoreCase(alertGroup.getCode()) && obj.getChannelId().equalsIgnoreCase(alertGroup.getName())) {
									item = obj;
									break;
								}
							}
							if (item != null) {
								// schedule the alarms for the show
								i = alarms.iterator();
								while (i.hasNext()) {
									HourlyEntry listing = (HourlyEntry) i.next();
									// Schedules only if the alarm time, start minus the lead time,
									// is more than 60 s ahead. With start 10000 and lead 600 the
									// alarm is at 9400: currentTime 9300 passes (9400 > 9360),
									// while 9350 does not (9400 > 9410 fails).
									if ((listing.getStartTime() - item.getShowReminderBefore()) > currentTime + 60L) {
										if (item.getOnlyNewEpisode() == 1) {
											// set the reminder for new episodes only
											if (listing.getMaxTemp() == 1) {
												scheduler.scheduleProgramAlarm(item, listing, reminderDao, false);
											}
										} else {
											scheduler.scheduleProgramAlarm(item, listing, reminderDao, false);
										}									
									}								
								}
								// Written after scheduling, so the series is skipped by the
								// staleness test for the next 24 hours.
								reminderDao.updateLastUpdated(item.getSeriesId(), item.getChannelId(), currentTime);
							}
						}
					} // end for
	
					// The timestamp is stored only after a reply that parsed as a complete object.
					if (jsonError == 0) {
						SharedPreferences prefs = context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
					  
						editor.putLong("UTILS_LAST_UPDATE_REMINDER", DateTimeUtils.nowSeconds());
						editor.apply();
					}
				} catch (Exception e) {
					e.printStackTrace();				
				} finally {
					// Runs whether scheduling succeeded or threw, so both databases taken at the
					// reopen are always released.
					stationDao.closeDatabase();
					reminderDao.closeDatabase();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
				// The network check only chooses the log message. No retry is made.
				if (!HttpHelper.isNetworkAvailable(context)) {
					Log.e("ServiceHandler", "Network error");
				} else {
					Log.e("ServiceHandler", "Server error");
				}
			}
		}		
		// Runs after a finished sync, when nothing was stale, and after a failed request. It does
		// not run when the server reports success false.
		scheduler.cleanOldReminders();
		return null;
	}
	
	public void onFinished(Void result) {
		this.running = false;
		this.finished = true;
	}
	
}

/*
 * Shows the detail page for one programme airing inside a pager of such pages. readArguments
 * starts GuideLoadTask, which sends the programme, series, channel and start time with a
 * time-based token and streams the JSON reply into show, episode, mainListing and relatedListings.
 * applyResult then sets loaded or the error texts and calls bindProgramData, which turns those
 * objects into display strings, fills the views cached by onCreateView and wires the reminder and
 * follow controls. Setting a reminder passes exact-alarm and notification permission checks on
 * Android 13 and later before a context menu of lead times appears; following stores a show
 * reminder row whose settings the follow panel edits through ReminderDao. Parsed data is saved in
 * onSaveInstanceState and bound again in onViewCreated, onResume repeats the request when the last
 * attempt ended without data, and only the page whose position equals the activity's title source
 * sets the toolbar title and header image during binding.
 */
package app.guide2;

import app.db.ReminderDao;
import app.db.ReminderSyncTask;
import app.db.StationDao;

import app.model.CityForecast;
import app.model.ChannelItem;
import app.model.ExtendedForecast;
import app.model.FeedEntry;
import app.model.ShowInfo;
import app.model.Station;

import app.config.ApiEndpoints;
import app.reminders.BackgroundTask;
import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;
import app.reminders.ReminderScheduler;
import app.ui.ColorSpan;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.TVListingsApplication;
import com.norritia.uktvlistings.UKGuideActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields declared after GuideLoadTask are shared state: the task writes the parsed objects and
 * error texts, bindProgramData derives display strings and flags from them, and the reminder,
 * follow, image and lifecycle methods read and update those flags.
 */
public class GuideFragment extends Fragment
{
	/**
	 * Fetches one programme's detail on a background thread and fills the fragment's show,
	 * episode, mainListing, relatedListings and displayImage fields. The outcome is reported in
	 * errorCode: 0 when parsing ran, 1 with no network, 2 when the server gave no stream, a body
	 * that is not a JSON object, a broken body or a failure other than code 403, 3 when the body
	 * reports code 403.
	 */
	private class GuideLoadTask extends BackgroundTask
	{
		private String url = ApiEndpoints.GUIDE_URL;
		/**
		 * Starts at 0 and is changed only on a failure path of fetchProgram; applyResult reads it
		 * to choose between binding data and showing the error box.
		 */
		private int errorCode = 0;
		/**
		 * Copies of the request arguments. Inside the mainListings and episode parsing blocks,
		 * locals with the same names shadow these, so values parsed from the reply never overwrite
		 * what was sent.
		 */
		private String programId = "";
		private String seriesId = "";
		private String channelId = "";
		private String requestStartTime = "";
		// Taken while the page is attached, so the fetch still has a context if it is left.
		private final Context appContext = requireContext().getApplicationContext();
		@Override
		public Object doInBackground(Object[] parameters)
		{
			// The arguments arrive as an Object array and are copied into a String[]. loadProgram
			// always supplies four strings in the order program, series, channel, start time.
			return fetchProgram(java.util.Arrays.copyOf(parameters, parameters.length, String[].class));
		}
		/**
		 * fetchProgram returns null on every path, so the Void cast only passes that null on to
		 * applyResult.
		 */
		@Override
		public void onPostExecute(Object param)
		{
			applyResult((Void)param);
		}
		/**
		 * Needs at least four strings in the order program, series, channel, start time, and
		 * returns null on every path; results reach the fragment only through its fields and
		 * errorCode. The reply is read with a streaming parser one token at a time, so each branch
		 * below must advance the parser exactly onto the value it reads.
		 */
		public Void fetchProgram(String... params)
		{
			// With no arguments nothing is requested and errorCode stays 0, so applyResult treats
			// the run as a success with whatever the fields already hold.
			if(params.length > 0)
			{
				programId = params[0];
				seriesId = params[1];
				channelId = params[2];
				requestStartTime = params[3];

				// The token input is a fixed prefix, a dash and the current time in seconds, for
				// example prefix-12345, so every request carries a fresh token; rsaEncrypt is
				// given appContext rather than the fragment.
				String rsaRaw = "YOUR_API_SECRET-"+Long.toString(DateTimeUtils.nowSeconds());
				String rsaStr = DateTimeUtils.rsaEncrypt(rsaRaw, appContext);
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("programId", programId);
				// seriesId is sent only when it is neither null nor empty; programId, channelId,
				// requestStartTime and token are sent every time, even when empty.
				if(seriesId != null && !"".equals(seriesId))
					params2.put("seriesId", seriesId);
				params2.put("channelId", channelId);
				params2.put("requestStartTime", requestStartTime);
				params2.put("token", rsaStr);
				HttpHelper sh = new HttpHelper();
				// A null stream means no reply body; the outer else branch then picks code 1 or 2
				// from network availability.
				InputStream stream = sh.openStream(url, 2, params2);
				if (stream != null) {
					try {
						JsonParser jpar = new JsonFactory().createParser(stream);
						JsonToken nextToken = null;

						// The reply must begin with a JSON object; anything else sets code 2 and
						// fills no field, though the parser is still closed below.
						if (jpar.nextToken() != JsonToken.START_OBJECT) {
							Log.e("ServiceHandler", "Server error");
							errorCode = 2;
						} else {
							// Walks the top-level fields until the object closes. On a FIELD_NAME
							// token getCurrentName gives that name; the recognised keys are
							// success, listing, program and displayImage, and other keys are
							// stepped over one token at a time, which suits scalar values.
							while (jpar.nextToken() != JsonToken.END_OBJECT) {
								String fieldname = jpar.getCurrentName();
								// A true success flag is consumed and parsing continues with the
								// next top-level field.
								if ("success".equals(fieldname)) {
									nextToken = jpar.nextToken();
									// On a false success flag, only the top-level tokens after it
									// are scanned for "code". A code placed before "success" is
									// not seen, and any code other than 403, or none, gives 2.
									if (!jpar.getBooleanValue()) {
										errorCode = 2;
										while (jpar.nextToken() != JsonToken.END_OBJECT) {
											fieldname = jpar.getCurrentName();
											if ("code".equals(fieldname)) {
												jpar.nextToken();
												if (jpar.getIntValue() == 403) {
													errorCode = 3;
												}
												break;
											}
										}
										// Returning here skips the success log; show, episode,
										// mainListing and displayImage keep whatever values they
										// had before this request.
										jpar.close();
										return null;
									}
								} else if ("listing".equals(fieldname)) {
									// Iterates the fields inside listing; the END_OBJECT of
									// listing ends this loop, after which the top-level loop
									// resumes.
									while (jpar.nextToken() != JsonToken.END_OBJECT) {
										fieldname = jpar.getCurrentName();
										if ("mainListings".equals(fieldname)) {
											nextToken = jpar.nextToken();
											// A null mainListings leaves mainListing unchanged,
											// which is null on a first load, and bindProgramData
											// then has no listing to show.
											if(nextToken != JsonToken.VALUE_NULL)
											{
												// Missing fields and JSON nulls keep these defaults:
												// empty strings and zero numbers.
												String channelId = "";
												String programId = "";
												String seriesId = "";
												String title = "";
												String description = "";
												String category = "";
												int isLive = 0;
												int isNew = 0;
												int season = 0;
												int episode = 0;
												long listingsId = 0;
												long startTime = 0;
												long endTime = 0;
												while (jpar.nextToken() != JsonToken.END_OBJECT)
												{
													fieldname = jpar.getCurrentName();
													if ("programId".equals(fieldname)) {
														jpar.nextToken();
														// Every field branch follows this pattern: advance
														// to the value, and keep the default when the value
														// is a JSON null.
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															programId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("seriesId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															seriesId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("title".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															title = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("isNew".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															isNew = jpar.getIntValue();
														}
													} else if ("isLive".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															isLive = jpar.getIntValue();
														}
													} else if ("season".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															season = jpar.getIntValue();
														}
													} else if ("episode".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															episode = jpar.getIntValue();
														}
													} else if ("description".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															description = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("startTime".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															startTime = jpar.getLongValue();
														}
													} else if ("endTime".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															endTime = jpar.getLongValue();
														}
													} else if ("category".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															category = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("channelId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															channelId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("listingsId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															listingsId = jpar.getLongValue();
														}
													}
												}
												// The listing is built with empty trailing values;
												// the setters below then fill location, description,
												// precipitation chance and both labels from the
												// local channel record.
												mainListing = new FeedEntry(listingsId, programId, seriesId, title, description, category, isLive, isNew, startTime, endTime, channelId,
														season, episode, "", "", 0.0, "", "");
												// Looks up the parsed channelId in the local station
												// database, opened and closed around this one read;
												// c is used without a null check, so getChannel must
												// return a record for that id.
												StationDao ds = new StationDao(appContext, true);
												ds.openDatabase();
												CityForecast c = ds.getChannel(channelId);
												ds.closeDatabase();
												mainListing.setLocation(c.getIcon());
												mainListing.setDescription(c.getTimeZone());
												mainListing.setPrecipitationChance(c.getWindSpeed());
												mainListing.setShortLabel(c.getCondition());
												mainListing.setLongLabel(c.getDetail());
											}
										} else if ("relatedListings".equals(fieldname)) {
											// The first nextToken lands on START_ARRAY; each pass
											// of the outer loop then starts on an element's
											// START_OBJECT, and the inner loop reads its fields
											// until that element closes.
											jpar.nextToken();
											while (jpar.nextToken() != JsonToken.END_ARRAY) {
												String channelId = "";
												long listingsId = 0;
												long startTime = 0;
												long endTime = 0;
												int isLive = 0;
												int isNew = 0;
												while (jpar.nextToken() != JsonToken.END_OBJECT) {
													fieldname = jpar.getCurrentName();
													if ("startTime".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															startTime = jpar.getLongValue();
														}
													} else if ("endTime".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															endTime = jpar.getLongValue();
														}
													} else if ("isNew".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															isNew = jpar.getIntValue();
														}
													} else if ("isLive".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															isLive = jpar.getIntValue();
														}
													} else if ("channelId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															channelId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("listingsId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															listingsId = jpar.getLongValue();
														}
													}
												}
												// Related airings keep only listing id, channel,
												// times and the live and new flags. They are
												// appended to the fragment's list, so a repeated
												// request on the same fragment adds entries rather
												// than replacing them.
												relatedListings.add(new FeedEntry(listingsId, channelId, startTime, endTime, isLive, isNew));
											}
										}
									}
								} else if ("program".equals(fieldname)) {
									// Iterates the fields inside program: a show object and an
									// episode object, either of which may be null.
									while (jpar.nextToken() != JsonToken.END_OBJECT) {
										fieldname = jpar.getCurrentName();
										if ("show".equals(fieldname)) {
											nextToken = jpar.nextToken();
											if (nextToken != JsonToken.VALUE_NULL) {
												// Defaults for a show object; fields absent from the
												// reply stay empty or zero, and genres stays an
												// empty list.
												List<String> genres = new ArrayList<String>();
												String seriesId = "";
												String title = "";
												String description = "";
												String imdb = "";
												String premiere = "";
												String time = "";
												String category = "";
												String imgDir = "";
												String imgName = "";
												long seriesAutoId = 0;
												int releaseYear = 0;
												int followable = 0;
												while (jpar.nextToken() != JsonToken.END_OBJECT)
												{
													fieldname = jpar.getCurrentName();
													if ("seriesId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															seriesId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("stitle".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															title = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("sfollowable".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															followable = jpar.getIntValue();
														}
													} else if ("releaseYear".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															releaseYear = jpar.getIntValue();
														}
													} else if ("sdescription".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															description = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("spremiere".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															premiere = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("stype".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															time = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("category".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															category = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("imdb".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															imdb = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("seriesAutoId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															seriesAutoId = jpar.getLongValue();
														}
													} else if ("imgDir".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															imgDir = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("imgName".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															imgName = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("genres".equals(fieldname)) {
														// Moves onto the genres array's START_ARRAY, then
														// adds the text of each non-null element until
														// END_ARRAY, so genres is expected to hold an array
														// here.
														jpar.nextToken();
														while (jpar.nextToken() != JsonToken.END_ARRAY)
														{
															if(jpar.currentToken() != JsonToken.VALUE_NULL)
															{
																genres.add(jpar.getText());
															}
														}
													}
												}
												// Replaces any show from an earlier request; a null
												// show in the reply leaves the previous one in
												// place.
												show = new ShowInfo(seriesAutoId, seriesId, title, description, releaseYear, followable, premiere, imdb, time, category, imgDir, imgName, genres);
											}
										} else if ("episode".equals(fieldname)) {
											nextToken = jpar.nextToken();
											if (nextToken != JsonToken.VALUE_NULL) {
												String seriesId = "";
												String programId = "";
												String title = "";
												String description = "";
												long programAutoId = 0;
												int season = 0;
												int episode = 0;
												while (jpar.nextToken() != JsonToken.END_OBJECT)
												{
													fieldname = jpar.getCurrentName();
													if ("programId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															programId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													}if ("seriesId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															seriesId = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("episodeTitle".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															title = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("description".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															description = (jpar.getText() != null) ? jpar.getText() : "";
														}
													} else if ("season".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															season = jpar.getIntValue();
														}
													} else if ("episode".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															episode = jpar.getIntValue();
														}
													} else if ("leautoId".equals(fieldname)) {
														jpar.nextToken();
														if (jpar.currentToken() != JsonToken.VALUE_NULL) {
															programAutoId = jpar.getLongValue();
														}
													}
												}
												// GuideFragment.this is required here because the
												// local int named episode hides the fragment's
												// episode field inside this block.
												GuideFragment.this.episode = new Station(programAutoId, seriesId, programId, title, description, season, episode);
											}
										}
									}
								} else if ("displayImage".equals(fieldname)) {
									jpar.nextToken();
									if (jpar.currentToken() != JsonToken.VALUE_NULL) {
										// A non-null displayImage replaces the default, and a
										// value whose text is null becomes yes. applyResult
										// compares it to yes, ignoring case, to switch thumbnails
										// on the application object.
										displayImage = (jpar.getText() != null) ? jpar.getText() : "yes";
									}
								}
							}
						}
						// Reached after a complete parse and also after the non-object case, which
						// has already set code 2.
						jpar.close();
						Log.v("Guide", "Program loaded");
					} catch (IOException e) {
						// A broken response shows the error box, like a missing stream.
						e.printStackTrace();
						errorCode = HttpHelper.isNetworkAvailable(appContext) ? 2 : 1;
					}
				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
					if (stream == null)
					{
						if (HttpHelper.isNetworkAvailable(getActivity())) {
							Log.e("ServiceHandler", "Server error");
							errorCode = 2;
						} else {
							Log.e("ServiceHandler", "Network error");
							errorCode = 1;
						}
					}
				}
			}
			return null;
		}
		/**
		 * Clears programLoading before anything else, so a state save from here on records the
		 * real loaded value. Without an attached activity nothing else happens: loaded keeps its
		 * previous value and no view is touched.
		 */
		public void applyResult(Void param)
		{
			programLoading = false;
			if(getActivity() != null)
			{
				// Each failure code sets loaded to false and picks a title and a detail string for
				// the error box that bindProgramData shows.
				if (errorCode == 1)
				{
					loaded = false;
					noDataTitle = getActivity().getResources().getString(R.string.no_network_connection_text);
					noDataDetails = getActivity().getResources().getString(R.string.no_network_connection);
				} else if (errorCode == 2) {
					loaded = false;
					noDataTitle = getActivity().getResources().getString(R.string.no_server_response_text);
					noDataDetails = getActivity().getResources().getString(R.string.no_server_response);
				} else if (errorCode == 3) {
					loaded = false;
					noDataTitle = getActivity().getResources().getString(R.string.unauthorized_token_text);
					noDataDetails = getActivity().getResources().getString(R.string.unauthorized_token);
				} else {
					// Success means the reply was parsed, not that it held a listing;
					// bindProgramData fills only the parts whose objects are present. The no-data
					// strings set below are what onSaveInstanceState stores for this page.
					loaded = true;
					((TVListingsApplication) getActivity().getApplication()).setThumbnailsEnabled("yes".equalsIgnoreCase(displayImage));
					noDataTitle = getActivity().getResources().getString(R.string.text_not_available);
					noDataDetails = getActivity().getResources().getString(R.string.no_programs_now);
				}
				// Binding writes to the views cached by onCreateView, so the view must already
				// exist when the result arrives.
				bindProgramData();
			}
		}
	}
	/**
	 * Accepted values of the GUIDE_TIME_FORMAT argument; each selects one pair of FeedEntry
	 * getters for the time range in the header and the toolbar. Any other value matches no case:
	 * the header keeps its previous text before the weekday is appended, and the toolbar shows
	 * only the weekday part.
	 */
	private static final String TIME_FORMAT_6_HOURS = "6";
	private static final String TIME_FORMAT_12_HOURS = "12";
	private static final String TIME_FORMAT_24_HOURS = "24";
	/**
	 * Parsed reply data, written by GuideLoadTask and saved and restored through the instance
	 * state; null until a reply supplies them.
	 */
	ShowInfo show = null;
	Station episode = null;
	FeedEntry mainListing = null;
	/**
	 * Related airings from the reply; fetchProgram appends to this list, and it is carried through
	 * the saved state.
	 */
	List relatedListings = new ArrayList();
	/**
	 * Reply flag for thumbnails; yes unless the reply says otherwise.
	 */
	String displayImage = "yes";
	/**
	 * readArguments sets this to true before each request and applyResult sets it from errorCode;
	 * when false, bindProgramData shows the error box instead of data and onResume asks again.
	 */
	boolean loaded = false;
	// True while a request runs, from loadProgram until its result comes back.
	boolean programLoading = false;
	/**
	 * Inflated on the first onCreateView and returned again on later calls, so the cached view
	 * fields and listeners outlive a view recreation.
	 */
	private View rootView;
	/**
	 * Position of this page in the pager; when it equals the activity's title source, this page
	 * sets the toolbar title and header image.
	 */
	int pagerPosition = 0;
	String timeFormat = TIME_FORMAT_12_HOURS;
	private AdView adView;
	/**
	 * Read from GUIDE_PAGER_HAS_ADS; when true, a banner is placed under long descriptions.
	 */
	boolean hasAds = false;

	/**
	 * Bell drawables, loaded and sized once in bindProgramData.
	 */
	private Drawable bellIcon;
	private Drawable bellOffIcon;

	/**
	 * View fields bound once in onCreateView. descriptionText is the show_start view, and
	 * durationText receives the channel name.
	 */
	TextView titleText;
	TextView networkText;
	TextView descriptionText;
	LinearLayout infoContainer; 

	TextView detailsText;
	TextView startTimeText;
	TextView endTimeText;
	TextView durationText;

	LinearLayout reminderView;
	ImageView reminderIcon;
	TextView reminderLabel;
	LinearLayout genresContainer;
	TextView genresText;

	private Button followButton;
	private Button unfollowButton;
	private View followPanel;
	private View loadingView;
	private EditText leadTimeEdit;
	private CheckBox reminderCheck;
	private CheckBox repeatCheck;

	/**
	 * Whether a reminder row exists for reminderListing; read from the database on each bind and
	 * changed by the context menu and the delete dialog.
	 */
	boolean isReminder = false;
	/**
	 * Built from mainListing on each bind that has a listing and stays null otherwise, which
	 * onContextItemSelected checks.
	 */
	ExtendedForecast reminderListing;
	/**
	 * Set at the end of every bindProgramData run. Before the first bind the follow panel changes
	 * instantly rather than animating, and once it is set onViewCreated skips a second
	 * readArguments.
	 */
	boolean dataShown = false;
	/**
	 * True between onResume and onPause; context-menu picks are ignored while it is false.
	 */
	boolean resumed = false;
	/**
	 * isFollowing and followable are recomputed from the database and the show on each bind.
	 * followChanged is set by any edit in the follow panel and makes onDestroy force a reminder
	 * sync.
	 */
	boolean isFollowing = false;
	boolean followable = false;
	boolean followChanged = false;

	/**
	 * Mutable copy of the loaded header bitmap, handed to the activity again by onResume when this
	 * page becomes current.
	 */
	Drawable posterDrawable = null;

	/**
	 * needsImageLoad marks a page whose image was deferred because it was not the title source;
	 * imageLoading stops a second Glide request while one is pending.
	 */
	boolean needsImageLoad = false;
	boolean imageLoading = false;

	/**
	 * Error-box texts set by applyResult and saved with the instance state.
	 */
	String noDataTitle = "";
	String noDataDetails = "";
	/**
	 * Display strings derived by bindProgramData. A branch that does not set one leaves its
	 * previous value, which starts empty.
	 */
	String imageUrl = "";
	String airStatus = "";
	String startTime = "";
	String endTime = "";
	String channelName = "";
	String showTitle = "";
	String seasonEpisode = "";
	String networkName = "";
	String episodeSubtitle = "";
	String premiereText = "";
	String genreLine = "";
	String episodeTitle = "";
	String episodeDescription = "";
	String headerText = "";
	/**
	 * Genre names of the current show; empty until a show with genres is bound.
	 */
	List genres = new ArrayList();
	/**
	 * The four launchers are registered as field initialisers, so registration happens while the
	 * fragment is constructed and before it is created, as the result API requires. The reminder
	 * and follow flows each have an alarm-settings launcher and a notification-permission
	 * launcher, and each result callback resumes its own flow.
	 */
	ActivityResultLauncher<Intent> exactAlarmLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		result -> onReminderAlarmResult(result)
	);

	private ActivityResultLauncher<String> reminderNotificationLauncher = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(),
		isGranted -> onReminderNotificationResult(isGranted)
	);
	ActivityResultLauncher<Intent> followAlarmLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		result -> onFollowAlarmResult(result)
	);

	private ActivityResultLauncher<String> followNotificationLauncher = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(),
		isGranted -> onFollowNotificationResult(isGranted)
	);
	/**
	 * Marks a request as running, then starts a separate GuideLoadTask; the start time is passed
	 * as a decimal string because the task takes only strings. Each call creates its own task, and
	 * every task writes to the same fragment fields.
	 */
	private void loadProgram(String programId, String seriesId, String channelId, long requestStartTime)
	{
		//Creating new parse JSON Task
		programLoading = true;
		new GuideLoadTask().execute(programId, seriesId, channelId, String.valueOf(requestStartTime));
	}
	
	/**
	 * Inserts a follow row for the current show, then forces a reminder sync and redraws the
	 * follow panel; show and mainListing must be non-null. The channel key stored is
	 * mainListing.getCategory(), the same key used to look up and delete the follow.
	 */
	private void followShow()
	{
		ContentValues cv = new ContentValues();
		cv.put("channelId", mainListing.getCategory());
		cv.put("seriesId", show.getSeriesId());
		cv.put("stitle", show.getTitle());
		cv.put("sdescription", show.getDescription());
		cv.put("showImgDir", show.getImgDir());
		cv.put("showImgName", show.getImgName());
		cv.put("spremiere", show.getPremiere());
		cv.put("releaseYear", show.getReleaseYear());
		cv.put("stype", show.getType());
		cv.put("category", show.getCategory());
		// Defaults for a new follow: automatic reminders on, all episodes rather than only new
		// ones, and watched episodes included.
		cv.put("autoSetReminder", 1);
		cv.put("onlyNewEpisode", 0);
		cv.put("includeWatchedEpisode", 1);
		// Lead time is stored in seconds: 15 minutes gives 900, which the follow panel shows as
		// 15.
		cv.put("showReminderBefore", 15 * 60);

		ReminderDao rs = new ReminderDao(requireContext());
		rs.open();
		rs.insertShowReminder(cv);
		rs.closeDatabase();
		Toast.makeText(requireActivity(), "Follow " + show.getTitle() + " successfully!", Toast.LENGTH_LONG).show();
		// Set before updateFollowButton so that it takes the following branch and reads back the
		// row just inserted.
		isFollowing = true;
		// Forces ReminderSyncTask to run now rather than after its one-day interval.
		refreshReminders();
		updateFollowButton(show, mainListing);
	}
	
	private void refreshReminders()
	{
		SharedPreferences utilsPref = requireContext().getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = utilsPref.edit();
		// Reset the last update time so that the reminder sync runs now
		prefEditor.putLong("UTILS_LAST_UPDATE_REMINDER", 0);
		prefEditor.apply();
		try {
			// apply updates the in-memory preferences at once, so this reads back 0; now minus 0
			// exceeds 86400 seconds (one day) for any current clock, so startSync is called.
			long lastUpdateReminder = utilsPref.getLong("UTILS_LAST_UPDATE_REMINDER", 0);
			if(DateTimeUtils.nowSeconds() - lastUpdateReminder > 86400)
			{
				ReminderSyncTask.startSync(getContext(), null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a medium-rectangle banner and requests an ad once per fragment; later binds reuse
	 * the same view.
	 */
	private void ensureAdView()
	{
		if(adView == null)
		{
			adView = new AdView(requireContext());
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			adView.setAdUnitId("ca-app-pub-0000000000000000~0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Runs when the exact-alarm settings screen returns. Whatever the result code, permission is
	 * re-checked through canScheduleExactAlarms; the flow then continues to the notification step
	 * or the lead-time menu, or ends with a toast.
	 */
	private void onReminderAlarmResult(ActivityResult result)
	{
		result.getResultCode();
		ReminderScheduler scheduler = new ReminderScheduler(requireContext());
		if(scheduler.canScheduleExactAlarms())
		{
			if(!scheduler.hasPostNotificationsPermission())
			{
				requestReminderNotificationPermission();
			}
			else
			{
				requireActivity().openContextMenu(reminderView);
			}
		}
		else
		{
			Toast.makeText(requireContext(), "Settings alarms permission denied!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Result of the reminder flow's notification request; on a grant the lead-time context menu
	 * opens on reminderView.
	 */
	private void onReminderNotificationResult(Boolean isGranted)
	{
		if (isGranted)
		{
			requireActivity().openContextMenu(reminderView);
		}
		else
		{
			Toast.makeText(requireContext(), "Notification permission denied!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Follow counterpart of onReminderAlarmResult: the same re-check, ending in followShow instead
	 * of the menu.
	 */
	private void onFollowAlarmResult(ActivityResult result)
	{
		result.getResultCode();
		ReminderScheduler scheduler = new ReminderScheduler(requireContext());
		if(scheduler.canScheduleExactAlarms())
		{
			if(!scheduler.hasPostNotificationsPermission())
			{
				requestFollowNotificationPermission();
			}
			else
			{
				followShow();
			}
		}
		else
		{
			Toast.makeText(requireContext(), "Settings alarms permission denied!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Follow counterpart of onReminderNotificationResult; a grant completes the follow.
	 */
	private void onFollowNotificationResult(Boolean isGranted)
	{
		if (isGranted)
		{
			followShow();
		}
		else
		{
			Toast.makeText(requireContext(), "Notification permission denied!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads this page's arguments, which must be present, and starts the request. Missing values
	 * default to position 0, the 12-hour format, empty ids, the current time in seconds and no
	 * ads. loaded is set to true first, so only applyResult can turn it false.
	 */
	private void readArguments()
	{
		loaded = true;
		Bundle bundle = getArguments();
		pagerPosition = bundle.getInt("GUIDE_PAGER_POSITION", 0);
		timeFormat    = bundle.getString("GUIDE_TIME_FORMAT", TIME_FORMAT_12_HOURS);
		String programId = bundle.getString("GUIDE_PROGRAM_ID", "");
		String seriesId = bundle.getString("GUIDE_SERIES_ID", "");
		String channelId = bundle.getString("GUIDE_CHANNEL_ID", "");
		long requestStartTime = bundle.getLong("GUIDE_REQUEST_START_TIME", DateTimeUtils.nowSeconds());
		hasAds = bundle.getBoolean("GUIDE_PAGER_HAS_ADS");
		loadProgram(programId, seriesId, channelId, requestStartTime);
	}

	/**
	 * On Android 13 (API 33) and later the chain is exact-alarm permission, then notification
	 * permission, then the lead-time menu; a missing permission opens an explanation dialog whose
	 * result callback resumes the chain. Earlier versions open the menu directly. openContextMenu
	 * needs reminderView registered, which bindProgramData does.
	 */
	private void setReminder()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			ReminderScheduler scheduler = new ReminderScheduler(getContext());
			if(scheduler.canScheduleExactAlarms())
			{
				if(!scheduler.hasPostNotificationsPermission())
				{
					requestReminderNotificationPermission();
				}
				else
				{
					requireActivity().openContextMenu(reminderView);
				}
			}
			else
			{
				showReminderAlarmPermissionDialog();
			}
		}
		else
		{
			requireActivity().openContextMenu(reminderView);
		}
	}
	/**
	 * Same permission chain as setReminder, ending in followShow; below API 33 the show is
	 * followed at once.
	 */
	private void followWithPermissions()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			ReminderScheduler scheduler = new ReminderScheduler(getContext());
			if(scheduler.canScheduleExactAlarms())
			{
				if(!scheduler.hasPostNotificationsPermission())
				{
					requestFollowNotificationPermission();
				}
				else
				{
					followShow();
				}
			}
			else
			{
				showFollowAlarmPermissionDialog();
			}
		}
		else
		{
			followShow();
		}
	}

	/**
	 * Shared by the four permission prompts. The dialog has only a positive button, so dismissing
	 * it ends the flow without a toast.
	 */
	private void showPermissionDialog(String title, String message, String confirmLabel, DialogInterface.OnClickListener onConfirm)
	{
		new androidx.appcompat.app.AlertDialog.Builder(requireContext())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(confirmLabel, onConfirm)
			.create()
			.show();
	}

	/**
	 * Turns the parsed objects into display strings, then writes them to the cached views; with
	 * loaded false it only fills and shows the error box. Data binding has three cases: show and
	 * listing, listing only, or no listing, in which case the strings keep their previous values.
	 * Both paths hide the progress bar and set dataShown.
	 */
	private void bindProgramData()
	{
		if(loaded)
		{
			if(show != null && mainListing != null)
			{
				// A getRank() of 1 gives NEW; any other value, including the default 0, gives
				// REPEAT.
				if(mainListing.getRank() == 1)
				{
					airStatus = "NEW";
				}
				else
				{
					airStatus = "REPEAT";
				}
				// Date, clock and channel appear only when the start time is positive and
				// getLocation, set from the channel record during parsing, is non-empty; otherwise
				// all three are cleared.
				if(mainListing.getStartTime() > 0 && !"".equals(mainListing.getLocation()))
				{
					startTime = mainListing.getDateLabel();
					endTime = mainListing.getStartClock();
					channelName = mainListing.getLocation();
				}
				else
				{
					startTime = "";
					endTime = "";
					channelName = "";
				}
				// Example: with the 24-hour format the text is the two 24-hour getters joined by a
				// dash, followed by a bar and the upper-cased weekday name.
				switch (timeFormat)
				{
					case TIME_FORMAT_6_HOURS:
						headerText = mainListing.getStartAmPm() + " - " + mainListing.getEndAmPm();
						break;
					case TIME_FORMAT_12_HOURS:
						headerText = mainListing.getStartClock() + " - " + mainListing.getEndClock();
						break;
					case TIME_FORMAT_24_HOURS:
						headerText = mainListing.getStartTime24() + " - " + mainListing.getEndTime24();
						break;
				}
				headerText += " | " + mainListing.getWeekdayName().toUpperCase();
				// imageUrl is set only when the show names an image; otherwise it keeps its
				// previous value, initially empty, and no image is loaded.
				if(!"".equals(show.getImgName()))
				{
					imageUrl = ApiEndpoints.IMAGE_BASE_URL+show.getImgDir()+"/"+show.getImgName();
				}
				if(!"".equals(show.getTitle()))
				{
					showTitle = show.getTitle();
				}
				else
				{
					showTitle = "";
				}
				// genres becomes the show's list; the listing-only branch leaves genres as it was.
				genres = show.getGenres();
				if(episode != null)
				{
					// Example: getRank 2 and getPriority 5 give Season 2, Episode 5; getPriority 0
					// gives Season 2; getRank 0 gives no text.
					if(episode.getPriority() > 0 && episode.getRank() > 0)
						seasonEpisode = "Season "+episode.getRank()+", Episode "+episode.getPriority()+"";
					else if(episode.getRank() > 0)
						seasonEpisode = "Season "+episode.getRank()+"";
					else
						seasonEpisode = "";
					episodeSubtitle = "";
					// Uses the episode's getCountry when it is non-empty, else the listing's
					// getSource.
					networkName = !"".equals(episode.getCountry())?episode.getCountry():mainListing.getSource();
					if(!"".equals(show.getPremiere()))
					{
						premiereText = show.getPremiere();
					}
					else
					{
						premiereText = "";
					}
					genreLine = "";
					if(!"".equals(episode.getRegion()))
					{
						episodeTitle = episode.getRegion();
					}
					else
					{
						episodeTitle = "";
					}
					// Description fallback order: the show's description, then the listing's
					// caption, then empty.
					if(!"".equals(show.getDescription()))
					{
						episodeDescription = show.getDescription();
					}
					else if(!"".equals(mainListing.getCaption()))
					{
						episodeDescription = mainListing.getCaption();
					}
					else
					{
						episodeDescription = "";
					}
				}
				else
				{
					seasonEpisode = "";
					episodeSubtitle = "";
					networkName = mainListing.getSource();
					premiereText = "";
					genreLine = "";
					episodeTitle = "";
					if(!"".equals(show.getDescription()))
					{
						episodeDescription = show.getDescription();
					}
					else if(!"".equals(mainListing.getCaption()))
					{
						episodeDescription = mainListing.getCaption();
					}
					else
					{
						episodeDescription = "";
					}
				}
			}
			else if(mainListing != null)
			{
				if(mainListing.getRank() == 1)
				{
					airStatus = "NEW";
				}
				else
				{
					airStatus = "REPEAT";
				}
				if(mainListing.getStartTime() > 0 && !"".equals(mainListing.getLocation()))
				{
					startTime = mainListing.getDateLabel();
					endTime = mainListing.getStartClock();
					channelName = mainListing.getLocation();
				}
				else
				{
					startTime = "";
					endTime = "";
					channelName = "";
				}
				switch (timeFormat)
				{
					case TIME_FORMAT_6_HOURS:
						headerText = mainListing.getStartAmPm() + " - " + mainListing.getEndAmPm();
						break;
					case TIME_FORMAT_12_HOURS:
						headerText = mainListing.getStartClock() + " - " + mainListing.getEndClock();
						break;
					case TIME_FORMAT_24_HOURS:
						headerText = mainListing.getStartTime24() + " - " + mainListing.getEndTime24();
						break;
				}
				headerText += " | " + mainListing.getWeekdayName().toUpperCase();
				if(!"".equals(mainListing.getSource()))
				{
					showTitle = mainListing.getSource();
				}
				else
				{
					showTitle = "";
				}
				seasonEpisode = "";
				episodeSubtitle = "";
				networkName = mainListing.getSource();
				if(!"".equals(mainListing.getCaption()))
				{
					episodeTitle = mainListing.getCaption();
				}
				else
				{
					episodeTitle = "";
				}
				premiereText = "";
				genreLine = "";
			}
			// Builds reminderListing on every bind that has a listing. With no show, category and
			// image are empty, and with no episode, season and episode are 0. Its id is then used
			// to look up an existing reminder.
			if(mainListing != null)
			{
				String category = "";
				String imgDir = "";
				String imgName = "";
				if(show != null)
				{
					category = show.getCategory();
					imgDir = show.getImgDir();
					imgName = show.getImgName();
				}
				String episodeTitle = "";
				int season = 0;
				// These locals hide the episode field, so the field is reached through
				// this.episode below.
				int episode = 0;
				if(this.episode != null)
				{
					season = this.episode.getRank();
					episode = this.episode.getPriority();
					episodeTitle = this.episode.getCountry();
				}
				reminderListing = new ExtendedForecast(mainListing.getEntryId(), mainListing.getHeadline(),
					mainListing.getCaption(), mainListing.getSource(), episodeTitle, mainListing.getTitle(),
						category, mainListing.getScore(), mainListing.getRank(), mainListing.getStartTime(),
						mainListing.getEndTime(), mainListing.getCategory(), season, episode, mainListing.getLocation(), mainListing.getDescription(),
						mainListing.getPrecipitationChance(), mainListing.getShortLabel(), mainListing.getLongLabel(), 0, imgDir, imgName, 0, 0);
				// A database failure is logged and leaves any flag not yet reassigned at its
				// previous value; binding continues.
				try
				{
					ReminderDao rs = new ReminderDao(getActivity());
					rs.open();
					isReminder = rs.hasReminder(reminderListing.getForecastId());
					if (show != null)
					{
						isFollowing = rs.hasShowReminder(show.getSeriesId(), mainListing.getCategory());
						// Only a followable value of exactly 1 shows the follow controls.
						followable = show.getFollowable() == 1;
					} else {
						isFollowing = false;
						followable = false;
					}
					rs.closeDatabase();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Registers reminderView so that openContextMenu in the reminder flow can show the
				// lead-time menu.
				registerForContextMenu(reminderView);
				updateReminderButton();
				// A non-followable show, or no show, hides both the follow panel and its progress
				// view.
				if(followable)
					updateFollowButton(show, mainListing);
				else
				{
					followPanel.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				}
			}
			// Done once per fragment. Thirty percent of the title's line height, truncated, is
			// taken off and the rest becomes the icon height, with the width scaled by the aspect
			// ratio. Example: a line height of 40 gives 12 and 28, so a 48 by 48 icon is bounded
			// to 28 by 28.
			if(bellIcon == null || bellOffIcon == null)
			{
				bellIcon = ContextCompat.getDrawable(requireContext(), R.drawable.bell_on_icon);
				bellOffIcon = ContextCompat.getDrawable(requireContext(), R.drawable.bell_icon);
				double textSize = (int)(titleText.getLineHeight()*0.3);
				double drawableSize = titleText.getLineHeight() - textSize;
				bellIcon.setBounds(0, 0, (int)(drawableSize / bellIcon.getIntrinsicHeight() * bellIcon.getIntrinsicWidth()), (int)drawableSize);
				bellOffIcon.setBounds(0, 0, (int)(drawableSize / bellOffIcon.getIntrinsicHeight() * bellOffIcon.getIntrinsicWidth()), (int)drawableSize);
			}
			// The hosting activity must be a UKGuideActivity. Only the page whose position equals
			// its title source updates the toolbar and may load its image now; other pages set
			// needsImageLoad so that onResume loads the image when they become current.
			int guideNavigationTitleSource = ((UKGuideActivity)requireActivity()).getGuideNavigationTitleSource();
			if(pagerPosition == guideNavigationTitleSource)
			{
				updateActivityTitle((UKGuideActivity) requireActivity());
				needsImageLoad = false;
			}
			else
			{
				needsImageLoad = true;
			}
			// An image request starts only for the title-source page with a URL and no load in
			// flight; otherwise the title-source page calls the activity's loadHeaderImage.
			if(!"".equals(imageUrl) && !needsImageLoad && !imageLoading)
			{
				loadImage();
			}
			else if(pagerPosition == guideNavigationTitleSource)
				((UKGuideActivity)requireActivity()).loadHeaderImage();

			// Views hidden in this method are not made visible again by later binds.
			if(!"".equals(headerText))
			{
				detailsText.setText(headerText);
			}
			else
			{
				detailsText.setVisibility(View.GONE);
			}
			// The status line is hidden only when season text, premiere and air status are all
			// empty, as on a first bind with no listing.
			if("".equals(seasonEpisode) && "".equals(premiereText) && "".equals(airStatus))
			{
				titleText.setVisibility(View.GONE);
			}
			else
			{
				// Season text is preferred, and the premiere text is used only when there is none;
				// both are upper-cased.
				String titleString = seasonEpisode.toUpperCase();
				if("".equals(titleString))
					titleString = premiereText.toUpperCase();
				if(!"".equals(airStatus))
				{
					ColorSpan airStatusColorSpan;
					if (airStatus.contains("LIVE"))
					{
						airStatusColorSpan = new ColorSpan(ContextCompat.getColor(requireContext(), R.color.guidepagericontext), ContextCompat.getColor(requireContext(), R.color.guidepagerbacktext));
					}
					else if (airStatus.contains("NEW"))
					{
						airStatusColorSpan = new ColorSpan(ContextCompat.getColor(requireContext(), R.color.guidepagernewtext), ContextCompat.getColor(requireContext(), R.color.guidepagerbacktext));
					}
					else
					{
						airStatusColorSpan = new ColorSpan(ContextCompat.getColor(requireContext(), R.color.guidepagertext), ContextCompat.getColor(requireContext(), R.color.guidepagerrepeat));
					}
					// The span starts one character into the two-space gap and runs to the end.
					// Example: SEASON 2 has 8 characters, the full text (SEASON 2, two spaces, NEW
					// and a space) has 14, and the span covers indexes 9 to 13: a space, NEW and
					// the trailing space.
					String newText = titleString+"  "+airStatus.toUpperCase()+" ";
					Spannable word = new SpannableStringBuilder(newText);
					word.setSpan(airStatusColorSpan, titleString.length() + 1, newText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					titleText.setText(word, TextView.BufferType.SPANNABLE);
				}
				else
				{
					titleText.setText(titleString);
				}
			}
			if(!"".equals(networkName))
			{
				networkText.setText(networkName);
			}
			else
			{
				networkText.setVisibility(View.GONE);
			}
			// This reads the field, because the local episodeTitle above ended with its block. The
			// episode title takes priority over the description.
			if(!"".equals(episodeTitle))
			{
				descriptionText.setText(episodeTitle);
			}
			else if(!"".equals(episodeDescription))
			{
				descriptionText.setText(episodeDescription);
			}
			else
			{
				descriptionText.setVisibility(View.GONE);
			}
			// With ads, the banner goes into infoContainer only when the shown text is over 50
			// characters. It is first removed from any earlier parent, because a view can have
			// only one parent.
			if(hasAds)
			{
				if(descriptionText.getText().length() > 50)
				{
					infoContainer.setVisibility(View.VISIBLE);
					ensureAdView();
					if(adView.getParent() != null)
						((ViewGroup) adView.getParent()).removeView(adView);
					infoContainer.addView(adView);
				}
			}
			if(!"".equals(startTime))
			{
				startTimeText.setText(startTime);
			}
			else
			{
				startTimeText.setVisibility(View.GONE);
			}
			if(!"".equals(endTime))
			{
				endTimeText.setText(endTime);
			}
			else
			{
				endTimeText.setVisibility(View.GONE);
			}
			if(!"".equals(channelName))
			{
				durationText.setText(channelName);
			}
			else
			{
				durationText.setVisibility(View.GONE);
			}
			// Genres are joined with a bar: Drama and Crime give Drama | Crime. An empty genre
			// string leaves the text empty, so the next name starts fresh.
			if(genres.size() > 0)
			{
				String genreStr = "";
				for(String str : (List<String>) genres)
				{
					if("".equals(genreStr))
						genreStr = str;
					else
						genreStr += " | " + str;
				}
				genresText.setText(genreStr);
			}
			else
			{
				genresContainer.setVisibility(View.GONE);
			}
			rootView.findViewById(R.id.error_box).setVisibility(View.GONE);
		}
		else
		{
			// Failure path: only the error box is filled and shown, and the data views keep
			// whatever they held.
			RelativeLayout error_box = rootView.findViewById(R.id.error_box);
			TextView textView = error_box.findViewById(R.id.tip_warning);
			TextView textTip = error_box.findViewById(R.id.tip_warning_text);
			textView.setText(noDataTitle);
			textTip.setText(noDataDetails);
			error_box.setVisibility(View.VISIBLE);
		}
		// Reached on both paths, so the spinner hides and dataShown is set even when an error is
		// shown; onResume relies on that to retry.
		rootView.findViewById(R.id.pbLoad).setVisibility(View.GONE);
		dataShown = true;
	}

	/**
	 * Clearing resumed makes onContextItemSelected return false for picks that arrive while
	 * paused.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		resumed = false;
	}

	/**
	 * When this page becomes current, restores its header from the stored poster, else from a
	 * deferred load, else from the activity's default header, then sets the toolbar title. A page
	 * whose last bind showed the error box, or that was restored as not loaded, re-reads its
	 * arguments and requests again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		resumed = true;
		UKGuideActivity activity = ((UKGuideActivity) getActivity());
		if(activity != null)
		{
			if (posterDrawable != null)
				activity.setHeaderImage(posterDrawable);
			else if (needsImageLoad && !imageLoading && !"".equals(imageUrl))
			{
				loadImage();
			}
			else
			{
				activity.loadHeaderImage();
			}
			updateActivityTitle(activity);
		}
		if(dataShown && !loaded)
		{
			readArguments();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The parsed objects and both lists are stored as Serializable, and the casts require the
		// list instances to be serializable at runtime, which the initial ArrayLists are.
		// isFollowing and followable are not saved, because bindProgramData recomputes them.
		outState.putSerializable("show", show);
		outState.putSerializable("episode", episode);
		outState.putSerializable("mainListing", mainListing);
		outState.putSerializable("relatedListing", (Serializable) relatedListings);
		outState.putSerializable("genres", (Serializable)genres);
		outState.putString("displayImage", displayImage);
		// A page saved while its request runs is restored as not loaded, so onResume asks again.
		outState.putBoolean("isUpdated", loaded && !programLoading);
		outState.putInt("position", pagerPosition);
		outState.putString("timeFormat", timeFormat);
		outState.putBoolean("isReminder", isReminder);
		outState.putBoolean("hasAds", hasAds);
		outState.putString("noDataTitle", noDataTitle);
		outState.putString("noDataDetails", noDataDetails);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Restored state is bound directly, without a new request here; one saved while loading
		// is asked again by onResume. With no saved state, dataShown prevents a second fetch when
		// the view is rebuilt for the same instance.
		if(savedInstanceState != null)
		{
			show = (ShowInfo) savedInstanceState.getSerializable("show");
			episode = (Station) savedInstanceState.getSerializable("episode");
			mainListing = (FeedEntry) savedInstanceState.getSerializable("mainListing");
			relatedListings = (List) savedInstanceState.getSerializable("relatedListing");
			genres = (List) savedInstanceState.getSerializable("genres");
			displayImage = savedInstanceState.getString("displayImage");
			// A page saved mid-request has isUpdated false, so the bind below shows the error box
			// until onResume requests again.
			loaded = savedInstanceState.getBoolean("isUpdated");
			pagerPosition = savedInstanceState.getInt("position");
			timeFormat = savedInstanceState.getString("timeFormat");
			isReminder = savedInstanceState.getBoolean("isReminder");
			hasAds = savedInstanceState.getBoolean("hasAds");
			noDataTitle = savedInstanceState.getString("noDataTitle");
			noDataDetails = savedInstanceState.getString("noDataDetails");
			bindProgramData();
		}
		else if(!dataShown)
		{
			readArguments();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflation and view lookups happen once per fragment instance. Later calls return the
		// same root, so widgets keep their text, visibility and listeners.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_guide, container, false);

			titleText = rootView.findViewById(R.id.show_title);
			networkText = rootView.findViewById(R.id.show_channel);
			descriptionText = rootView.findViewById(R.id.show_start);
			detailsText = rootView.findViewById(R.id.details_text);
			infoContainer = rootView.findViewById(R.id.info_container);
			startTimeText = rootView.findViewById(R.id.txtVwStartTime);
			endTimeText = rootView.findViewById(R.id.txtVwEndTime);
			durationText = rootView.findViewById(R.id.txtView_Duration);
			
			reminderView = rootView.findViewById(R.id.reminder_view);
			reminderIcon = rootView.findViewById(R.id.reminder_icon);
			reminderLabel = rootView.findViewById(R.id.reminder_label);
			genresContainer = rootView.findViewById(R.id.genres_container);
			genresText = rootView.findViewById(R.id.txtview_genre);
			followButton = rootView.findViewById(R.id.btn_show_follow);
			unfollowButton = rootView.findViewById(R.id.btn_show_unfollow);
			followPanel = rootView.findViewById(R.id.follow_panel);
			loadingView = rootView.findViewById(R.id.pb_follow_show);
			reminderCheck = rootView.findViewById(R.id.chk_reminder);
			repeatCheck = rootView.findViewById(R.id.chk_repeat);
			leadTimeEdit = rootView.findViewById(R.id.edt_lead_time);
		}
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Follow-panel edits are pushed by a single forced reminder sync when the fragment is
		// destroyed, rather than after each change.
		if(followChanged)
		{
			refreshReminders();
		}
	}
	
	/**
	 * Loads imageUrl as a bitmap through Glide with data disk caching and centre cropping.
	 * imageLoading is set before the request and cleared in the success and failure callbacks but
	 * not in onLoadCleared. needsImageLoad is cleared at once, so onResume does not start the load
	 * again.
	 */
	public void loadImage()
	{
		Log.v("Guide:", "Load Image");
		imageLoading = true;
		needsImageLoad = false;
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.centerCrop();
		Glide.with(requireContext())
				.asBitmap()
				.apply(options)
				.load(imageUrl)
				.into(new CustomTarget<Bitmap>()
				{
					// Captured when the target is created: a main-thread handler, the target
					// itself for clearing, and the context, so the callbacks need not ask the
					// fragment for one.
					Handler handler = new Handler(Looper.getMainLooper());
					CustomTarget target = this;
					Context context = requireContext();
					@Override
					public void onLoadCleared(@Nullable Drawable placeholder)
					{

					}

					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
					{
						// The bitmap is copied because Glide may reuse its resource after the
						// target is cleared; the copy stays valid for onResume.
						posterDrawable = new BitmapDrawable(context.getResources(), resource.copy(resource.getConfig(), true));
						UKGuideActivity activity = (UKGuideActivity) getActivity();
						if(activity != null)
						{
							int guideNavigationTitleSource = activity.getGuideNavigationTitleSource();
							// Only the current title-source page pushes the poster to the
							// activity; other pages keep it for onResume.
							if(pagerPosition == guideNavigationTitleSource)
							{
								activity.setHeaderImage(posterDrawable);
							}
						}
						imageLoading = false;
					}
					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable)
					{
						super.onLoadFailed(errorDrawable);
						// Clearing is posted to the main thread to run later, since Glide does not
						// allow a target to be cleared from inside its own callback.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Glide.with(context).clear(target);
							}
						});
						UKGuideActivity activity = (UKGuideActivity) getActivity();
						if(activity != null)
						{
							int guideNavigationTitleSource = activity.getGuideNavigationTitleSource();
							if(pagerPosition == guideNavigationTitleSource)
							{
								activity.loadHeaderImage();
							}
							// The toast and the fallback header need an attached activity;
							// imageLoading is cleared either way.
							Toast.makeText(context, "Please check internet connection!", Toast.LENGTH_LONG).show();
						}
						imageLoading = false;
					}
				});
	}
	/**
	 * Shows the add or delete state from isReminder and replaces the click listener on each call,
	 * so the handler matches the current state.
	 */
	public void updateReminderButton()
	{
		if(!isReminder)
		{
			reminderLabel.setText(getResources().getString(R.string.reminder_button_label));
			reminderIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.reminder_add));
			reminderView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Adding is refused from one minute before the listing's timestamp onward:
					// with a timestamp of 10000, 9940 is allowed and 9941 is refused.
					if(DateTimeUtils.nowSeconds() > reminderListing.getTimestamp() - 60)
					{
						Toast.makeText(requireActivity(), "Program has started!", Toast.LENGTH_LONG).show();
					}
					else
					{
						setReminder();
					}
				}
			});
		}
		else
		{
			reminderLabel.setText(getResources().getString(R.string.reminder_button_label_on));
			reminderIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.reminder_delete));
			reminderView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Deletion order: cancel the scheduled alarm, clear the flag, delete
							// the row, prune old reminders, then redraw so that the add handler is
							// installed.
							ReminderScheduler scheduler = new ReminderScheduler(getContext());
							scheduler.cancelReminder(reminderListing.getForecastId());
							isReminder = false;
							ReminderDao rs = new ReminderDao(requireContext());
							rs.open();
							rs.deleteReminderForListing(reminderListing.getForecastId());
							rs.closeDatabase();
							scheduler.cleanOldReminders();
							Toast.makeText(requireActivity(), "Deleted reminder: " + reminderListing.getSunriseText(), Toast.LENGTH_LONG).show();
							updateReminderButton();
						}
					});
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					dialog.setTitle("Delete Alarm");
					dialog.setMessage("Remove reminder for this program?");
					dialog.create().show();
				}
			});
		}
	}
	/**
	 * Not following: installs the follow confirmation and hides the panel. Following: reads the
	 * stored follow and, if it is found, fills and wires the settings controls and shows the
	 * panel; otherwise it hides the panel. isFollowing decides the branch, so callers set it
	 * first.
	 */
	public void updateFollowButton(ShowInfo show, FeedEntry listing)
	{
		if(!isFollowing)
		{
			loadingView.setVisibility(View.VISIBLE);
			followButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Confirming starts the permission chain, which ends in followShow.
							followWithPermissions();
						}
					});
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					dialog.setTitle("FOLLOWING");
					dialog.setMessage("Do you want to follow this show?");
					dialog.create().show();
				}
			});
			// During the first bind dataShown is still false, so the panel is hidden at once.
			// Later calls slide it right by its own width while fading it out, and set it to GONE
			// when the animation ends.
			if(!dataShown)
				followPanel.setVisibility(View.GONE);
			else
				followPanel.animate()
					.translationX(followPanel.getWidth())
					.alpha(0.0f)
					.setDuration(300)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							followPanel.setVisibility(View.GONE);
						}
					});
		}
		else
		{
			// The unfollow listener keeps this show and listing, so confirming removes the follow
			// for the values present when the panel was last drawn.
			unfollowButton.setOnClickListener(new UnfollowClickListener(this, show, listing));
			// One ReminderDao serves this read and the control listeners below; each opens and
			// closes it around its own update.
			ReminderDao rs = new ReminderDao(getActivity());
			ChannelItem reminder = null;
			try {
				rs.open();
				reminder = rs.getShowReminder(show.getSeriesId());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				rs.closeDatabase();
			}
			if(reminder != null)
			{
				// Seconds are shown as whole minutes: 900 gives 15, and 90 gives 1 by integer
				// division.
				leadTimeEdit.setText(String.valueOf(reminder.getShowReminderBefore() / 60));
				reminderCheck.setChecked(reminder.getAutoSetReminder() == 1);
				repeatCheck.setChecked(reminder.getOnlyNewEpisode() == 1);
				// Only shows whose type is Series, ignoring case, let the new-episodes-only option
				// be changed.
				if("Series".equalsIgnoreCase(show.getType()))
					repeatCheck.setEnabled(true);
				else
					repeatCheck.setEnabled(false);
				leadTimeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// On losing focus the text is saved as minutes times 60, and text that is
						// not a number saves 0: 20 stores 1200, and an empty box stores 0.
						if(!hasFocus)
						{
							long minute = 0;
							try
							{
								minute = Long.parseLong(leadTimeEdit.getText().toString());
							}
							catch(Exception e) {
								e.printStackTrace();
							}
							try {
								rs.open();
								rs.updateShowReminderBefore(show.getSeriesId(), minute * 60);
								followChanged = true;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								rs.closeDatabase();
							}
						}
					}
				});
				leadTimeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
					{
						// Clearing focus on Done triggers the focus listener above, which saves
						// the value; returning false leaves the event to default handling.
						if(i == EditorInfo.IME_ACTION_DONE)
						{
							leadTimeEdit.clearFocus();
							InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
						}
						return false;
					}
				});
				// Each tick writes the new state at once and marks followChanged, so onDestroy
				// resyncs.
				reminderCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							rs.open();
							CheckBox checkBox = (CheckBox)view;
							if(checkBox.isChecked())
							{
								rs.updateAutoSetReminder(show.getSeriesId(), true);
							}
							else
							{
								rs.updateAutoSetReminder(show.getSeriesId(), false);
							}
							followChanged = true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							rs.closeDatabase();
						}
					}
				});
				// The repeat box stores the only-new-episodes setting in the same way.
				repeatCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							rs.open();
							CheckBox checkBox = (CheckBox)view;
							if(checkBox.isChecked())
							{
								rs.updateOnlyNewEpisode(show.getSeriesId(), true);
							}
							else
							{
								rs.updateOnlyNewEpisode(show.getSeriesId(), false);
							}
							followChanged = true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							rs.closeDatabase();
						}
					}
				});
				// Made visible before the animation so it can slide back from its hidden offset
				// and fade in; the animation runs only after the first bind.
				followPanel.setVisibility(View.VISIBLE);
				if(dataShown)
					followPanel.animate()
							.translationX(0)
							.alpha(1.0f)
							.setDuration(300)
							.setListener(new AnimatorListenerAdapter()
							{
								@Override
								public void onAnimationEnd(Animator animator)
								{
									super.onAnimationEnd(animator);
									followPanel.setVisibility(View.VISIBLE);
								}
							});
				loadingView.setVisibility(View.GONE);
				// Returns here so that the final statement, which shows loadingView, runs only for
				// the other branches.
				return;
			}
			else
			{
				// With no stored follow row, the panel hides as in the not-following case.
				if(!dataShown)
					followPanel.setVisibility(View.GONE);
				else
					followPanel.animate()
						.translationX(followPanel.getWidth())
						.alpha(0.0f)
						.setDuration(300)
						.setListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								followPanel.setVisibility(View.GONE);
							}
						});
			}
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the lead-time menu for any registered view; bindProgramData registers only
	 * reminderView.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = requireActivity().getMenuInflater();
		inflater.inflate(R.menu.reminder_menu, menu);
		menu.setHeaderTitle("Set Reminder");
	}
	/**
	 * The system prompt is launched only after the user confirms the explanation; the answer
	 * reaches onReminderNotificationResult.
	 */
	public void requestReminderNotificationPermission()
	{
		showPermissionDialog("Notification Permissions", "You need to allow Notifications Permission to receive notifications!", "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				reminderNotificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		});
	}

	/**
	 * Follow variant of the prompt; the answer reaches onFollowNotificationResult.
	 */
	public void requestFollowNotificationPermission()
	{
		showPermissionDialog("Notification Permissions", "You need to allow Notifications Permission to follow a show!", "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				followNotificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		});
	}

	/**
	 * Returns false while paused so the pick is passed on, and defers to super when there is no
	 * reminderListing. Each known id passes its number (5, 10, 15, 30, 60 or 0) to setReminder; an
	 * unknown id goes to super with isReminder unchanged.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if(resumed)
		{
			if(reminderListing != null)
			{
				ReminderScheduler scheduler = new ReminderScheduler(getContext());
				if (item.getItemId() == R.id.action_reminder5)
				{
					scheduler.setReminder(reminderListing, 5);
				}
				else if (item.getItemId() == R.id.action_reminder10)
				{
					scheduler.setReminder(reminderListing, 10);
				}
				else if (item.getItemId() == R.id.action_reminder15)
				{
					scheduler.setReminder(reminderListing, 15);
				}
				else if (item.getItemId() == R.id.action_reminder30)
				{
					scheduler.setReminder(reminderListing, 30);
				}
				else if (item.getItemId() == R.id.action_reminder60)
				{
					scheduler.setReminder(reminderListing, 60);
				}
				else if (item.getItemId() == R.id.action_reminder0)
				{
					scheduler.setReminder(reminderListing, 0);
				}
				else
				{
					return super.onContextItemSelected(item);
				}
				// A handled pick marks the reminder as set and switches the button to its delete
				// state.
				isReminder = true;
				updateReminderButton();
				return true;
			}
			else
				return super.onContextItemSelected(item);
		}
		else
			return false;
	}

	/**
	 * Opens the system screen for this package's exact-alarm permission; on return,
	 * onReminderAlarmResult checks the permission again.
	 */
	public void showReminderAlarmPermissionDialog()
	{
		showPermissionDialog("Alarms Permissions Required", "You need to allow Setting Alarms and Reminders permission to use this feature!", "Change Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(
						Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
						Uri.parse("package:" + requireContext().getPackageName())
				);
				exactAlarmLauncher.launch(intent);
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	/**
	 * Follow variant of the alarm-settings prompt; on return, onFollowAlarmResult checks the
	 * permission again.
	 */
	public void showFollowAlarmPermissionDialog()
	{
		showPermissionDialog("Alarms Permissions Required", "You need to allow Setting Alarms and Reminders permission to use this feature!", "Change Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(
						Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
						Uri.parse("package:" + requireContext().getPackageName())
				);
				followAlarmLauncher.launch(intent);
			}
		});
	}

	/**
	 * Sets the toolbar to the show title, or null when it is empty, together with the same time
	 * range and weekday as the header; does nothing without a listing.
	 */
	public void updateActivityTitle(UKGuideActivity activity)
	{
		if(mainListing != null)
		{
			String startTime = "";
			switch (timeFormat)
			{
				case TIME_FORMAT_6_HOURS:
					startTime = mainListing.getStartAmPm() + " - " + mainListing.getEndAmPm();
					break;
				case TIME_FORMAT_12_HOURS:
					startTime = mainListing.getStartClock() + " - " + mainListing.getEndClock();
					break;
				case TIME_FORMAT_24_HOURS:
					startTime = mainListing.getStartTime24() + " - " + mainListing.getEndTime24();
					break;
			}
			startTime += " | " + mainListing.getWeekdayName().toUpperCase();
			activity.setToolbarTitle("".equals(showTitle) ? null : showTitle, startTime);
		}
	}

}

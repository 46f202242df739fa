/*
 * Shows a full-screen dialog listing the hourly entries of one CityForecast passed in the fragment
 * arguments, and loads them from the listings endpoint in the background when the passed object
 * has none. onCreate reads the argument, onCreateDialog inflates the view and either fills the
 * list at once or starts ListingsLoadTask, and onSaveInstanceState keeps the object for
 * recreation. The task builds the request parameters, streams and parses the JSON response with
 * Jackson, and stores the parsed entries on the shared channel field. It then calls
 * refreshListings on the main thread to rebuild the adapter and switch the progress and empty
 * views.
 */
package app.guide;

import com.norritia.uktvlistings.R;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import app.episodes.ProgrammeAdapter;
import app.model.CityForecast;
import app.model.HourlyEntry;
import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;
import app.config.ApiEndpoints;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class StationListingsFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Shared between the UI and the load task: it is set from the arguments in onCreate, may be
     * replaced by the saved copy in onCreateDialog, and gets new entries from fetchListings before
     * refreshListings reads them.
     */
    CityForecast channel = null;
    /**
     * Inflated in onCreateDialog; refreshListings finds the progress and empty views in it, so it
     * must not run before the dialog is built.
     */
    View rootView = null;
    ProgrammeAdapter adapter;
    ListView listView;

    /**
     * Builds a new adapter on every call instead of updating the old one, hides the progress view,
     * and shows the empty view only when there are no entries. For example, a failed load leaves
     * the list empty, so the empty view replaces the spinner. It needs rootView and listView from
     * onCreateDialog and a non-null entry list on channel.
     */
    private void refreshListings() {
        adapter = new ProgrammeAdapter(getActivity(), channel.getHourlyForecasts());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        View vProgress = rootView.findViewById(R.id.station_program_load_progress);
        vProgress.setVisibility(View.GONE);

        if (channel.getHourlyForecasts().size() == 0) {
            rootView.findViewById(R.id.station_empty_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.station_empty_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saving channel lets onCreateDialog rebuild the dialog from the saved copy after recreation instead
        // of loading again.
        bundle.putSerializable("channel", channel);
    }

    /**
     * Takes one of three paths. After recreation it uses the saved channel and returns a bare
     * dialog if none was saved. On first creation with no entries it starts the load task and
     * returns with the progress view still showing. Otherwise it fills the list at once.
     */
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with a null parent because it becomes the dialog content, so its
        // layout params are set by hand on the next lines.
        rootView = inflater.inflate(R.layout.latest_program_dialog, null);

        listView = rootView.findViewById(R.id.latest_program_list);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new android.app.Dialog(getActivity());
        dialog.setContentView(rootView);
        // The title uses the channel taken from the arguments in onCreate, before any saved copy
        // replaces it below.
        dialog.setTitle(channel.getIcon() + " - " + channel.getWindSpeed());

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (bundle != null) {
            channel = (CityForecast) bundle.getSerializable("channel");
            if (channel == null) {
                return dialog;
            }
        } else if (channel.getHourlyForecasts().size() <= 0) {
            ListingsLoadTask loadTask = new ListingsLoadTask();
            // SERIAL_EXECUTOR runs queued AsyncTasks one at a time, so this load waits behind any
            // task already queued there.
            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            return dialog;
        }

        refreshListings();
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onCreateDialog reads channel without a null check, so this argument must hold a CityForecast.
        channel = (CityForecast) getArguments().getSerializable("DIALOG_CHANNEL_OBJECT");
    }

    /**
     * Loads entries for channel on a background thread; doInBackground stores the outcome code in
     * result, and onPostExecute refreshes the list whatever that outcome was.
     */
    private class ListingsLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Collects the entries of every channel object in the response into one list, which
         * becomes channel's entry list once parsing reaches the end of the top-level object.
         */
        List<HourlyEntry> listings = new ArrayList<>();
        int result = 0; //0 - success, 1 - network error, 2 - server error, 3 - access forbidden

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Starts from 2 and changes it as follows: 0 after the whole top-level object is parsed,
         * after a Jackson or I/O error, after success false without code 403, or on cancellation;
         * 1 when no stream was opened and the network is down; 3 on code 403.
         */
        protected int fetchListings(Map<String, String> params) {
            int resultCode = 2;
            String url = ApiEndpoints.LISTINGS_URL;

            HttpHelper sh = new HttpHelper();
            // Making a request to url and getting response
            InputStream is = sh.openStream(url, 2, params);

            // A null stream skips all parsing, so channel keeps whatever entries it already had.
            if (is != null) {
                listings.clear();

                List<String> channelIds = new ArrayList<>();
                List<Long> versions = new ArrayList<>();
                List<Long> minDates = new ArrayList<>();
                try {
                    JsonParser jp = new JsonFactory().createParser(is);

                    // A body that is not a JSON object leaves resultCode at 2 and channel
                    // untouched, but the parser is still closed below.
                    if (jp.nextToken() != JsonToken.START_OBJECT) {
                        Log.e("ServiceHandler", "Server error");
                    } else {
                        // Each pass reads one top-level field name, and each branch moves onto
                        // that field's value with nextToken so the next pass starts at the
                        // following name.
                        while (jp.nextToken() != JsonToken.END_OBJECT) {
                            String fieldName = jp.getCurrentName();
                            if ("success".equals(fieldName)) {
                                jp.nextToken();
                                // When jp.getBooleanValue() is false, the body is scanned for "code": 403 gives
                                // 3, and any other outcome gives 0. Channel is not updated in
                                // either case.
                                if (!jp.getBooleanValue()) {
                                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                                        if ("code".equals(jp.getCurrentName())) {
                                            jp.nextToken();
                                            if (jp.getIntValue() == 403) {
                                                return 3; // access forbidden
                                            }
                                            return 0;
                                        }
                                    }
                                    return 0;
                                }
                            } else if ("UTC".equals(fieldName)) {
                                jp.nextToken(); // move to value
                                jp.getLongValue();
                            } else if ("maxDate".equals(fieldName)) {
                                jp.nextToken(); // move to value
                                jp.getLongValue();
                            } else if ("lineupVersion".equals(fieldName)) {
                                jp.nextToken(); // move to value
                                jp.getIntValue();
                            } else if ("servicesVersion".equals(fieldName)) {
                                jp.nextToken(); // move to value
                                jp.getIntValue();
                            } else if ("channels".equals(fieldName)) {
                                // channels is read as an array of objects, each holding channelId,
                                // version, minDate and a listings array.
                                jp.nextToken(); // move to [

                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                    // Per-channel values start at these defaults and are
                                    // overwritten only by non-null JSON values.
                                    String channelId = "";
                                    long updatedAt = 0;
                                    long validFrom = 0;
                                    // Fields are handled in the order they arrive, so channelId
                                    // must come before listings in the object. For example,
                                    // {"listings":[...],"channelId":"5"} gives entries whose
                                    // channelId is the empty string.
                                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                                        String channelRecords = jp.getCurrentName();
                                        if ("channelId".equals(channelRecords)) {
                                            jp.nextToken();
                                            // A JSON null keeps the default, and the getText guard
                                            // also turns a null text into the empty string.
                                            if (jp.currentToken() != JsonToken.VALUE_NULL) {
                                                channelId = jp.getText() != null ? jp.getText() : "";
                                            }
                                        } else if ("version".equals(channelRecords)) {
                                            jp.nextToken();
                                            if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                updatedAt = jp.getLongValue();

                                        } else if ("minDate".equals(channelRecords)) {
                                            jp.nextToken();
                                            if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                validFrom = jp.getLongValue();

                                        } else if ("listings".equals(channelRecords)) {
                                            jp.nextToken(); // move to [

                                            // Each element of listings is one object that becomes
                                            // one HourlyEntry. Missing or null fields keep the
                                            // defaults set below, so an entry with only title and
                                            // startTime gets listingsId 0, season 0 and empty
                                            // strings elsewhere.
                                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                                String listingId;
                                                long listingsId = 0;
                                                long startTime = 0;
                                                long endTime = 0;
                                                String programId = "";
                                                String seriesId = "";
                                                String title = "";
                                                String listingDes = "";
                                                String category = "";
                                                int season = 0;
                                                int episode = 0;
                                                int isNew = 0;
                                                int isLive = 0;

                                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                                    listingId = jp.getCurrentName();

                                                    if ("programId".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            programId = jp.getText() != null ? jp.getText() : "";

                                                    } else if ("startTime".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            startTime = jp.getLongValue();
                                                    } else if ("endTime".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            endTime = jp.getLongValue();

                                                    } else if ("seriesId".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            seriesId = jp.getText() != null ? jp.getText() : "";

                                                    } else if ("title".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            title = jp.getText() != null ? jp.getText() : "";

                                                    } else if ("listingDes".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            listingDes = jp.getText() != null ? jp.getText() : "";

                                                    } else if ("season".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            season = jp.getIntValue();

                                                    } else if ("episode".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            episode = jp.getIntValue();

                                                    } else if ("isNew".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            isNew = jp.getIntValue();
                                                    } else if ("isLive".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            isLive = jp.getIntValue();
                                                    } else if ("category".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            category = jp.getText() != null ? jp.getText() : "";

                                                    } else if ("listingsId".equals(listingId)) {
                                                        jp.nextToken();
                                                        if (jp.currentToken() != JsonToken.VALUE_NULL)
                                                            listingsId = jp.getLongValue();
                                                    }
                                                }
                                                // The constructor's argument order has to be kept:
                                                // isLive comes before isNew, and channelId, season
                                                // and episode come last.
                                                HourlyEntry listing = new HourlyEntry(listingsId, programId, seriesId, title, listingDes, category, isLive, isNew, startTime, endTime, channelId, season, episode);
                                                listings.add(listing);
                                            }
                                        }
                                    }
                                    // no minimum date given: use 2100-01-01 00:00 UTC
                                    if (validFrom == 0) validFrom = 4102444800L;
                                    // These three lists grow in step, one element per channel
                                    // object.
                                    channelIds.add(channelId);
                                    versions.add(updatedAt);
                                    minDates.add(validFrom);
                                }
                            }
                        }
                        // This line is reached only at the closing brace of the top-level object,
                        // and it replaces channel's entries with those of every channel in the
                        // response, even when that list is empty.
                        channel.setHourlyForecasts(listings);
                        resultCode = 0;
                    }

                    // Errors while closing are only logged and do not change resultCode.
                    try {
                        jp.close();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JsonParseException e) {
                    // A parse or read error still yields 0; if it happens before the assignment
                    // above, channel keeps its earlier entries.
                    resultCode = 0;
                    e.printStackTrace();
                } catch (IOException e) {
                    resultCode = 0;
                    e.printStackTrace();
                }

                // Cancellation is checked only after parsing, so a cancelled task may already have
                // replaced channel's entries.
                if (isCancelled()) {
                    Log.e("StationListingsPreview", "Cancel Async");
                    return 0;
                }

            } else {
                // With no stream, the result separates a device without a network (1) from a
                // failing or unreachable server, which keeps 2.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                if (is == null) {
                    if (!HttpHelper.isNetworkAvailable(StationListingsFragment.this.getContext())) {
                        Log.e("ServiceHandler", "Network error");
                        return 1;
                    } else {
                        Log.e("ServiceHandler", "Server error");
                    }
                } else {
                    resultCode = 0;
                }
            }
            return resultCode;
        }


        /**
         * Builds the request parameters from channel, adds a token, and stops before the network
         * call if the task has been cancelled.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            long currentRequestedTime = DateTimeUtils.nowSeconds();

            Map<String, String> params = new HashMap<>();
            Log.v("StationListingsPreview", "Begin loading...");

            // Keys carry the city name as a suffix, so a name of 7 gives CH7, VER_CH7 and
            // MAXTIME_CH7; VER_CH takes getValidFrom and MAXTIME_CH takes getUpdatedAt.
            params.put("CH" + StationListingsFragment.this.channel.getCityName(), StationListingsFragment.this.channel.getCityName());
            params.put("VER_CH" + StationListingsFragment.this.channel.getCityName(), Long.toString(StationListingsFragment.this.channel.getValidFrom()));
            params.put("MAXTIME_CH" + StationListingsFragment.this.channel.getCityName(), Long.toString(StationListingsFragment.this.channel.getUpdatedAt()));
            params.put("currentRequestedTime", Long.toString(currentRequestedTime));
            params.put("numberNextDays", String.valueOf(0));
            params.put("numberNextHours", String.valueOf(12));

            // The token joins a fixed prefix with the current seconds and passes the result
            // through DateTimeUtils.rsaEncrypt with the context. The seconds are read again here,
            // so they can differ from currentRequestedTime.
            String token = DateTimeUtils.rsaEncrypt("API_SECRET_PLACEHOLDER-" + Long.toString(DateTimeUtils.nowSeconds()), StationListingsFragment.this.getContext());

            params.put("token", token);

            // This is the only check before the request; a cancel after this point is noticed only
            // inside fetchListings, once parsing is done.
            if (isCancelled()) {
                Log.w("StationProgramSync", "Cancel Async");
                return null;
            }

            // The request and the parsing both run on this background thread, and the returned
            // code lands in result.
            result = fetchListings(params);
            return null;
        }

        /**
         * Runs on the main thread after doInBackground unless the task was cancelled, including
         * after a failed or empty load, so the progress view is hidden and the empty view appears
         * when channel has no entries.
         */
        @Override
        protected void onPostExecute(Void value) {
            super.onPostExecute(value);

            // getActivity() is null once the fragment has lost its activity, and refreshListings would then
            // fail on getActivity().
            if (getActivity() != null) {
                refreshListings();
            }
        }
    }
}

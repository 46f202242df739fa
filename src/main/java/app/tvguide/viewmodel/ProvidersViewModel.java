/*
 * Fetches the list of TV providers and, for a chosen key, their lineups from the web service, each
 * as JSON text, and publishes the parsed id and name pairs with a status code. Each fetch runs on
 * its own single-thread executor. The get methods start a fetch only when their list holder is
 * new, refreshLineups starts one every time, and getStatus and getProvidersStatus only expose the
 * status holders. Both parsers read the same response shape: a success flag, optional version
 * numbers and a providers array.
 */
package app.tvguide.viewmodel;

import app.config.ApiEndpoints;

import app.model.KeyValue;
import app.reminders.DateTimeUtils;
import app.reminders.HttpHelper;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two separate flows: fetchProviders fills providersLiveData and providersStatusLiveData, and
 * fetchLineups fills lineupsLiveData and lineupsStatusLiveData. Status codes: 0 ok, 1 no network,
 * 2 no data with the network up (the starting value), 3 server code 403, 4 any other success false.
 */
public class ProvidersViewModel extends AndroidViewModel {
    private final Application app;
    private MutableLiveData<List<KeyValue>> lineupsLiveData;
    private MutableLiveData<Integer> lineupsStatusLiveData;
    private MutableLiveData<List<KeyValue>> providersLiveData;
    private MutableLiveData<Integer> providersStatusLiveData;

    public ProvidersViewModel(Application application) {
        super(application);
        this.app = application;
    }

    /**
     * Callers must create the lineups and status holders first, as getLineups and refreshLineups
     * do, because the worker posts to these captured references.
     */
    private void startLoadLineups(String key) {
        // The fetch posts to the holders of this load, which reset may drop meanwhile.
        MutableLiveData<List<KeyValue>> lineupsHolder = lineupsLiveData;
        MutableLiveData<Integer> statusHolder = lineupsStatusLiveData;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            fetchLineups(key, lineupsHolder, statusHolder);
        });
        executor.shutdown();
    }

    /**
     * Unlike fetchLineups, this posts to the fields directly, so both provider holders must exist
     * before it runs; getProviders creates them first.
     */
    private void fetchProviders() {
        List<KeyValue> providersItems = new ArrayList<>();
        String url = ApiEndpoints.PROVIDERS_URL;
        String currentTime = Long.toString(DateTimeUtils.nowSeconds());
        // The token is the RSA-encrypted fixed prefix followed by the current time in seconds.
        String authKey = DateTimeUtils.rsaEncrypt("YOUR_API_KEY-" + currentTime, app);
        HttpHelper serviceHandler = new HttpHelper();
        int statusCode = 2;
        // Request parameters
        Map<String, String> params = new HashMap<>();
        params.put("token", authKey);
        String jsonStr = serviceHandler.requestText(url, 2, params);
        // Log the response
        Log.d("Response: ", "> " + jsonStr);
        // A null body or the literal text false, in any case, skips parsing and goes to the else
        // branch.
        if ((jsonStr != null) && !"false".equalsIgnoreCase(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A body that is not an object, or a missing or non-boolean "success", throws
                // JSONException, which the outer catch turns into status 2 with no list.
                boolean success = jsonObj.getBoolean("success");
                if(success) {
                    statusCode = 0;
                }
                else {
                    statusCode = 4;
                    // A code is read only when success is false: 403 gives status 3, and any other
                    // or absent code leaves 4, so {"success":false,"code":500} gives 4.
                    if(!jsonObj.isNull("code")) {
                        int status = jsonObj.getInt("code");
                        if(status==403) {
                            statusCode = 3;
                        }
                    }
                }
                // Errors from here on, including a missing providers array or a non-integer
                // version, are caught below and only logged, so the status already set stands with
                // whatever items were read. For example, {"success":true} with no providers array
                // posts status 0 and an empty list.
                try {
                    if (!jsonObj.isNull("lineupVersion")) {
                        // The version numbers are read and discarded, and a value that is not an
                        // int throws into the catch below before any provider is read.
                        jsonObj.getInt("lineupVersion");
                    }
                    if (!jsonObj.isNull("servicesVersion")) {
                        jsonObj.getInt("servicesVersion");
                    }
                    if (!jsonObj.isNull("servicesForceChange")) {
                        jsonObj.getInt("servicesForceChange");
                    }
                    // Getting data JSON Array nodes
                    JSONArray jsonArray = jsonObj.getJSONArray("providers");
                    // looping through all providers
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject providerObj = jsonArray.getJSONObject(i);
                        // isNull is true for both a missing key and JSON null, so either gives
                        // empty text rather than an exception.
                        String providerId = providerObj.isNull("providerId") ? "" : providerObj.getString("providerId");
                        String providerName = providerObj.isNull("providerName") ? "" : providerObj.getString("providerName");
                        KeyValue providerItem = new KeyValue(providerId, providerName);
                        providersItems.add(providerItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  catch (JSONException e) {
                statusCode = 2;
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            // jsonStr is null here when nothing came back, and status then becomes 1 without a
            // network and stays 2 with one; the text false keeps 2.
            if(jsonStr==null) {
                if (HttpHelper.isNetworkAvailable(app)) {
                    Log.e("ServiceHandler", "Server error");
                } else {
                    Log.e("ServiceHandler", "Network error");
                    statusCode = 1;
                }
            } else {
                if (!"false".equalsIgnoreCase(jsonStr)) {
                    statusCode = 0;
                } else {
                    Log.e("ServiceHandler", "Server error");
                }
            }
        }
        // The list is posted only on status 0, while the status is posted every time, so observers
        // can tell 1 to 4 apart with the list unchanged.
        if(statusCode==0) {
            providersLiveData.postValue(providersItems);
        }
        providersStatusLiveData.postValue(statusCode);
    }

    private void fetchLineups(String key, MutableLiveData<List<KeyValue>> lineupsHolder,
                              MutableLiveData<Integer> statusHolder) {
        // Same steps as fetchProviders, but it posts to the holders captured by startLoadLineups
        // and may send a key.
        List<KeyValue> providerItems = new ArrayList<>();
        String url = ApiEndpoints.LINEUPS_URL;
        String currentTime = Long.toString(DateTimeUtils.nowSeconds());
        String authKey = DateTimeUtils.rsaEncrypt("YOUR_API_KEY-" + currentTime, app);
        HttpHelper serviceHandler = new HttpHelper();
        int statusCode = 2;
        // Request parameters
        Map<String, String> params = new HashMap<>();
        // An empty key sends no key parameter at all, only the token.
        if (!("".equals(key))) {
            params.put("key", String.valueOf(key));
        }
        params.put("token", authKey);
        String jsonStr = serviceHandler.requestText(url, 2, params);
        // Log the response
        Log.d("Response: ", "> " + jsonStr);
        if ((jsonStr != null) && !"false".equalsIgnoreCase(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                boolean success = jsonObj.getBoolean("success");
                if(success) {
                    statusCode = 0;
                }
                else {
                    statusCode = 4;
                    if(!jsonObj.isNull("code")) {
                        int status = jsonObj.getInt("code");
                        if(status==403) {
                            statusCode = 3;
                        }
                    }
                }
                try {
                    if (!jsonObj.isNull("lineupVersion")) {
                        jsonObj.getInt("lineupVersion");
                    }
                    if (!jsonObj.isNull("servicesVersion")) {
                        jsonObj.getInt("servicesVersion");
                    }
                    if (!jsonObj.isNull("servicesForceChange")) {
                        jsonObj.getInt("servicesForceChange");
                    }
                    // Getting data JSON Array nodes
                    JSONArray jsonArray = jsonObj.getJSONArray("providers");
                    // looping through all providers
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Lineup entries are read from the providers array with providerId and
                        // providerName fields, the same shape as the provider list.
                        JSONObject providerObj = jsonArray.getJSONObject(i);
                        String providerId = providerObj.isNull("providerId") ? "" : providerObj.getString("providerId");
                        String providerName = providerObj.isNull("providerName") ? "" : providerObj.getString("providerName");
                        KeyValue providerItem = new KeyValue(providerId, providerName);
                        providerItems.add(providerItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  catch (JSONException e) {
                statusCode = 2;
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            if(jsonStr==null) {
                if (HttpHelper.isNetworkAvailable(app)) {
                    Log.e("ServiceHandler", "Server error");
                } else {
                    Log.e("ServiceHandler", "Network error");
                    statusCode = 1;
                }
            } else {
                if (!"false".equalsIgnoreCase(jsonStr)) {
                    statusCode = 0;
                } else {
                    Log.e("ServiceHandler", "Server error");
                }
            }
        }
        if(statusCode==0) {
            lineupsHolder.postValue(providerItems);
        }
        statusHolder.postValue(statusCode);
    }

    /**
     * Each call starts another fetch, so repeated calls can run in parallel, and each posts its
     * own result.
     */
    public void startFetchProviders() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            fetchProviders();
        });
        executor.shutdown();
    }

    /**
     * Creates the status holder before starting the fetch, so getProvidersStatus returns the
     * holder the fetch will post to.
     */
    public MutableLiveData<List<KeyValue>> getProviders() {
        if(providersStatusLiveData == null) {
            providersStatusLiveData = new MutableLiveData();
        }
        if(providersLiveData == null) {
            providersLiveData = new MutableLiveData();
            startFetchProviders();
        }
        return providersLiveData;
    }

    public MutableLiveData<List<KeyValue>> getLineups(String key) {
        if(lineupsStatusLiveData == null) {
            lineupsStatusLiveData = new MutableLiveData();
        }
        if (lineupsLiveData == null) {
            lineupsLiveData = new MutableLiveData();
            startLoadLineups(key);
        }
        return lineupsLiveData;
    }

    public MutableLiveData<Integer> getProvidersStatus() {
        if(providersStatusLiveData == null) {
            providersStatusLiveData = new MutableLiveData();
        }
        return providersStatusLiveData;
    }

    /**
     * Returns the lineups status, not the providers status.
     */
    public MutableLiveData<Integer> getStatus() {
        if (lineupsStatusLiveData == null) {
            lineupsStatusLiveData = new MutableLiveData();
        }
        return lineupsStatusLiveData;
    }

    /**
     * Reuses existing holders, so current observers receive the reloaded lineups.
     */
    public void refreshLineups(String key) {
        if (lineupsStatusLiveData == null) {
            lineupsStatusLiveData = new MutableLiveData();
        }
        if (lineupsLiveData == null) {
            lineupsLiveData = new MutableLiveData();
        }
        startLoadLineups(key);
    }

    /**
     * Only the lineup holders are dropped; the provider holders and their cached list stay.
     */
    public void reset() {
        lineupsLiveData = null;
        lineupsStatusLiveData = null;
    }
}

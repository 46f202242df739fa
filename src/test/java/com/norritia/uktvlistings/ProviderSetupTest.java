/*
 * Tests choosing a provider and its channels in UKProviderActivity. Unlike the other test classes,
 * it manages its own server. The setup starts the server and empties the channel table, and the
 * teardown settles syncs and stops whatever server the field holds. A test that stops the server
 * to serve a failure starts a new one into the field before it ends, so the teardown always has a
 * running server to settle.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.db.StationDao;
import app.model.CityForecast;
import app.tvguide.viewmodel.ChannelsViewModel;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import listings.ListingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderSetupTest {

    private ListingsServer server;

    @Before
    public void startServer() throws Exception {
        server = Fixtures.startServer();
        StationDao stations = new StationDao(RuntimeEnvironment.getApplication());
        stations.openDatabase();
        // With the table emptied, any channels found saved later can only come from this test's
        // choice.
        stations.clearAll();
        stations.closeDatabase();
    }

    @After
    public void stopServer() throws Exception {
        Fixtures.settle(server);
    }

    @Test
    public void aProviderChosenItsChannelsSavedAndTheGuideOpened() throws Exception {
        UKProviderActivity activity = Robolectric.buildActivity(UKProviderActivity.class).setup().get();
        ListView providers = activity.findViewById(R.id.lv_list);
        // The server offers three providers, and position 1 is the one whose id and title are
        // checked after saving.
        waitFor(() -> providers.getAdapter() != null && providers.getAdapter().getCount() == 3);
        providers.performItemClick(null, 1, 1);

        // The channel list belongs to a later screen, so its view may not exist yet; five channels
        // are expected for the chosen provider.
        waitFor(() -> activity.findViewById(R.id.lvChannels) != null
                && ((ListView) activity.findViewById(R.id.lvChannels)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.lvChannels)).getAdapter().getCount() == 5);
        assertEquals("Freeview", activity.getSupportActionBar().getTitle());
        // Saving through the menu finishes the activity and starts the main guide.
        shadowOf(activity).clickMenuItem(R.id.action_save_channels);
        waitFor(activity::isFinishing);
        assertEquals(UKMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SharedPreferences prefs = activity.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        assertEquals("freeview", prefs.getString("UTILS_PROVIDER_ID", ""));
        assertEquals("Freeview", prefs.getString("UTILS_PROVIDER_TITLE", ""));
        // Saving also stores the lineup version given by the server and the startup value for the
        // main guide.
        assertEquals(3, prefs.getInt("UTILS_LINEUP_VERSION", 0));
        assertEquals("STARTUP_VALUE_MAIN", prefs.getString("STARTUP_CONFIG", ""));
        StationDao stations = new StationDao(activity, true);
        stations.openDatabase();
        List<CityForecast> saved = stations.getActiveChannels();
        stations.closeDatabase();
        assertEquals(5, saved.size());
        // Active channels come back with the first channel's id first.
        assertEquals("bbc1", saved.get(0).getCityName());
    }

    @Test
    public void retryAfterAFailedLoad() throws Exception {
        // Stopped first, so that the very first load fails and shows the snackbar's retry.
        server.stop();
        UKProviderActivity activity = Robolectric.buildActivity(UKProviderActivity.class).setup().get();
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        server = Fixtures.startServer();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ListView providers = activity.findViewById(R.id.lv_list);
        waitFor(() -> providers.getAdapter() != null && providers.getAdapter().getCount() == 3);
    }

    @Test
    public void aChannelListThatIsNoObjectOrIsCutOffIsAFailure() throws Exception {
        UKProviderActivity activity = Robolectric.buildActivity(UKProviderActivity.class).setup().get();
        ListView providers = activity.findViewById(R.id.lv_list);
        waitFor(() -> providers.getAdapter() != null && providers.getAdapter().getCount() == 3);
        server.stop();
        // Looked up with the activity as owner, so this is the instance the activity uses and its
        // status can be watched.
        ChannelsViewModel channels = new ViewModelProvider(activity).get(ChannelsViewModel.class);
        // A JSON array instead of an object, and an object cut off on the way, must both end with
        // status 2 and an empty channel list.
        for (String reply : new String[]{"[]", "{\"success\":true,\"channels\":[{\"channelId\":\"bbc1\",\"name\":\"BBC One\"},{\"chan"}) {
            HttpServer broken = Fixtures.replying(reply);
            providers.performItemClick(null, 1, 1);
            // Idling runs the work that the click posted before the status is polled.
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> channels.getStatus().getValue() != null);
            broken.stop(0);
            assertEquals(2, (int) channels.getStatus().getValue());
            ListView shown = activity.findViewById(R.id.lvChannels);
            assertTrue(shown.getAdapter() == null || shown.getAdapter().getCount() == 0);
            // Going back removes the channel list, so the next round chooses the provider afresh.
            activity.onBackPressed();
            waitFor(() -> activity.findViewById(R.id.lvChannels) == null);
        }
        server = Fixtures.startServer();
    }

    @Test
    public void aProviderSearchByTheTextTyped() throws Exception {
        UKProviderActivity activity = Robolectric.buildActivity(UKProviderActivity.class).setup().get();
        ViewPager2 tabs = activity.findViewById(R.id.pager);
        // Moves to the second tab without animation, which brings up the search page.
        tabs.setCurrentItem(1, false);
        waitFor(() -> activity.findViewById(R.id.input_search) != null);
        ((EditText) activity.findViewById(R.id.input_search)).setText("virgin");
        activity.findViewById(R.id.button_search).performClick();
        waitFor(() -> activity.findViewById(R.id.list_search_results) != null
                && ((ListView) activity.findViewById(R.id.list_search_results)).getCount() == 1);
        // The title repeats the typed text after a fixed prefix.
        assertEquals("Search: virgin", activity.getSupportActionBar().getTitle());

        // Going back returns to the search form for the empty query.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.input_search) != null);
        ((EditText) activity.findViewById(R.id.input_search)).setText("");
        activity.findViewById(R.id.button_search).performClick();
        // An empty query shows the empty view and lists no providers.
        waitFor(() -> activity.findViewById(R.id.empty) != null && activity.findViewById(R.id.list_search_results) != null
                && activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_search_results)).getCount());
    }
}

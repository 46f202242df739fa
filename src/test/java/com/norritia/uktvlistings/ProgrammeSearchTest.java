/*
 * Tests programme search against the local listings server. A successful query lists airings on
 * the active channels under day headers, and a tap on one opens the guide. A failed or cut-off
 * reply offers a retry that works once the server is back. results waits until the list has items,
 * so callers get the adapter only after the background search has delivered.
 */
package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.episodes.SimpleEpisodeAdapter;
import app.model.DailyForecast;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeSearchTest extends StandInTest {

    private static SimpleEpisodeAdapter results(UKSearchActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.search_good_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return (SimpleEpisodeAdapter) list.getAdapter();
    }

    @Test
    public void aSearchListsTheAiringsOnTheActiveChannelsDayByDayAndATapOpensOne() throws Exception {
        UKSearchActivity activity = Robolectric.buildActivity(UKSearchActivity.class).setup().get();
        activity.onQueryTextSubmit("the");
        SimpleEpisodeAdapter adapter = results(activity);
        Set<String> channels = new HashSet<>();
        for (DailyForecast programme : (List<DailyForecast>) adapter.getVisibleItems()) {
            // getNightSummary gives each airing's channel name, and only the two active channels
            // may appear.
            channels.add(programme.getNightSummary());
        }
        assertEquals(Set.of("BBC One", "Film4"), channels);

        RecyclerView list = activity.findViewById(R.id.search_good_list);
        List<String> days = new ArrayList<>();
        for (int row = 0; row < adapter.getItemCount(); row++) {
            // Headers are gathered in order; the first must be today and none may repeat, so each
            // day appears once.
            if (adapter.isHeader(row)) days.add(Fixtures.shownTitle(list, row));
        }
        assertEquals("Today", days.get(0));
        assertEquals(new HashSet<>(days).size(), days.size());
        // Row 1 is the first row under the first header and must show the first visible item.
        int row = 1;
        assertEquals(((DailyForecast) adapter.getVisibleItems().get(0)).getIconName(), Fixtures.shownTitle(list, row));
        // The holder is created and bound by hand, so its click handling exists without a layout
        // pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        holder.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UKGuideActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Search Results", opened.getStringExtra("GUIDE_ACTIVITY_TITLE"));
    }

    @Test
    public void aFailedOrCutOffSearchOffersARetry() throws Exception {
        server.stop();
        HttpServer broken = null;
        UKSearchActivity activity = null;
        // With null no server is listening, so the request cannot connect. The second reply claims
        // success but breaks off inside the programme list.
        for (String reply : new String[]{null, "{\"success\":true,\"programs\":[{\"programId\":\"cut1\",\"title\":\"Cut Short\"},{\"progr"}) {
            if (reply != null) broken = Fixtures.replying(reply);
            UKSearchActivity searching = Robolectric.buildActivity(UKSearchActivity.class).setup().get();
            searching.onQueryTextSubmit("film");
            waitFor(() -> searching.findViewById(com.google.android.material.R.id.snackbar_action) != null);
            RecyclerView list = searching.findViewById(R.id.search_good_list);
            // Nothing may be listed: either no adapter was set or it holds no items.
            assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
            // Only the last activity, the one that got the cut-off reply, is kept for the retry.
            activity = searching;
        }
        // The replacement must stop before the listings server can take the port again.
        broken.stop(0);
        server = Fixtures.startServer();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertFalse(results(activity).getVisibleItems().isEmpty());
    }
}

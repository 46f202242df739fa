package com.norritia.uktvlistings;

import static com.norritia.uktvlistings.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.episodes.SimpleEpisodeAdapter;
import app.model.DailyForecast;

import java.util.List;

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
    public void aSearchListsTheAiringsOnTheActiveChannelsAndATapOpensOne() throws Exception {
        UKSearchActivity activity = Robolectric.buildActivity(UKSearchActivity.class).setup().get();
        activity.onQueryTextSubmit("film");
        SimpleEpisodeAdapter adapter = results(activity);
        List<DailyForecast> found = adapter.getVisibleItems();
        assertFalse(found.isEmpty());
        for (DailyForecast programme : found) {
            assertEquals("The Feature Film", programme.getIconName());
            assertEquals("Film4", programme.getNightSummary());
        }

        RecyclerView list = activity.findViewById(R.id.search_good_list);
        int row = adapter.isHeader(0) ? 1 : 0;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        holder.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UKGuideActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Search Results", opened.getStringExtra("GUIDE_ACTIVITY_TITLE"));
    }

    @Test
    public void aFailedSearchOffersARetry() throws Exception {
        server.stop();
        UKSearchActivity activity = Robolectric.buildActivity(UKSearchActivity.class).setup().get();
        activity.onQueryTextSubmit("film");
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        server = Fixtures.startServer();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertFalse(results(activity).getVisibleItems().isEmpty());
    }
}

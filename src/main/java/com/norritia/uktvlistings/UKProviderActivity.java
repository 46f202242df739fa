/*
 * Hosts a pager of provider lists and, above it, one replaceable fragment tagged "current" that
 * shows search results or a provider's channels. Each replacement goes on the back stack, so Back
 * returns to the previous screen. The pager is kept in a field and found again by tag after
 * recreation, since later calls read its search text and refresh its pages. Saving waits for the
 * view model to process the channels, then writes the provider's key, title and lineup version to
 * preferences before starting the main guide and finishing.
 */
package com.norritia.uktvlistings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.concurrent.Callable;

import app.episodes.ListingsBridge;
import app.guide2.ListingsFragment;
import app.guide2.MainPagerFragment;
import app.guide2.SearchResultsFragment;
import app.model.KeyValue;
import app.tvguide.viewmodel.ChannelsViewModel;

/**
 * Sets up the TV provider: the popular providers and a search for one, then the chosen provider's
 * channels. Saving them stores the provider and its lineup, then opens the main guide.
 */
public class UKProviderActivity extends AppCompatActivity implements ListingsBridge {

    private MainPagerFragment mainPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineup_changes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only a fresh start adds the pager; after recreation the fragment manager restores it,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            mainPager = new MainPagerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, mainPager, "providers")
                    .commit();
        } else {
            mainPager = (MainPagerFragment) getSupportFragmentManager().findFragmentByTag("providers");
        }
    }

    /**
     * Arguments are set before the commit, so the fragment has them when it is created and after
     * recreation. The fixed tag lets onOptionsItemSelected find whichever screen is on top.
     */
    private void showFragment(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, "current")
                .addToBackStack(null)
                .commit();
    }

    // The search button of the search tab: the providers found for the text typed.
    public void processZipCode(View button) {
        Bundle arguments = new Bundle();
        // The typed text is trimmed, so " abc " searches for "abc".
        arguments.putString("key", mainPager.getSearchQuery().trim());
        showFragment(new SearchResultsFragment(), arguments);
    }

    public void updateProviders(List list) {
        mainPager.refreshFragments(list);
    }

    // A provider was picked: its channels.
    @Override
    public void onProviderSelected(KeyValue provider) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_PROVIDER", provider);
        showFragment(new ListingsFragment(), arguments);
    }

    @Override
    public void setTitles(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    // A failed load: 1 no connection, 2 server error, 3 refused (the clock); the action retries.
    @Override
    public void showRetrySnackbar(int status, Callable callable) {
        // Delegates to UKMainActivity's static helper, anchored on this screen's content frame.
        UKMainActivity.showRetrySnackbar(findViewById(R.id.content_frame), status, callable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_provider, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment current = getSupportFragmentManager().findFragmentByTag("current");
        // Save acts only while the channels screen is on top; on the other screens the item falls
        // through to super.
        if (item.getItemId() == R.id.action_save_channels && current instanceof ListingsFragment) {
            saveChannels((ListingsFragment) current);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Saves the provider's channels as chosen, the provider and its lineup version, then opens
    // the main guide.
    private void saveChannels(ListingsFragment listings) {
        KeyValue provider = listings.getProvider();
        ChannelsViewModel viewModel = new ViewModelProvider(this).get(ChannelsViewModel.class);
        // observe ties the callback to this activity's lifecycle, so the preferences are written
        // only once processing has reported and the activity is started.
        viewModel.processChannels(listings.getStations()).observe(this, count -> {
            SharedPreferences.Editor editor = getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE).edit();
            editor.putString("UTILS_PROVIDER_ID", provider.getKey());
            editor.putString("UTILS_PROVIDER_TITLE", provider.getValue());
            // Read inside the callback, after processChannels has reported, not when the save
            // began.
            editor.putInt("UTILS_LINEUP_VERSION", viewModel.getLineupVersion());
            // apply writes to disk in the background, but the values are in memory at once, so the
            // guide started next can already read them.
            editor.apply();
            startActivity(new Intent(this, UKMainActivity.class));
            // finish removes the setup screen, so Back from the guide does not return to it.
            finish();
        });
    }
}

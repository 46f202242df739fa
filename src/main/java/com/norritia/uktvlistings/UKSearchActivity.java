/*
 * Puts a search fragment under an action-bar search view that opens ready for typing. Each
 * submitted query is trimmed, shows progress and is passed to the fragment, while typing alone
 * starts nothing. The fragment starts with an empty search key and is found again by tag after
 * recreation.
 */
package com.norritia.uktvlistings;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.Callable;

import app.guide2.SearchFragment2;

/**
 * Searches the programmes of the active channels for the text typed in the action bar.
 */
public class UKSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private SearchFragment2 searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineup_changes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            searchFragment = new SearchFragment2();
            Bundle arguments = new Bundle();
            arguments.putString("SEARCH_KEY", "");
            searchFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, searchFragment, "search")
                    .commit();
        } else {
            searchFragment = (SearchFragment2) getSupportFragmentManager().findFragmentByTag("search");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // setIconified(false) opens the field at once, so the user can type without tapping the
        // icon first.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchFragment.showProgress();
        // Progress shows before the key is set; returning true tells the SearchView the submit was
        // handled here.
        searchFragment.setSearchKey(query.trim());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // false leaves text changes to the SearchView's default handling; no search runs until
        // submit.
        return false;
    }

    // A failed search: 1 no connection, 2 server error; the action searches again.
    public void showSnackbar(int state, Callable callable) {
        String message = "";
        // Any state other than 1 or 2 leaves the message empty.
        switch (state) {
            case 1:
                message = getResources().getString(R.string.msg_no_connection);
                break;
            case 2:
                message = getResources().getString(R.string.msg_server_error);
                break;
        }
        // The Retry action runs the callable through UKMainActivity's static helper, anchored on
        // the content frame.
        UKMainActivity.showSnackbar(findViewById(R.id.content_frame), message, "Retry", callable);
    }
}

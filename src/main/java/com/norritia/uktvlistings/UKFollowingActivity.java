/*
 * Hosts a FollowingsFragment and asks whether to keep changes before leaving. When the fragment
 * has items, the back key or the Up arrow opens ConfirmSaveChangesDialogFragment. Its save
 * callback schedules all reminders and then finishes, and its discard callback just finishes. The
 * fragment reference is saved in the instance state under "show_fragment" and read back on
 * recreation, so followFragment always points at the live instance.
 */
package com.norritia.uktvlistings;

import dialogs.ConfirmSaveChangesDialogFragment;
import dialogs.ConfirmSaveChangesDialogFragment.SaveChangesListener;

import app.guide2.FollowingsFragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class UKFollowingActivity extends AppCompatActivity implements SaveChangesListener {

    private FollowingsFragment followFragment;

    @Override
    public void onDiscardChanges(androidx.fragment.app.DialogFragment dialog) {
        finish();
    }

    @Override
    public void onSaveChanges(androidx.fragment.app.DialogFragment dialog) {
        // Reminders are scheduled only when a fragment reference exists; finish runs either way.
        if (followFragment != null) {
            followFragment.scheduleAllReminders();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // With no items the dialog is skipped, and the default back handling closes the screen.
        if (followFragment.hasItems()) {
            ConfirmSaveChangesDialogFragment saveChangesDialog = new ConfirmSaveChangesDialogFragment();

            // Show alert dialog
            saveChangesDialog.show(this.getSupportFragmentManager(),"confirmSaveChangesDialogFragment");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_following);

        // Toolbar as action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so only the reference is fetched and no second instance is added.
        if (savedInstanceState == null) {
            followFragment = new FollowingsFragment();

            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, followFragment,"show_fragment")
                    .commit();
        } else {
            followFragment = (FollowingsFragment)this.getSupportFragmentManager().getFragment(savedInstanceState, "show_fragment");
        }

        // Support Action Bar
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            // Up Navigation
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here, and returning true still lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow goes through the same save-changes check as the back key.
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the fragment reference under the same key that onCreate reads with getFragment.
        this.getSupportFragmentManager().putFragment(outState, "show_fragment", followFragment);
    }
}

/*
 * Hosts the reminders fragment and routes every way of leaving, by Back or the Up arrow, through
 * one check. If the fragment reports items, a save-or-discard dialog asks first, and the answer
 * comes back through SaveChangesListener. Saving schedules every reminder before finishing;
 * discarding just finishes.
 */
package com.norritia.uktvlistings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.guide2.RemindersFragment;
import dialogs.ConfirmSaveChangesDialogFragment;
import dialogs.ConfirmSaveChangesDialogFragment.SaveChangesListener;

/**
 * Hosts the reminders list; leaving with reminders removed asks whether to save before finishing.
 */
public class UKReminderActivity extends AppCompatActivity implements SaveChangesListener {

    private RemindersFragment remindersFragment;

    @Override
    public void onDiscardChanges(DialogFragment dialog) {
        finish();
    }

    @Override
    public void onSaveChanges(DialogFragment dialog) {
        // scheduleAll runs before finish, while the fragment is still attached.
        remindersFragment.scheduleAll();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (remindersFragment.hasItems()) {
            // The dialog takes the place of the normal Back; the activity stays open until one of
            // the two listener methods finishes it.
            new ConfirmSaveChangesDialogFragment().show(getSupportFragmentManager(), "confirmSaveChangesDialogFragment");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            remindersFragment = new RemindersFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, remindersFragment, "reminders")
                    .commit();
        } else {
            // After recreation the field is refilled from the restored fragment, so onBackPressed
            // and onSaveChanges still have a fragment to call.
            remindersFragment = (RemindersFragment) getSupportFragmentManager().findFragmentByTag("reminders");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it gets the same save check as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts ChannelSettingsFragment for editing the channel list and handles this screen's menu
 * actions: saving and leaving, fetching a new lineup from the server, and EU consent. A server
 * update runs through UpdateChannelsListener; showLineupChanges then either launches
 * UKLineupChangeReviewActivity or saves at once. The save result clears the review activity's
 * static lists, refreshes ChannelSettingsViewModel and marks the fragment's order as updated. Back
 * and the home button open a ConfirmDialog, whose two callbacks decide whether the order is saved.
 * The value passed to setResult always comes from the resultCode field, through the overridden
 * finish.
 */
package com.norritia.uktvlistings;

import app.guide.ConfirmDialog;
import app.guide.LoadingDialog;
import app.guide.SortDialog;
import app.guide2.ChannelSettingsFragment;
import app.tvguide.viewmodel.ChannelLineupViewModel;
import app.tvguide.viewmodel.ChannelSettingsViewModel;

import consent.ConsentFormError;
import consent.ConsentManager;
import consent.ConsentRequest;
import consent.ConsentUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.concurrent.Callable;

public class UKChannelSettingsActivity extends AppCompatActivity implements ConfirmDialog.ConfirmListener, SortDialog.SortListener {
    /**
     * Reported to the caller by finish; it starts as RESULT_OK and changes only in the
     * ConfirmDialog callbacks.
     */
    int resultCode = Activity.RESULT_OK;
    /**
     * Created on first launch and recovered from the fragment manager after recreation; null
     * checks guard its uses in case recovery yields nothing.
     */
    ChannelSettingsFragment settingsFragment;
    /**
     * Written by UpdateChannelsListener. Dismissal uses the ProcessingDialogFragment tag instead,
     * which also works after recreation.
     */
    LoadingDialog progressDialog;
    private ConsentManager consentManager;
    /**
     * RESULT_OK from the review screen saves the reviewed lineup; any other result only hides the
     * progress dialog, without saving.
     */
    ActivityResultLauncher<Intent> lineupReviewLauncher =
            registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        observeLineupChanges();
                    } else {
                        hideProgressDialog();
                    }
                }
            });

    /**
     * Debug mode is off. On success the privacy options form is shown; on failure the error is
     * logged.
     */
    private void showConsentForm() {
        //show EU form
        ConsentRequest consentRequest = new ConsentRequest.ConsentRequestBuilder()
                .setDebugMode(false)
                .build();

        consentManager.requestConsent(
                this,
                consentRequest,
                () -> loadConsentForm(),
                (consentError) -> logConsentFormError(consentError));
    }

    /**
     * Logs only when an error is passed; null is ignored.
     */
    private static void logConsentInfoError(@Nullable ConsentFormError consentError) {
        if (consentError != null) {
            Log.w("Consent", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
        }
    }

    private void loadConsentForm() {
        ConsentUtils.showPrivacyOptions(this, (consentError) -> logConsentInfoError(consentError));
    }

    private static void logConsentFormError(@Nullable ConsentFormError consentFormError) {
        Log.w("Consent", String.format("%s: %s", consentFormError.getErrorCode(), consentFormError.getMessage()));
    }

    /**
     * Positive status codes from the lineup load are shown in an error dialog, which also hides
     * the progress dialog; zero and negative codes are ignored.
     */
    private void handleUpdateError( Integer in) {
        if (in > 0) {
            this.showErrorDialog( in, null);
        }
    }

    /**
     * Removes the channel observer first so the same list is not reviewed twice, then hands the
     * lists on.
     */
    private void  onLineupsLoaded( ChannelLineupViewModel channelLineupViewModel, List channels) {
        channelLineupViewModel.removeChannelsObserver(this);
        this.showLineupChanges( channels, channelLineupViewModel.getAddedChannels(), channelLineupViewModel.getRemovedChannels(), channelLineupViewModel.getLineupVersion());
    }

    /**
     * Handles the saveLineup result. The static review lists are always cleared and the screen
     * refreshed; a result of 0 also shows a failure toast.
     */
    private void onUpdateComplete(Integer rtn) {
        UKLineupChangeReviewActivity.clearPendingChannels();
        UKLineupChangeReviewActivity.currentChannels = null;
        this.finishLineupUpdate();
        if (rtn==0) {
            Toast.makeText(UKChannelSettingsActivity.this, "Update failed!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves without saving the channel order and reports RESULT_CANCELED.
     */
    @Override
    public void onStationSettingsConfirmed(DialogFragment dialog) {
        resultCode = Activity.RESULT_CANCELED;
        this.finish();
    }

    /**
     * Saves the fragment's channel order before leaving and reports RESULT_OK.
     */
    @Override
    public void onStationSettingsCancelled(DialogFragment dialog) {
        if (settingsFragment != null) {
            settingsFragment.saveChannelOrder();
        }
        resultCode = Activity.RESULT_OK;
        this.finish();
    }

    /**
     * Looks the dialog up by tag so it is found even when the progressDialog field is unset, as
     * after recreation; nothing happens when no dialog is showing.
     */
    public void hideProgressDialog(  ) {
        Fragment dialog = this.getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment");
        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    protected void observeLineupChanges( ) {
        ChannelLineupViewModel channelLineupViewModel = new ViewModelProvider(this).get(ChannelLineupViewModel.class);
        channelLineupViewModel.saveLineup(UKLineupChangeReviewActivity.currentChannels).observe(this, this::onUpdateComplete);
    }

    public void showLineupChanges(List channels,List added, List removed, int lineupVersion) {
        UKLineupChangeReviewActivity.setPendingChannels( channels, added, removed);
        if (((added.size() > 0) || (removed.size() > 0))) {
            Intent intent = new Intent(this, UKLineupChangeReviewActivity.class);
            lineupReviewLauncher.launch(intent);
        } else {
            observeLineupChanges();
        }
    }

    /**
     * Asks ChannelSettingsViewModel to reload settings, closes the progress dialog and tells the
     * fragment, if present, that the order changed.
     */
    public void finishLineupUpdate( ) {
        ChannelSettingsViewModel channelSettingsViewModel = new ViewModelProvider(this).get(ChannelSettingsViewModel.class);
        channelSettingsViewModel.refreshChannelSettings();
        this.hideProgressDialog();
        if (this.settingsFragment != null) this.settingsFragment.setOrderUpdated(true);
    }

    public void setSubtitle( String message) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setSubtitle( message);
        }
    }

    @Override
    public void onSortingChanged(String sortingMode) {
        if (settingsFragment != null) {
            settingsFragment.setPrimarySorting( sortingMode);
        }
    }

    @Override
    public void finish() {
        setResult(resultCode);
        super.finish();
    }

    /**
     * Codes 1 and 2 use fixed English text, code 3 uses string resources, and any other code gives
     * an empty title and message. The progress dialog is closed first because the update has
     * ended.
     */
    public void showErrorDialog(int value, Callable complete) {
        String title="", msg= "";
        this.hideProgressDialog();
        switch (value) {
            case 1:
                title = "No Internet Connection";
                msg = "Please check your internet connection and try again.";
                break;
            case 2:
                title = "Temporary Server Error";
                msg = "Please try again in a few minutes. Thank you for being patient!";
                break;
            case 3:
                title =  this.getResources().getString(R.string.msg_update_error);
                msg = this.getResources().getString(R.string.msg_update_error_description);
                break;
            default:
                title = "";
                msg = "";
                break;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setPositiveButton(R.string.desc_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setMessage( msg)
                .setTitle(title);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * This override never closes the screen directly; only the ConfirmDialog callbacks call
     * finish.
     */
    @Override
    public void onBackPressed() {
        ConfirmDialog confirm = new ConfirmDialog();
        confirm.show(this.getSupportFragmentManager(), "confirmStationSettingsDialogFragment");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uk_channel_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // executePendingTransactions adds the fragment immediately, so it is attached before menu
        // or dialog callbacks use it.
        if (savedInstanceState == null) {
            settingsFragment = new ChannelSettingsFragment();
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,settingsFragment )
                    .commit();
            this.getSupportFragmentManager().executePendingTransactions();
        } else {
            // The key must match the one used in onSaveInstanceState.
            settingsFragment = (ChannelSettingsFragment)
                    this.getSupportFragmentManager().getFragment( savedInstanceState, "stationSettingsFragment");
            // Observers attached by UpdateChannelsListener belonged to the previous instance and
            // ended with its lifecycle, so a load still running at rotation is reattached here to
            // deliver its status and channel list.
            ChannelLineupViewModel channelLineupViewModel = new ViewModelProvider(this).get(ChannelLineupViewModel.class);
            channelLineupViewModel.getStatus().observe( this, this::handleUpdateError);
            channelLineupViewModel.getChannels().observe(this, ( channels)->{
                onLineupsLoaded(channelLineupViewModel, channels);
            });
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        consentManager = ConsentUtils.getConsentManager(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_station_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            if (settingsFragment != null) {
                settingsFragment.saveChannelOrder();
            }
            // finish replaces this explicit RESULT_OK with the resultCode field, so the caller
            // receives that field's value.
            this.setResult(Activity.RESULT_OK);
            this.finish();
        } else if (id == R.id.action_update_channels) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Confirming hands off to UpdateChannelsListener, which shows the progress dialog and
            // starts the server load.
            dialogBuilder.setPositiveButton(R.string.desc_ok, new UpdateChannelsListener( this));
            dialogBuilder.setNegativeButton(R.string.desc_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setMessage("Do you want to update the latest channel lineup from server?")
                        .setTitle("Update channels");
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
        } else if (id == R.id.action_eu_consent) {
            // The consent form is shown only when consent is REQUIRED; everyone else sees an
            // information dialog.
            if (consentManager.getConsentRequirement() == ConsentManager.ConsentRequirement.REQUIRED) {
                showConsentForm();
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setNegativeButton(R.string.desc_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder
                        .setMessage("Only available to users in the European Economic Area (EEA) along with the UK.")
                        .setTitle("EU Consent");
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }

        // Every branch except home ends here, so the superclass's return value is used for them.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment reference under the key read back in onCreate.
        this.getSupportFragmentManager().putFragment(outState, "stationSettingsFragment", settingsFragment);
    }
}

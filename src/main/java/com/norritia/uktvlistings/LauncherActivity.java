/*
 * Decides which screen the app opens with, and can refresh the channel lineup first. When the
 * UTILS_LINEUP_ACTION preference is set, updateLineupIfRequested shows a progress dialog, asks
 * ChannelLineupViewModel to load channels for the stored provider, and hands the result to
 * showLineupChanges. Added or removed channels go through UKLineupChangeReviewActivity before
 * saveLineup runs; otherwise the lineup is saved directly. The pending lists pass through static
 * members of the review activity, which are cleared once the save reports back. Success, a
 * positive error status and a declined review each end in openStartupScreen, which launches the
 * chosen screen, updates launch counters and finishes this activity.
 */
package com.norritia.uktvlistings;

import compat.NotificationChannelHelper;

import ui.ThemeHelper;

import app.guide.LoadingDialog;
import app.tvguide.viewmodel.ChannelLineupViewModel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.concurrent.Callable;

public class LauncherActivity  extends AppCompatActivity {

    /**
     * Holds the UTILS_SERVICES_VERSION value read in onCreate; when that value was missing or not
     * positive it stays 0 here, even though 2 is written to preferences.
     */
    int servicesVersion = 0;
    /**
     * Set only when a fresh update starts and not restored after recreation, so dismissal finds
     * the dialog by its ProcessingDialogFragment tag instead.
     */
    LoadingDialog progressDialog;
    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the result API requires. RESULT_OK from the review screen saves the reviewed lineup; any
     * other result, including the default cancel from a back press, skips the save and goes
     * straight to the startup screen.
     */
    ActivityResultLauncher<Intent> lineupReviewLauncher =
            registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        observeLineupChanges();
                    } else {
                        openStartupScreen();
                    }
                }
            });

    /**
     * Receives the saveLineup result. Whatever the value, the static pending lists and
     * currentChannels are cleared so a later review does not see stale data, then the dialog is
     * closed and the startup screen opened.
     */
    private void onLineupReviewFinished(Integer rtn) {
        UKLineupChangeReviewActivity.clearPendingChannels();
        UKLineupChangeReviewActivity.currentChannels = null;
        finishLineupUpdate();
    }

    /**
     * Status observer for a fresh update: a positive status is treated as an error and abandons
     * the update, while zero or negative values leave the load running.
     */
    private void onFirstUpdateError(Integer in) {
        if (in > 0) {
            this.onUpdateComplete(in,null);
        }
    }

    /**
     * Removes the channel observer before acting so a later emission of the same list cannot start
     * a second review or save.
     */
    private void onProviderListReady(ChannelLineupViewModel channelLineupViewModel, List channels ) {
        channelLineupViewModel.removeChannelsObserver(this);
        this.showLineupChanges( channels, channelLineupViewModel.getAddedChannels(), channelLineupViewModel.getRemovedChannels(), channelLineupViewModel.getLineupVersion());
    }

    /**
     * Status observer attached after recreation; as with the fresh-update observer, only positive
     * codes end the update.
     */
    private void onRefreshError(Integer in) {
        if (in > 0) {
            this.onUpdateComplete(in,null);
        }
    }

    /**
     * Recreation counterpart of onProviderListReady, fed from getChannels rather than from a new
     * load.
     */
    private void onChannelListReady(ChannelLineupViewModel channelLineupViewModel, List channels) {
        channelLineupViewModel.removeChannelsObserver(this);
        showLineupChanges(channels, channelLineupViewModel.getAddedChannels(), channelLineupViewModel.getRemovedChannels(), channelLineupViewModel.getLineupVersion());
    }

    public void openStartupScreen() {
        Intent launchIntent;
        SharedPreferences sharedPreferences = this.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        String startup = sharedPreferences.getString("STARTUP_CONFIG", "");
        // Only STARTUP_VALUE_MAIN selects the main screen; an empty, unknown or provider value
        // opens UKProviderActivity.
        if (!"".equals(startup)) {
            if ("STARTUP_VALUE_MAIN".equals(startup)) {
                launchIntent = new Intent(this, UKMainActivity.class);
            } else if ("STARTUP_VALUE_PROVIDER".equals(startup)) {
                launchIntent = new Intent(this, UKProviderActivity.class);
            } else {
                launchIntent = new Intent(this, UKProviderActivity.class);
            }
        } else {
            launchIntent = new Intent(this, UKProviderActivity.class);
        }
        this.startActivity(launchIntent);

        // The open counter goes up on every startup-screen launch. Example: a stored 19 becomes
        // 20, which divides by both 20 and 10, so both the rate and reduce-channel requests are
        // flagged unless already done; 30 flags only the reduce-channel request.
        int startup_count = sharedPreferences.getInt("STARTUP_COUNT_APP_OPENS", 0) + 1;
        boolean startupRateDismissed = sharedPreferences.getBoolean("STARTUP_RATE_DONE", false);
        boolean startupReduceDone = sharedPreferences.getBoolean("STARTUP_REDUCE_CHANNEL_DONE", false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("STARTUP_COUNT_APP_OPENS", startup_count);
        if ( ((startup_count % 20) == 0) && (startupRateDismissed == false)) {
            editor.putBoolean("STARTUP_RATE_REQUEST_ACTION", true);
        }
        if ( ((startup_count % 10) == 0) && (startupReduceDone == false)) {
            editor.putBoolean("STARTUP_REDUCE_CHANNEL_ACTION", true);
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next reader already sees the new counter.
        editor.apply();

        // Finishing removes the launcher from the back stack, so backing out of the started screen
        // does not return here.
        this.finish();
    }

    public void createNotificationChannel() {
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNotificationManager =  (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the NotificationChannel
        String channelName = this.getString(R.string.channel_default_name);
        String description = this.getString(R.string.channel_default_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notifications posted to the id CHANNEL_DEFAULT use this channel. Re-registering an
        // existing channel on later launches does not reset settings the user has changed, such as
        // importance.
        NotificationChannel mChannel = NotificationChannelHelper.create("CHANNEL_DEFAULT", channelName, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400 });
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Register channel with system
        mNotificationManager.createNotificationChannel(mChannel);
    }

    protected void observeLineupChanges( ) {
        ChannelLineupViewModel channelLineupViewModel = new ViewModelProvider(this).get(ChannelLineupViewModel.class);
        // Saves whatever list the static currentChannels holds at this moment; the result is
        // observed with this activity as owner and drives onLineupReviewFinished.
        channelLineupViewModel.saveLineup(UKLineupChangeReviewActivity.currentChannels).observe(this, this::onLineupReviewFinished);
    }

    /**
     * The lists are stored statically before the review screen launches so it can read them.
     * Example: one added and zero removed channels opens the review; both lists empty skips it and
     * saves immediately.
     */
    public void showLineupChanges(List channels, List added, List removed, int updated) {
        UKLineupChangeReviewActivity.setPendingChannels( channels, added, removed);
        if (((added.size() > 0) || (removed.size() > 0))) {
            Intent intent = new Intent(this, UKLineupChangeReviewActivity.class);
            lineupReviewLauncher.launch(intent);
        } else {
            observeLineupChanges();
        }
    }

    public void updateLineupIfRequested( Bundle savedInstanceState  ) {
        ChannelLineupViewModel channelLineupViewModel;
        SharedPreferences sharedPreferences = this.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        // This flag decides whether this launch refreshes the lineup before opening the startup
        // screen.
        boolean pending = sharedPreferences.getBoolean("UTILS_LINEUP_ACTION",false);
        if (pending) {
            //Check if instance state already exist (ie. screen rotated)
            if (savedInstanceState==null) {
                Log.w("Launcher Activity", "Update channel lineup...");
                progressDialog = new LoadingDialog();
                Bundle args = new Bundle();
                args.putString("dialogMessage", "Updating Channels...");
                progressDialog.setArguments(args);
                progressDialog.show(this.getSupportFragmentManager(), "ProcessingDialogFragment");
                // Forces the dialog into the fragment manager now, so a quick status or result
                // callback can find it by tag and dismiss it.
                this.getSupportFragmentManager().executePendingTransactions();
                String currentProviderId =  sharedPreferences.getString( "UTILS_PROVIDER_ID", "");
                channelLineupViewModel = new ViewModelProvider(this).get(ChannelLineupViewModel.class);
                // Errors and results arrive on separate observers: a positive status ends the
                // update, and a channel list continues to the review step.
                channelLineupViewModel.getStatus().observe( this, this::onFirstUpdateError);
                channelLineupViewModel.loadChannels(currentProviderId).observe(this, ( channels)->{
                    onProviderListReady(channelLineupViewModel, channels);
                });
            } else {
                // Reuse the channels already held by the view model
                channelLineupViewModel = new ViewModelProvider(this).get(ChannelLineupViewModel.class);
                channelLineupViewModel.getStatus().observe( this, this::onRefreshError);
                // The view model survives recreation, so this observes its existing channel list
                // instead of calling loadChannels again.
                channelLineupViewModel.getChannels().observe(this, ( channels)->{
                    onChannelListReady(channelLineupViewModel, channels);
                });
                // A save that the previous instance started reports to this one.
                if (channelLineupViewModel.getSaveResult() != null) {
                    channelLineupViewModel.getSaveResult().observe(this, this::onLineupReviewFinished);
                }
            }
        } else {
            openStartupScreen();
        }
    }

    public void finishLineupUpdate() {
        try {
            // The dialog is found by tag because the field may be null after recreation; any
            // exception from the lookup or dismiss is printed and swallowed so the startup screen
            // still opens.
            Fragment dialog = this.getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment");
            if (dialog != null) {
                ((DialogFragment) dialog).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.openStartupScreen();

    }

    /**
     * Error path. The return code and callback do not change the outcome: the dialog is closed and
     * the startup screen opened, just as in finishLineupUpdate.
     */
    public void onUpdateComplete(int rtnCode, Callable callback) {
        try {
            Fragment dialog = this.getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment");
            if (dialog != null) {
                ((DialogFragment) dialog).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.openStartupScreen();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences;
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);

        this.createNotificationChannel();

        sharedPreferences = this.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        servicesVersion = sharedPreferences.getInt( "UTILS_SERVICES_VERSION", 0 );
        // A missing or non-positive stored version is replaced with 2 so later readers see a set
        // value.
        if ( servicesVersion <= 0 ) {
            //force version
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt( "UTILS_SERVICES_VERSION", 2);
            editor.apply();
        }
        // savedInstanceState tells the update step whether to start a fresh load or reattach to
        // the view model's existing one.
        updateLineupIfRequested( savedInstanceState );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}

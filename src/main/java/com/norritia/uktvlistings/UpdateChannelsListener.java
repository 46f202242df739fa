/*
 * Handles the OK button of the update-channels dialog on UKChannelSettingsActivity. It shows a
 * progress dialog, loads the lineup for the stored provider, sends a positive status to the
 * activity's error dialog, and passes the loaded lists to its showLineupChanges.
 */
package com.norritia.uktvlistings;

import app.guide.LoadingDialog;
import app.tvguide.viewmodel.ChannelLineupViewModel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.util.List;

class UpdateChannelsListener implements DialogInterface.OnClickListener {
    final UKChannelSettingsActivity activity;

    UpdateChannelsListener( UKChannelSettingsActivity activity) {
        this.activity = activity;
    }

    private void handleUpdateError( Integer in) {
        if (in > 0) {
            this.activity.showErrorDialog( in, null);
        }
    }

    private void  onLineupsLoaded( ChannelLineupViewModel channelLineupViewModel, List channels) {
        channelLineupViewModel.removeChannelsObserver( this.activity);
        this.activity.showLineupChanges( channels, channelLineupViewModel.getAddedChannels(), channelLineupViewModel.getRemovedChannels(), channelLineupViewModel.getLineupVersion());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.progressDialog = new LoadingDialog();
        // The dialog cannot be cancelled, so the user cannot dismiss it while the load and review
        // are running; it closes through the activity's tag lookup.
        this.activity.progressDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("dialogMessage", "Updating Channels...");
        this.activity.progressDialog.setArguments(args);
        this.activity.progressDialog.show(this.activity.getSupportFragmentManager(), "ProcessingDialogFragment");
        SharedPreferences sharedPreferences =  this.activity.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        String currentProviderId =  sharedPreferences.getString( "UTILS_PROVIDER_ID", "");
        ChannelLineupViewModel channelLineupViewModel = new ViewModelProvider(activity).get(ChannelLineupViewModel.class);
        // Called before new observers are attached, so observers added earlier for this activity
        // by a previous update or by the restore path in onCreate do not also respond.
        channelLineupViewModel.removeObservers( activity);
        channelLineupViewModel.getStatus().observe( this.activity, this::handleUpdateError);
        channelLineupViewModel.loadChannels(currentProviderId).observe(this.activity, ( channels)->{
            onLineupsLoaded(channelLineupViewModel, channels);
        });
    }
}

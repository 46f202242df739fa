/*
 * Prompts the user to reduce the channel list and stores the answer as two boolean flags in the
 * shared preferences file. All three buttons clear the pending action flag. Positive and negative
 * set the done flag to true and neutral sets it to false; only positive then opens the channel
 * settings screen through the host activity. The dialog keeps no fields, so it has nothing to save
 * across recreation.
 */
package app.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.UKChannelSettingsActivity;
import com.norritia.uktvlistings.UKMainActivity;

public class ReduceChannelDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reduce_channel_dialog_title);
        builder.setMessage(R.string.reduce_channel_dialog_message)
                .setPositiveButton(R.string.reduce_right_button, (dialog, id) -> {
                            SharedPreferences preferences = getContext().getSharedPreferences(
                                    "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                            // The flags are applied before the settings screen is launched, so the
                            // answer is recorded whether or not the launch succeeds.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("STARTUP_REDUCE_CHANNEL_ACTION", false);
                            editor.putBoolean("STARTUP_REDUCE_CHANNEL_DONE", true);
                            editor.apply();
                            try {

                                // The intent is handed to the activity rather than started here,
                                // so launchChannelSettingsIntent decides how it is launched.
                                Intent intent = new Intent(getActivity(), UKChannelSettingsActivity.class);
                                // This requires requireActivity() to return a UKMainActivity. Otherwise the
                                // ClassCastException is logged and nothing opens.
                                UKMainActivity activity = (UKMainActivity) requireActivity();
                                activity.launchChannelSettingsIntent(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Dismissal comes after the try block, so the dialog closes even when
                            // the launch throws.
                            dialog.dismiss();
                        }
                )
                .setNegativeButton(R.string.reduce_left_button, (dialog, id) -> {
                    SharedPreferences preferences = getContext().getSharedPreferences(
                            "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("STARTUP_REDUCE_CHANNEL_ACTION", false);
                    editor.putBoolean("STARTUP_REDUCE_CHANNEL_DONE", true);
                    editor.apply();
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.reduce_neutral_button, (dialog, id) -> {
                    SharedPreferences preferences = getContext().getSharedPreferences(
                            "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Writing done as false here, with the action flag also false, is what
                    // separates this choice from the other two buttons.
                    editor.putBoolean("STARTUP_REDUCE_CHANNEL_ACTION", false);
                    editor.putBoolean("STARTUP_REDUCE_CHANNEL_DONE", false);
                    editor.apply();
                    dialog.dismiss();
                });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


}

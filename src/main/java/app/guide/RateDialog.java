/*
 * Asks the user to rate the app and records the answer as two boolean flags in the shared
 * preferences file. Each of the three buttons clears the pending request flag. The positive and
 * negative buttons mark the request done, the neutral button leaves it not done, and only the
 * positive button goes on to openStore. openStore targets the Play Store app directly when that
 * app can resolve the market link, and otherwise opens a web store address.
 */
package app.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;

import java.util.List;

import app.config.ApiEndpoints;

public class RateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_dialog_title);
        builder.setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.right_button, (dialog, id) -> {
                            // The flags are written with apply before the store is opened, so they
                            // are kept even if opening the store fails.
                            SharedPreferences preferences = getContext().getSharedPreferences(
                                    "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("STARTUP_RATE_REQUEST_ACTION", false);
                            editor.putBoolean("STARTUP_RATE_DONE", true);
                            editor.apply();
                            try {
                                final String appName = getContext().getPackageName();
                                // Any exception from openStore, such as no activity being able to
                                // handle the link, is printed here, and the dialog still closes.
                                openStore(getContext(),appName);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();
                        }
                )
                .setNegativeButton(R.string.left_button, (dialog, id) -> {
                    SharedPreferences preferences = getContext().getSharedPreferences(
                            "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("STARTUP_RATE_REQUEST_ACTION", false);
                    editor.putBoolean("STARTUP_RATE_DONE", true);
                    editor.apply();
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.neutral_button, (dialog, id) -> {
                    SharedPreferences preferences = getContext().getSharedPreferences(
                            "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("STARTUP_RATE_REQUEST_ACTION", false);
                    // Only this button writes done as false; with the request flag also false, the
                    // pair of flags tells this choice apart from the other two buttons.
                    editor.putBoolean("STARTUP_RATE_DONE", false);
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

    /**
     * Opens the store listing for the package name target, starting at most one activity.
     */
    public void openStore(Context context, String target) {
        String url = "market://details?id=" + target;

        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lists every installed activity that can handle the market link, with no filter flags.
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(mIntent, 0);
        for (ResolveInfo otherApp: otherApps) {

            // Matching on the package name of the resolving app picks the Play Store entry out of
            // what may be several handlers.
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // open in a new task, clearing activities above it and resetting the task if needed
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                mIntent.setComponent(componentName);
                context.startActivity(mIntent);

                // Returning ends the loop and skips the fallback below.
                return;
            }

        }
        // if Google Play is not present on the device, fall back to the store URL
        url = ApiEndpoints.PLAY_STORE_URL + target;
        // This runs when no handler belongs to the Play Store package, including when no handler
        // resolved at all.
        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(mIntent);
    }
}

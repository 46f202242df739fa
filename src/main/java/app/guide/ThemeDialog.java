/*
 * Lets the user pick a night-mode setting from a single-choice list. On OK it saves the setting's
 * name under UK_UTILS_THEME and reports it to the host activity through ThemeListener. onCreate
 * loads the name from the saved bundle or from preferences. onCreateDialog turns the name into a
 * row index and the list callback turns a tapped row back into a name, so both mappings depend on
 * the order of the themes array.
 */
package app.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;

public class ThemeDialog extends DialogFragment {
    SharedPreferences preferences = null;
    /**
     * Starts as the follow-system name, which is also the default read from preferences.
     */
    String  theme = "MODE_NIGHT_FOLLOW_SYSTEM";
    ThemeListener listener;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("currentTheme", theme);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String[] sortingArray = getResources().getStringArray(R.array.themes);
        // Row 3 is the fallback, so an unrecognised or null name preselects follow-system; for
        // example, "MODE_NIGHT_YES" gives row 1.
        int defaultSorting = 3;
        if ("MODE_NIGHT_NO".equals(theme)) {
            defaultSorting = 0;
        }
        else if ("MODE_NIGHT_YES".equals(theme)) {
            defaultSorting = 1;
        }
        else if ("MODE_NIGHT_AUTO_BATTERY".equals(theme)) {
            defaultSorting = 2;
        }
        else if ("MODE_NIGHT_FOLLOW_SYSTEM".equals(theme)) {
            defaultSorting = 3;
        }
        // Uses the AndroidX AppCompat builder rather than the platform AlertDialog builder that
        // the other dialogs here use.
        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder1.setTitle(R.string.theme)
                .setSingleChoiceItems(sortingArray, defaultSorting, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            theme = "MODE_NIGHT_NO";
                            break;
                        case 1:
                            theme = "MODE_NIGHT_YES";
                            break;
                        case 2:
                            theme = "MODE_NIGHT_AUTO_BATTERY";
                            break;
                        case 3:
                            theme = "MODE_NIGHT_FOLLOW_SYSTEM";
                        default:
                            break;
                    }



                })
                .setPositiveButton(R.string.positive_button, (dialog, id) -> {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("UK_UTILS_THEME", theme);
                    editor.apply();
                    // The dialog is dismissed before the listener runs, so the host is notified
                    // only after dismissal has begun.
                    dialog.dismiss();
                    listener.onThemeChanged(theme);
                })
                .setNegativeButton(R.string.negative_button, (dialog, id) -> dialog.dismiss());


        return builder1.create();
    }

    @Override
    public void onAttach(Context context) {
        // Verify that the host activity implements the callback interface
        super.onAttach( context);
        try {
            listener = (ThemeDialog.ThemeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ThemesDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        preferences = getActivity().getSharedPreferences(
                "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        if (savedInstanceState != null) {
            // Restoring from the bundle keeps an unconfirmed choice across recreation instead of
            // reverting to the saved theme.
            theme = savedInstanceState.getString("currentTheme");
        } else  {
            theme = preferences.getString("UK_UTILS_THEME", "MODE_NIGHT_FOLLOW_SYSTEM");
        }


    }

    /**
     * Implemented by the hosting activity; it receives the confirmed name after that name has been
     * stored.
     */
    public interface ThemeListener {
        /** Called when the user confirms the selected theme */
        void onThemeChanged(String newTheme);
    }
}

/*
 * Offers a single-choice list of sort orders and keeps the highlighted choice as a string key. On
 * OK it stores the key in the shared preferences file and passes it to the host activity's
 * SortListener. onCreate loads the key from the saved bundle on recreation, or else from
 * preferences with "number" as the default. onCreateDialog maps the key to a row index and the
 * list callback maps a tapped row back to a key, so both mappings must follow the order of the
 * sortingList array.
 */
package app.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;

public class SortDialog extends DialogFragment {
    SharedPreferences preferences = null;
    /**
     * Holds one of the five sort keys; onCreate assigns it in both of its branches before the
     * dialog is built.
     */
    String  primarySorting = "";
    SortListener listener;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("currentPrimarySorting", primarySorting);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String[] sortingArray = getResources().getStringArray(R.array.sortingList);
        // An unknown or null key preselects row 0. For example, "name" gives row 2, and the stored
        // default "number" gives row 1.
        int defaultSorting = 0;
        if ("channelOrder".equals(primarySorting)) {
            defaultSorting = 0;
        }
        else if ("number".equals(primarySorting)) {
            defaultSorting = 1;
        }
        else if ("name".equals(primarySorting)) {
            defaultSorting = 2;
        }
        else if ("popular".equals(primarySorting)) {
            defaultSorting = 3;
        }
        else if ("favorite".equals(primarySorting)) {
            defaultSorting = 4;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort_by)
                .setSingleChoiceItems(sortingArray, defaultSorting, (dialog, which) -> {
                    // A row index outside 0 to 4 leaves the key unchanged.
                    switch (which) {
                        case 0:
                            primarySorting = "channelOrder";
                            break;
                        case 1:
                            primarySorting = "number";
                            break;
                        case 2:
                            primarySorting = "name";
                            break;
                        case 3:
                            primarySorting = "popular";
                            break;
                        case 4:
                            primarySorting = "favorite";
                        default:
                            break;
                    }



                })
                .setPositiveButton(R.string.positive_button, (dialog, id) -> {
                    // Cancel writes nothing, so the stored order changes only here.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("UTILS_PRIMARY_SORTING", primarySorting);
                    editor.apply();
                    listener.onSortingChanged(primarySorting);
                    dialog.dismiss();
                        }
                )
                .setNegativeButton(R.string.negative_button, (dialog, id) -> dialog.dismiss());


        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Verify that the host activity implements the callback interface
        super.onAttach( context);
        try {
            listener = (SortDialog.SortListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        preferences = getActivity().getSharedPreferences(
                "UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        if (savedInstanceState != null) {
            primarySorting = savedInstanceState.getString("currentPrimarySorting");
        } else  {
            // On first use the default "number" applies, which preselects the second row.
            primarySorting = preferences.getString("UTILS_PRIMARY_SORTING", "number");
        }


    }

    /**
     * Implemented by the hosting activity; it receives the confirmed key after the preference has
     * been applied.
     */
    public interface SortListener {
        /** Called when the user confirms the selected sorting */
        void onSortingChanged(String newPrimarySorting);
    }
}

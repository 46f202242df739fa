/*
 * Lets the user tick any number of programme categories in a multi-choice list and applies the
 * choice to both the shared preferences file and the application object. onCreate fills the
 * working set, from a saved bundle on recreation or else from the application's current
 * categories, and loads the value array. onCreateDialog marks the rows whose value is in the set,
 * and the list callback keeps the set in step with each tick. OK writes the set and Clear replaces
 * it with the full value array; both then notify the host activity, which onAttach requires to
 * implement CategoryListener.
 */
package app.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.TVListingsApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CategoryDialog extends DialogFragment {
    /**
     * Working selection of category values; the checkbox callback edits it in place, and restore
     * and Clear replace it wholesale.
     */
    Set selected = new HashSet();
    SharedPreferences preferences = null;
    CategoryListener listener;
    String[]  categories;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The cast holds because the set is either created as a HashSet or read back from this
        // same key. Saving it lets a rotation keep ticks the user has not yet confirmed.
        bundle.putSerializable("currentCategory", (HashSet) selected);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Row labels come from this array, while each tick is stored as the value at the same
        // index of categories, so the two arrays are matched position by position.
        final String[] categoryArray = getResources().getStringArray(R.array.categories);

        // For example, values {A, B, C} with only B in the selection give {false, true, false},
        // which preselects just the middle row.
        boolean[] selectedState = new boolean[categories.length];
        for (int index = 0; index < categories.length; index++) {
            if ( selected.contains(categories[index]) ) {
                selectedState[index] = true;
            }
            else {
                selectedState[index] = false;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.categories)
                .setMultiChoiceItems(categoryArray, selectedState, (dialog, which, isChecked) -> {
                    // which is the tapped row index and is used directly as the index into the
                    // value array.
                    if (isChecked) {
                        if (!selected.contains(categories[which])) {
                            selected.add(categories[which] );
                        }

                    }
                    else if (selected.contains(categories[which])) {
                        selected.remove(categories[which]);
                    }
                })
                .setPositiveButton(R.string.positive_button, (dialog, id) -> {
                    // An empty selection is neither saved nor pushed to the application, so the
                    // stored categories stay as they were, yet the listener below still fires.
                    if (selected.size() > 0) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putStringSet("UTILS_SET_CATEGORY", selected);
                        editor.apply();
                        try {
                            // If the application object is not a TVListingsApplication, the cast
                            // throws and the exception is printed; the preference write above has
                            // already taken effect.
                            TVListingsApplication app = (TVListingsApplication) getActivity().getApplication();
                            app.setCategories(selected);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    listener.onCategoriesChanged(CategoryDialog.this);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.negative_button, (dialog, id) -> {
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.clear_button, (dialog, id) -> {
                    String [] categoryArray1 = getResources().getStringArray(R.array.clearCategories);
                    // Clear selects every value in the array rather than none, and it saves at
                    // once without needing OK.
                    selected = new HashSet(Arrays.asList(categoryArray1));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putStringSet("UTILS_SET_CATEGORY", selected);
                    editor.apply();
                    try {
                        TVListingsApplication app = (TVListingsApplication) getActivity().getApplication();
                        app.setCategories(selected);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onCategoriesChanged(CategoryDialog.this);
                    dialog.dismiss();
                });


        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Verify that the host activity implements the callback interface
        super.onAttach( context);
        try {
            // Binding here, before onCreate, means listener is set before any button can call it.
            listener = (CategoryDialog.CategoryListener) context;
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
        // A restored bundle takes priority over the application state, so unconfirmed edits
        // survive recreation.
        if (savedInstanceState != null) {
            selected = (Set) savedInstanceState.getSerializable("currentCategory");
        } else  {
            try {
                TVListingsApplication app = (TVListingsApplication) getActivity().getApplication();
                Set tmpSet = app.getCategories();
                // If the lookup fails, for instance on a null set, the exception is printed and
                // the selection starts empty.
                selected.addAll(tmpSet);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This must be set before onCreateDialog runs, which sizes selectedState from it.
        categories = getResources().getStringArray(R.array.clearCategories);



    }

    /**
     * Implemented by the hosting activity; it is called after OK or Clear, and never after Cancel.
     */
    public interface CategoryListener {
        /** Called when the category selection has been applied */
        void onCategoriesChanged(DialogFragment dialog);
    }
}

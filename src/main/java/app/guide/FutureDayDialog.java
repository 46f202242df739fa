package app.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;

/**
 * Single-choice day picker. Needs "activeDay" and "dayArray" in its arguments and reports the
 * confirmed row index to the host through FutureDayListener.
 */
public class FutureDayDialog extends DialogFragment {
    int activeDay = 0;
    String[] dayArray;

    FutureDayListener listener;
    public interface FutureDayListener {
        /** Called when the user confirms the selected day */
        void onDaySelected(DialogFragment dialog, int whichDay);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keeps the highlighted row across recreation. onCreateDialog reads it back under the same key and
        // overrides the argument value.
        bundle.putInt("activeDay", activeDay);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            activeDay = savedInstanceState.getInt("activeDay");
        }
        // an out-of-range day preselects and stands for the first entry
        int checkedDay = activeDay;
        if (checkedDay >= dayArray.length) {
            checkedDay = 0;
            activeDay = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(dayArray, checkedDay, (dialog, which) -> {
            // Only in-range rows update the selection, so activeDay changes only through a valid
            // tap.
            if(dayArray.length>which) {
                activeDay = which;
            }

        })
                .setPositiveButton(R.string.positive_button, (dialog, id) -> {
                    // Confirming without tapping passes the preselected day.
                    listener.onDaySelected(FutureDayDialog.this, activeDay);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.negative_button, (dialog, id) -> {
                    dialog.dismiss();
                });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Verify that the host activity implements the callback interface
        super.onAttach( context);
        try {
            listener = (FutureDayDialog.FutureDayListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FutureDayDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        activeDay = args.getInt("activeDay");
        // dayArray must be supplied, because onCreateDialog reads its length before building the list.
        dayArray = args.getStringArray("dayArray");

    }
}

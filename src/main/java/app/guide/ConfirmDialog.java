/*
 * Builds a two-button alert and reports the choice to the host activity, which onAttach casts to
 * ConfirmListener. The button handlers call that listener, so they rely on onAttach having run
 * first. The positive button discards and the negative one saves, and each passes the dialog
 * itself so the host can tell which dialog answered.
 */
package app.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;

/**
 * Asked on leaving the channel settings: leave without saving, or save first.
 */
public class ConfirmDialog extends DialogFragment {

    ConfirmListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirm_leave_title)
                .setMessage(R.string.confirm_leave_message)
                .setPositiveButton(R.string.discard_button, (dialog, id) -> listener.onStationSettingsConfirmed(ConfirmDialog.this))
                .setNegativeButton(R.string.save_button, (dialog, id) -> listener.onStationSettingsCancelled(ConfirmDialog.this));
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Verify that the host activity implements the callback interface
        super.onAttach(context);
        try {
            listener = (ConfirmListener) context;
        } catch (ClassCastException e) {
            // Rethrows with the host's description, so the failure names the activity that lacks
            // the interface; the dialog cannot report a choice without it.
            throw new ClassCastException(context.toString() + " must implement ConfirmListener");
        }
    }

    public interface ConfirmListener {
        /** Called when the user leaves without saving */
        void onStationSettingsConfirmed(DialogFragment dialog);

        /** Called when the user saves before leaving */
        void onStationSettingsCancelled(DialogFragment dialog);
    }
}

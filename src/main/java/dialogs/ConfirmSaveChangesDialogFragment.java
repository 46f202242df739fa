/*
 * Builds a two-button alert that asks whether to save or discard changes, and routes the answer to
 * the host activity. onAttach runs before onCreateDialog, so the listener is taken from the host
 * context before either button lambda can fire. Each callback receives this fragment, so a host
 * that shows several dialogs can tell which one answered.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.norritia.uktvlistings.R;

/**
 * Asked on leaving a list with removed rows: save the removals, or discard them.
 */
public class ConfirmSaveChangesDialogFragment extends DialogFragment {

    /**
     * Package-private and null until onAttach; it holds the host activity cast to the callback
     * interface.
     */
    SaveChangesListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_changes_title)
                .setMessage(R.string.save_changes_message)
                .setPositiveButton(R.string.save_button, (dialog, id) -> listener.onSaveChanges(ConfirmSaveChangesDialogFragment.this))
                .setNegativeButton(R.string.discard_button, (dialog, id) -> listener.onDiscardChanges(ConfirmSaveChangesDialogFragment.this));
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Verify that the host activity implements the callback interface
        super.onAttach(context);
        try {
            listener = (SaveChangesListener) context;
        } catch (ClassCastException e) {
            // Failing here, with the host's name in the message, stops a host that lacks the
            // interface at attachment rather than at a later button press.
            throw new ClassCastException(context.toString() + " must implement SaveChangesListener");
        }
    }

    public interface SaveChangesListener {
        void onDiscardChanges(DialogFragment dialog);

        void onSaveChanges(DialogFragment dialog);
    }
}

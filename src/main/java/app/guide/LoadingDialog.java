/*
 * Shows a progress dialog whose text comes from the fragment's arguments. onCreate reads the
 * "dialogMessage" argument before onCreateDialog builds the dialog, so arguments must be set when
 * the fragment is created. The "Processing" default is overwritten even when the key is absent.
 */
package app.guide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class LoadingDialog extends DialogFragment {
    ProgressDialog progressDialog;
    String  message = "Processing";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);



        return progressDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        message = args.getString("dialogMessage");


    }



}

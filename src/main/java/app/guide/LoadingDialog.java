package app.guide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Non-cancelable progress dialog whose text comes from the "dialogMessage" argument.
 */
public class LoadingDialog extends DialogFragment {
    ProgressDialog progressDialog;
    String  message = "Processing";
    @Override
    public Dialog X1(Bundle savedInstanceState) {
            progressDialog = new ProgressDialog(n());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);



        return progressDialog;
    }

    @Override
    public void p0(Context context) {
        super.p0( context);

    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);

        Bundle args = s();
        // This replaces the "Processing" default. A missing key leaves the message null.
        message = args.getString("dialogMessage");


    }



}

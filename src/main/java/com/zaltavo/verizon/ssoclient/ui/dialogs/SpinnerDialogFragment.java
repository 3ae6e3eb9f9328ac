/*
 * Builds the wait dialog as an indeterminate ProgressDialog that shows the ResourceStrings wait
 * message and that the user cannot cancel.
 */
package com.zaltavo.verizon.ssoclient.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import unnamed.ResourceStrings;

/**
 * The spinner InitActivity shows until it is dismissed.
 */
public class SpinnerDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(ResourceStrings.waitMessage));
        // setCancelable is set on the fragment, not on the dialog, so back presses and taps
        // outside do not close it; only code can dismiss it.
        setCancelable(false);
        return dialog;
    }
}

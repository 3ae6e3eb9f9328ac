/*
 * Obtains the permissions AccountUtils reports as required and, when none are needed or the
 * request is granted, broadcasts an init user entry before finishing with OK. If AccountUtils says
 * an explanation is needed, message 91003 is shown first and its OK button starts the system
 * request; the answer arrives in onRequestPermissionsResult. A refusal is either logged as 1003 or
 * shown as message 1003, depending on the SILENT extra.
 */
package com.zaltavo.verizon.ssoclient.ui.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.BaseActivity;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zaltavo.verizon.ssoclient.ui.dialogs.DialogButtonCodes;
import com.zaltavo.verizon.ssoengine.library.OnClientRequestReceiver;
import com.zaltavo.verizon.ssoengine.library.account.AccountUtils;

/**
 * Requests the permissions the engine needs from the user.
 */
public class PermissionsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private String resultMessage;

    /**
     * Kept from onCreate so the OK button in onDialogDismissed requests the same set.
     */
    private String[] permissions = null;

    /**
     * Targets OnClientRequestReceiver explicitly with OperationID init; that receiver passes the
     * intent on to ProcessUserEntryService.
     */
    private void sendUserEntry() {
        Intent newIntent = new Intent(this, OnClientRequestReceiver.class);
        newIntent.putExtra("OperationID", "init");
        newIntent.setAction("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
        sendBroadcast(newIntent);
    }

    @Override
    public final void onDialogDismissed(DialogFragment dialog, int button) {
        super.onDialogDismissed(dialog, button);

        if (dialog.isVisible() || !dialog.isRemoving()) {
            dialog.dismiss();
        }

        // if user pressed cancel -- log result code 1003 and exit
        if (button == DialogButtonCodes.Button.CANCEL) {
            Log.w("Result Code", "1003", null);
            finishWithOk();
        }

        // if user pressed "ok" -- request permissions
        if (button == DialogButtonCodes.Button.OK) {
            AccountUtils.requestPermissions(this, permissions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultMessage = getResultMessage();

        // obtain list of permissions we need to request
        permissions = AccountUtils.getRequiredPermissions(this);

        // if there's nothing to request from the user -- send the user entry and exit
        if (permissions.length == 0) {
            sendUserEntry();
            finishWithOk();
            return;
        }

        if (AccountUtils.shouldExplainPermissions(this, permissions)) {
            // show message 91003 first; its OK button requests the permissions
            showMessage(91003, resultMessage);
        } else {
            AccountUtils.requestPermissions(this, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The parameter hides the field, so the grant is judged on the permissions returned with
        // this result.
        boolean result = AccountUtils.isRequestGranted(requestCode, permissions, grantResults);
        if (result) {
            sendUserEntry();
            finishWithOk();
        } else {
            Intent intent = getIntent();
            // A missing intent or SILENT extra counts as silent, so message 1003 is shown only
            // when SILENT is explicitly false.
            boolean silent = ((intent != null) ? intent.getBooleanExtra("SILENT", true) : true);
            if (silent) {
                Log.w("Result Code", "1003", null);
                finishWithOk();
            } else {
                showMessage(1003, resultMessage);
            }
        }
    }
}

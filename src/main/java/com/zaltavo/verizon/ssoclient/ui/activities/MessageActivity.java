/*
 * Shows a message dialog for the ReturnCode extra with the base activity's result message, and
 * finishes with OK once that dialog is dismissed; a missing extra or code 1 finishes at once.
 */
package com.zaltavo.verizon.ssoclient.ui.activities;

import android.app.DialogFragment;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.BaseActivity;

/**
 * Simple message dialog for arbitrary codes and message strings.
 */
public class MessageActivity extends BaseActivity {

	@Override
	public final void onDialogDismissed(DialogFragment dialog, int button) {
		super.onDialogDismissed(dialog, button);

		if (dialog.isVisible() || !dialog.isRemoving()) {
			dialog.dismiss();
		}

		finishWithOk();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("ReturnCode") == false) {
			finish();
			return;
		}

		// ReturnCode must be a numeric string; other text makes parseInt throw
		// NumberFormatException.
		int returnCode = Integer.parseInt(getIntent().getExtras().getString("ReturnCode"));
		String resultMessage = getResultMessage();
		if (returnCode == 1) {
			finish();
		} else {
			showMessage(returnCode, resultMessage);
		}
	}
}

/*
 * Shows a message in one of two modes. If a "ReturnCode" extra is present, it shows the dialog for
 * that code, unless the code is 1. Otherwise it shows the MESSAGE layout with the string resource
 * named by "MessageID". Any dialog button finishes with OK, and the onOk button handler simply
 * finishes.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.ButtonTarget;
import unnamed.LayoutIds;
import unnamed.ViewIds;

public class MessageActivity extends BaseActivity {
	
	private static final int EXPECTED_SESSION_ACTIVE = 1;

		
	@Override
	public final void onButtonClick(Dialog dialog, ButtonTarget button) {
		super.onButtonClick(dialog, button);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		finishWithOk();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("ReturnCode")) {
			// ReturnCode arrives as a string extra and is parsed, so a non-numeric value throws
			// NumberFormatException.
			int returnCode = Integer.parseInt(getIntent().getExtras().getString("ReturnCode"));
			if (returnCode != EXPECTED_SESSION_ACTIVE) {
				
				// The operation id is set before the dialog is shown.
				setOperationId("getSubscriberInfo");
				showDialog(returnCode);
			}
		} else {

			//launched with explicit message id
			setContentView(LayoutIds.MESSAGE);
			
			TextView messageTextView = (TextView) findViewById(ViewIds.MESSAGE);
			
			int msgId = 0;
			// getInt yields 0 for a missing key, so 0 means "no message" and the layout's own text
			// stays.
			if(getIntent() != null && getIntent().getExtras().getInt("MessageID") != 0)
				msgId = getIntent().getExtras().getInt("MessageID");
			
			if(msgId != 0)
				messageTextView.setText(msgId);
		}
	}

	
	public void onOk(View view) {
		finish();
	}
}

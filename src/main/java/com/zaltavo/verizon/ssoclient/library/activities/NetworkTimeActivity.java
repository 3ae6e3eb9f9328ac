/*
 * Shows dialog 1002 at creation. If the user answers it with BUTTON1, a "changeTime" operation is
 * sent to the engine. The activity then finishes.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ButtonTarget;
import unnamed.MessageDialog;

public class NetworkTimeActivity extends BaseActivity {
	
	@Override
	public final void onButtonClick(Dialog dialog, ButtonTarget button) {
		super.onButtonClick(dialog, button);
		// Returning here skips finish, so the activity stays open if the dialog was already
		// closed.
		if(!dialog.isShowing()) return;

		int dialogType = ((MessageDialog) dialog).dialogType;
		dialog.dismiss();

		switch (dialogType) {
		
		case 1002:
			if (button == ButtonTarget.BUTTON1) {
				Intent intent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
				intent.putExtra("OperationID", "changeTime");
				startOperation(intent);
			}
			break;

		default:
			break;
		}
		
		// Reached for every dialog type, so the activity lives only as long as its dialog.
		finish();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(1002);
	}
}

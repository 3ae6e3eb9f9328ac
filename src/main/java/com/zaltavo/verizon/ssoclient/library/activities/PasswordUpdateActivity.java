/*
 * Sets a new password at the end of the forgot-login flow. onCreate reads the "ep" bundle for Role
 * and SCI. onNext validates the password pair, then forwards the bundle's other entries plus the
 * new password as a SEND_USER_ENTRY operation with a PasswordUpdateResultListener. onButtonClick
 * either keeps the user here, opens the profile or prepay message, or finishes. onPrevious hands
 * the same bundle back to ForgotLogin3Activity.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Set;

import unnamed.ButtonTarget;
import unnamed.BundleCallback;
import unnamed.LayoutIds;
import unnamed.MessageDialog;
import unnamed.PasswordUpdateResultListener;
import unnamed.ProgressDialogHelper;
import unnamed.ResourceStrings;
import unnamed.ViewIds;

public class PasswordUpdateActivity extends BaseActivity {
	
	private static int visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	private static int hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private int pendingAction = 1000;
	private Bundle savedBundle = null;
	/**
	 * This default survives only when no "ep" bundle arrives; with a bundle, role is overwritten
	 * by its "Role" value, even if that is null.
	 */
	private String role = "AccountHolder";
	/**
	 * Stays true unless "SCI" is present; Boolean.parseBoolean gives true only for "true" in any
	 * letter case.
	 */
	private boolean sciFlag = true;
	
	private String newPassword;
	private CheckBox showPasswordBox;
	private ProgressDialogHelper requestHelper;
	private EditText passwordField;
	private EditText confirmField;

	private BundleCallback sendListener = new PasswordUpdateResultListener(this);
	
	
	@Override
	public final void onCancel() {
		if (pendingAction == 1) {
			finishWithOk();
			return;
		}
	}

	
	@Override
	public final void onButtonClick(Dialog dialog, ButtonTarget button) {
		super.onButtonClick(dialog, button);
		if(!dialog.isShowing()) return;
		
		MessageDialog msg = (MessageDialog) dialog;
		int dialogType = msg.dialogType;
		dialog.dismiss();

		switch (dialogType) {
		
		case -104:
		case -18:
		case -16:
			// For these types a non-BUTTON2 press only dismisses, and BUTTON2 falls through to
			// finishWithOk below.
			if(button != ButtonTarget.BUTTON2) return;
			break;
		
		case -1001:
		case -1000:
		case -5:
		case -4:
		case -2:
		case -1:
		case 0:
			if(button != ButtonTarget.BUTTON2) return;
			break;

		case -8:
			if (button != ButtonTarget.BUTTON2) {
				// Any button other than BUTTON2 opens a new screen and returns without finishing:
				// ProfileActivity normally, or MessageActivity with the prepay text when the role
				// is "Prepay".
				Intent intent = new Intent(this, ProfileActivity.class);

				if (role != null && "Prepay".equals(role)) {
					intent = new Intent(this, MessageActivity.class);
					intent.putExtra("MessageID", ResourceStrings.PREPAY_MESSAGE);      		
				}
				startActivityForResult(intent, 1);
				return;
			}
			break;
		
		case 100000:
			finishWithOk();
			return;
			
		default:
			break;
		}

		// Every path that does not return earlier finishes the activity.
		finishWithOk();
		return;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
      	setContentView(LayoutIds.PASSWORD_UPDATE);
      	
		requestHelper = new ProgressDialogHelper(PasswordUpdateActivity.this);     	
    	showPasswordBox = (CheckBox) findViewById(ViewIds.SHOW_PASSWORD);
    	passwordField = (EditText) findViewById(ViewIds.PASSWORD);
    	confirmField = (EditText) findViewById(ViewIds.CONFIRM_PASSWORD);
    	
		if (getIntent().getExtras() != null) {
			
			savedBundle = getIntent().getExtras().getBundle("ep");
			
			if (savedBundle != null) {
				role = savedBundle.getString("Role");				

				if (savedBundle.getString("SCI") != null) {
					sciFlag = Boolean.parseBoolean(savedBundle.getString("SCI"));					
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		requestHelper.dismissDialog();
	}
	
	public void onNext(View view) {
		newPassword = passwordField.getText().toString();
		String confirmstr = confirmField.getText().toString();

		// The value -1 means "no error". The checks run in order, so an empty password reports 103
		// before the mismatch check. Example: "abc" with confirm "abd" gives 104, while "abcdefgh"
		// confirmed gives 103 because it has no digit.
		int error_msg = -1;
		if (newPassword.length() == 0) {
			error_msg = 103;
		} else if (!newPassword.equals(confirmstr)) {
			error_msg = 104;
		} else if (!newPassword
				.matches("(?=[A-Za-z0-9]*[0-9])(?=[A-Za-z0-9]*[A-Za-z])[A-Za-z0-9]{8,20}")) {
			error_msg = 103;
		}

		if (error_msg != -1) {
			showDialog(error_msg);
			return;
		}

		try {			
			requestHelper.showWaitDialog();			

			Intent intent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");

			// Requires the "ep" bundle read in onCreate.
			Set<String> keys = savedBundle.keySet();
			String key;
			
			// Pass on the saved extras except ChallengeQuestionText, Role and SCI
			for(Iterator<String> iter = keys.iterator(); iter.hasNext(); ) {

				key = iter.next();
				// The three UI-only keys are dropped; OperationID and any other string entries are
				// passed on unchanged.
				if (!key.equals("ChallengeQuestionText") && !key.equals("Role") && !key.equals("SCI")) {
					intent.putExtra(key, savedBundle.getString(key));
				}
			}
			intent.putExtra("NewPassword", newPassword);
			intent.putExtra("ConfirmNewPassword", confirmstr);

			startOperationWithCallback(intent, sendListener);
		}
		catch (Exception e) {
			requestHelper.dismissDialog();
		}
	}
	

	
	public void onPrevious(View view) {
		Intent intent = new Intent(this, ForgotLogin3Activity.class);

		// Passing the same bundle back lets ForgotLogin3Activity rebuild its state when the user
		// goes back.
		intent.putExtra("ep", savedBundle);
		startActivityForResult(intent, 1);
	}
	
	
	public void onShowHidePassword(View view) {
		// Both password fields switch together so the pair stays consistently visible or hidden.
		int inputType = showPasswordBox.isChecked() ? visibleInputType : hiddenInputType;
		passwordField.setInputType(inputType);
		confirmField.setInputType(inputType);
	}

	
	public static ProgressDialogHelper getRequestHelper(PasswordUpdateActivity activity) {
		return activity.requestHelper;
	}

	
	/**
	 * Exposes the parsed SCI value to the result listener.
	 */
	public static boolean getSciFlag(PasswordUpdateActivity activity) {
		return activity.sciFlag;
	}

}

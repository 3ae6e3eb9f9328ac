/*
 * Replaces a temporary password with a new one. onCreate fills and locks the temporary-password
 * field from a "TempPassword" extra and takes "Role". For MessageID 2000 or 2001 it also shows a
 * catalog message and installs sessionListener as the static BroadcastSender.callback. onNext
 * validates the temporary password and the new password pair, then sends "modifyTempPassword" with
 * a TempPasswordResultListener. onButtonClick can relaunch login, open the profile with the role,
 * or finish.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;

import unnamed.BroadcastSender;
import unnamed.ButtonTarget;
import unnamed.BundleCallback;
import unnamed.LayoutIds;
import unnamed.MessageCatalog;
import unnamed.MessageDialog;
import unnamed.PhoneNumberHelper;
import unnamed.ProgressDialogHelper;
import unnamed.TempPasswordListener;
import unnamed.TempPasswordResultListener;
import unnamed.ViewIds;

public class TempPasswordUpdateActivity extends SubscriberInfoActivity {
	
	private static int visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	private static int hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	
	private int pendingAction = 1000;
	private Bundle savedBundle;
	private String newPassword;
	private String tempPassword;
	private ProgressDialogHelper requestHelper;
	private CheckBox showPasswordBox;
	private EditText passwordField;
	private EditText tempPasswordField;
	private EditText confirmField;
	private EditText phoneField;

	private BundleCallback sendListener = new TempPasswordResultListener(this);
	/**
	 * This listener is separate from sendListener and is only installed, on BroadcastSender, when
	 * message 2000 or 2001 is shown.
	 */
	private BundleCallback sessionListener = new TempPasswordListener(this);

	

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
		Intent intent = null;
		
		switch (dialogType) {
		
		case -1001:
		case -1000:
		case -14:
		case -12:
		case -5:
		case -4:
		case -2:
		case -1:
		case 0:
			// For these types only BUTTON2 finishes; other buttons leave the form open.
			if (button == ButtonTarget.BUTTON2) {
				finishWithOk();
			}
			break;
			
		// Let the user log in again
		case -210:
		// Any button other than BUTTON2 on -210 or -200 opens a fresh LoginActivity.
		case -200:
			if (button != ButtonTarget.BUTTON2) {
				intent = new Intent(this, LoginActivity.class);
			}
			else {
				finishWithOk();
			}
			break;
			
		case -8:
			if (button != ButtonTarget.BUTTON2) {
				intent = new Intent(this, ProfileActivity.class);
				// Passing the role lets ProfileActivity redirect Prepay users or skip its own
				// subscriber-info request.
				intent.putExtra("Role", role);
			}
			else {
				finishWithOk();
			}
			break;
			
		default:
			finishWithOk();
			break;
		}

		if (intent != null) {
			startActivityForResult(intent, 1);
		}

		return;
	}

	
	
	
	@Override
	public final void startForgotFlow() {

		Intent intent;

		// Same routing as LoginActivity: only "AccountMember" goes to ForgotLogin3Activity.
		if("AccountMember".equals(role)) {
			intent = new Intent(getApplicationContext(), ForgotLogin3Activity.class);
		}
		else {
			intent = new Intent(getApplicationContext(), ForgotLogin2Activity.class);			
		}
		Bundle b = new Bundle();
		b.putString("OperationID", operationId);
		b.putString("Role", role);
		b.putString("ChallengeQuestionText", challengeQuestionText);
		b.putString("SCI", sci);

		intent.putExtra("ep",b);
		startActivityForResult(intent, 1);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

      	setContentView(LayoutIds.TEMP_PASSWORD_UPDATE);
      	
    	requestHelper = new ProgressDialogHelper(TempPasswordUpdateActivity.this);     	
    	showPasswordBox = (CheckBox) findViewById(ViewIds.SHOW_PASSWORD);
    	phoneField = (EditText) findViewById(ViewIds.PHONE_NUMBER);
    	tempPasswordField = (EditText) findViewById(ViewIds.TEMP_PASSWORD);
    	passwordField = (EditText) findViewById(ViewIds.PASSWORD);
    	confirmField = (EditText) findViewById(ViewIds.CONFIRM_PASSWORD);
    	
		// Every extra is optional; without extras only the phone number is filled in.
		if (getIntent().getExtras() != null) {
			
			 Bundle incomingBundle = getIntent().getExtras();
						 
			 //get the temporary password from the Bundle and populate it in the password field
			 populateTempPassword(incomingBundle);
			 
			 // The inherited role is replaced only when the extra is present.
			 if(incomingBundle.getString("Role") != null) {
				 role = incomingBundle.getString("Role");				 
			 }

			 int messageId = getIntent().getExtras().getInt("MessageID");
			 
			 // Only message ids 2000 and 2001 open the dialog; the non-zero test is implied by
			 // them.
			 if (messageId != 0 && (messageId == 2000 || messageId == 2001)) {
				 
			 //call the helper method to open dialog for displaying this message
           	 	try {
            	 HashMap<String, Object> params = null;
            	 // Fetch the message for this message id
                 params = MessageCatalog.getMessage(this, messageId, "modifyTempPassword");            	 
                 
                 // The catalog lookup uses the "modifyTempPassword" operation, and the helper
                 // receives 60000 and 1000 along with the message parameters.
                 requestHelper.showDialog(params, 60*1000, 1000);
                 
             	 // This assignment replaces whatever callback the static field held. It runs only
             	 // if showDialog did not throw.
             	 BroadcastSender.callback = sessionListener;

             } catch (Exception e) {
            	 requestHelper.dismissDialog();
             }
			 }
		}
		
		phoneField.setText(PhoneNumberHelper.getPhoneNumber(this));
		// The phone number is shown read-only
		phoneField.setEnabled(false);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		requestHelper.dismissDialog();
	}
	
	public void onNext(View view) {
		newPassword = passwordField.getText().toString();
		// The field is read even when locked, because a disabled EditText still holds the text set
		// from the extra.
		tempPassword = this.tempPasswordField.getText().toString();
		String confirmstr = confirmField.getText().toString();

		int error_msg = -1;

		// The temporary password is checked first, so an empty temporary field reports 113 even
		// when the new password is also empty. Example: temp "x", new "abc12345", confirm
		// "abc12345" passes to sending.
		if (tempPassword.length() == 0) {
			error_msg = 113;
		} else if (newPassword.length() == 0) {
			error_msg = 103;
		} else if (!newPassword.equals(confirmstr)) {
			error_msg = 104;
		} else if (!newPassword.matches("(?=[A-Za-z0-9]*[0-9])(?=[A-Za-z0-9]*[A-Za-z])[A-Za-z0-9]{8,20}")) {
			error_msg = 103;
		}

		if (error_msg != -1) {
			showDialog(error_msg);
		}
		else {
			try {
				requestHelper.showWaitDialog();			
	
				Intent intent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
				intent.putExtra("OperationID","modifyTempPassword");	
				intent.putExtra("TempPassword", tempPassword);
				intent.putExtra("NewPassword", newPassword);
				intent.putExtra("ConfirmNewPassword", confirmstr);
	
				startOperationWithCallback(intent, sendListener);
			}
			catch (Exception e) {
				requestHelper.dismissDialog();
			}
		}
	}

	
	public void onShowHidePassword(View view) {
		int inputType = showPasswordBox.isChecked() ? visibleInputType : hiddenInputType;
		passwordField.setInputType(inputType);
		confirmField.setInputType(inputType);
		// All three password fields follow the one checkbox.
		tempPasswordField.setInputType(inputType);
	}

	
	private void populateTempPassword(Bundle incomingBundle) {
		 tempPassword = incomingBundle.getString("TempPassword");
		 // A null or empty value leaves the field editable for the user to type in.
		 if(tempPassword != null && !"".equals(tempPassword)) {
			 tempPasswordField.setText(tempPassword) ;
			 tempPasswordField.setEnabled(false);
		 }			 
	}
	
	
	public static ProgressDialogHelper getRequestHelper(TempPasswordUpdateActivity activity) {
		return activity.requestHelper;
	}

	
	public static Bundle setSavedBundle(TempPasswordUpdateActivity activity, Bundle savedBundle) {
		return activity.savedBundle = savedBundle;
	}

	
	public static Bundle getSavedBundle(TempPasswordUpdateActivity activity) {
		return activity.savedBundle;
	}

	
	/**
	 * Static entry point so a listener can refill the temporary password from a later bundle.
	 */
	public static void populateTempPasswordFrom(TempPasswordUpdateActivity activity, Bundle someBundle) {
		activity.populateTempPassword(someBundle);
	}
}

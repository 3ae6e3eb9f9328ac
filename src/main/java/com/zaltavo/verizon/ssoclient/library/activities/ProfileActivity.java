/*
 * Creates a profile by having the user choose a password. The role comes from the extras. A
 * "Prepay" role is redirected to MessageActivity with the prepay text, and this activity finishes
 * before any layout is set. Otherwise it shows the phone number read-only and, when no role is
 * known, requests subscriber info through the inherited requestSubscriberInfo. onNext validates
 * the password pair and sends a "createProfile" operation with a ProfileResultListener.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import unnamed.ButtonTarget;
import unnamed.BundleCallback;
import unnamed.LayoutIds;
import unnamed.MessageDialog;
import unnamed.PhoneNumberHelper;
import unnamed.ProfileResultListener;
import unnamed.ProgressDialogHelper;
import unnamed.ResourceStrings;
import unnamed.ViewIds;

public class ProfileActivity extends SubscriberInfoActivity {
	
	private static int visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	private static int hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

	private int pendingAction = 1000;	
	private Bundle savedBundle;
	private ProgressDialogHelper requestHelper;
	private EditText passwordField;
	private EditText phoneField;
	private EditText confirmField;
	private String password;
	private CheckBox showPasswordBox;

	
	private BundleCallback sendListener = new ProfileResultListener(this);
	
	
	/**
	 * Returns true when it has redirected and finished, so callers can stop their own work.
	 */
	private boolean redirectPrepay() {
		
		boolean status = false;
		
		if(role != null && "Prepay".equals(role)) {
			Intent intent = new Intent(this, MessageActivity.class);
			intent.putExtra("MessageID", ResourceStrings.PREPAY_MESSAGE);        		
    		// The message screen is launched in a new task.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		startActivity(intent);
    		finishWithOk();
    		
    		status = true;
		}
		
		return status;
	}
	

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
			
			switch(dialogType) {
			
			case -1001:
			case -1000:
			case -5:
			case -4:
			case -2:
			case -1:
			case 0:
				// For these types a press other than BUTTON2 just dismisses and keeps the form
				// open.
				if(button == ButtonTarget.BUTTON2) {
					finishWithOk();
				}
				break;
				
			case -200:
			case -9:
	        	// Any button other than BUTTON2 sends the user back to login.
	        	if(button != ButtonTarget.BUTTON2) {
		        	intent = new Intent(this, LoginActivity.class);
		        }
	        	else {
	        		finishWithOk();
	        	}
	        	break;
				
			default:
				finishWithOk();
				break;
			}

			if(intent != null) {
				startActivityForResult(intent, 1);
			}
	}

	
	@Override
	public final void startForgotFlow() {
		// The boolean result is not used; a role other than "Prepay" leaves the form as it is.
		redirectPrepay();
	}
	
	
	@Override
	public final void onSubscriberInfoDismissed() {
		// Closing the subscriber-info dialog ends this screen.
		finishWithOk();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
      	Bundle incomingBundle = getIntent().getExtras();
	    if(incomingBundle != null) {
	      	role = incomingBundle.getString("Role");
	    }

	    // Returning here skips setContentView and the helper setup, so requestHelper stays null
	    // for a Prepay user.
	    if(redirectPrepay()) return;

      	setContentView(LayoutIds.PROFILE);
      	
    	requestHelper = new ProgressDialogHelper(ProfileActivity.this);     	
    	showPasswordBox = (CheckBox) findViewById(ViewIds.SHOW_PASSWORD);
    	passwordField = (EditText) findViewById(ViewIds.PASSWORD);
    	confirmField = (EditText) findViewById(ViewIds.CONFIRM_PASSWORD);
    	phoneField =  (EditText)findViewById(ViewIds.PHONE_NUMBER);
    	
    	passwordField.requestFocus();
    	phoneField.setText(PhoneNumberHelper.getPhoneNumber(this));
    	// The phone number is shown read-only
    	phoneField.setEnabled(false);
    	
    	// A null or empty role triggers a subscriber-info request, using infoHelper created in
    	// super.onCreate.
    	if (role == null || "".equals(role)){
    		// No role known yet: ask for the subscriber info
        	requestSubscriberInfo();
    	}
	}
    
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// make sure any pending dialog is dismissed
		if (requestHelper != null) {
			requestHelper.dismissDialog();
		}
	}
	
    public void onLearnMore(View view) {
    	Context context = view.getContext();
        Intent intent    = new Intent(context,LearnMoreActivity.class);
        startActivity(intent);
    	
    }
	
	public void onNext(View view) {

		password = passwordField.getText().toString();
		String confirmstr = confirmField.getText().toString();

		int error_msg = -1;
		// The validation matches PasswordUpdateActivity: 103 for an empty password or a failed
		// pattern, and 104 for a mismatch. Example: "abc12345" with the same confirmation passes.
		if (password.length() == 0) {
			error_msg = 103;
		} else if (!password.equals(confirmstr)) {
			error_msg = 104;
		} else if (!password.matches("(?=[A-Za-z0-9]*[0-9])(?=[A-Za-z0-9]*[A-Za-z])[A-Za-z0-9]{8,20}")) {
			error_msg = 103;
		}

		if(error_msg != -1)	{
			showDialog(error_msg);
			return;
		}
		
		// If sending throws, only the wait dialog is closed, and the user can try again.
		try {
			requestHelper.showWaitDialog();			

			Intent intent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
			intent.putExtra("OperationID","createProfile");	
			intent.putExtra("Password", password);
			startOperationWithCallback(intent, sendListener);				
		} catch (Exception e) {
			requestHelper.dismissDialog();
		}
	}
	
	
	public void onShowHidePassword(View view) {
		int inputType = showPasswordBox.isChecked() ? visibleInputType : hiddenInputType;
		passwordField.setInputType(inputType);
		confirmField.setInputType(inputType);
	}

	
	public static ProgressDialogHelper getRequestHelper(ProfileActivity activity) {
		return activity.requestHelper;
	}

	
	public static Bundle setSavedBundle(ProfileActivity activity, Bundle savedBundle) {
		return activity.savedBundle = savedBundle;
	}
	
	
	public static Bundle getSavedBundle(ProfileActivity activity) {
		return activity.savedBundle;
	}
}

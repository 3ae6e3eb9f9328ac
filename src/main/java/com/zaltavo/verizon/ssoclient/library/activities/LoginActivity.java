/*
 * Runs the login screen. It shows the device phone number read-only and collects a password.
 * onNext sends a "login" SEND_USER_ENTRY operation through startOperationWithCallback with a
 * LoginResultListener, and shows a wait dialog while it runs. onButtonClick routes each result
 * dialog by its dialogType: it can relaunch login, move to the temporary-password update, start
 * the forgot-password flow or finish. The forgot-password flow starts in the inherited
 * onForgotPwd, which sets operationId and requests subscriber info. startForgotFlow then picks the
 * next screen by role.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import unnamed.ButtonTarget;
import unnamed.BundleCallback;
import unnamed.LayoutIds;
import unnamed.LoginResultListener;
import unnamed.MessageDialog;
import unnamed.PhoneNumberHelper;
import unnamed.ProgressDialogHelper;
import unnamed.ViewIds;

public class LoginActivity extends SubscriberInfoActivity {
	
	private static int visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	private static int hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	
	private int pendingAction = 1000;
	private Bundle savedBundle;
	private String password;
	private ProgressDialogHelper requestHelper;
	private EditText phoneField;
	private EditText passwordField;
	private CheckBox showPasswordBox;
	
    private BundleCallback sendListener = new LoginResultListener(this);
	

	@Override
	public final void onCancel() {
		// Cancel only finishes when pendingAction is 1; any other value makes cancel a no-op here.
		if (pendingAction == 1) {
			finishWithOk();
			return;
		}
	}
	
	
	@Override
	public final void onButtonClick(Dialog dialog, ButtonTarget button) {
		super.onButtonClick(dialog, button);
		// The superclass handler may already have closed the dialog; in that case nothing is
		// routed.
		if(!dialog.isShowing()) return;
		
		MessageDialog msg = (MessageDialog) dialog;

		int dialogType = msg.dialogType;

		dialog.dismiss();
		Intent intent = null;
		
		switch (dialogType) {
		
		case -200:
			if (button != ButtonTarget.BUTTON2) {
				intent = new Intent(this, LoginActivity.class);
			}
			else {
				finishWithOk();
			}
			break;
			
		case -106:
			if (button == ButtonTarget.BUTTON1) {
				intent = new Intent(this, TempPasswordUpdateActivity.class);
				// password holds whatever onNext last read from the field, so the update screen
				// receives the password that was just rejected, and populateTempPassword there
				// locks its field with it.
				intent.putExtra("TempPassword", password);
			}
			else {
				finishWithOk();
			}
			break;
			
		case -13:
			if (button == ButtonTarget.BUTTON1) {
				onForgotPwd(null);
			}
			else {
				finishWithOk();
			}
			break;

		case -1001:
		case -1000:
		case -12:
		case -1:
		case 0:
			// For these types only BUTTON2 finishes; any other button just dismisses and leaves
			// the user on this screen.
			if (button == ButtonTarget.BUTTON2) {
				finishWithOk();
				return;
			}
			break;
			
		
		// An unlisted dialog type finishes the activity whatever button was pressed.
		default:
			finishWithOk();
			return;
		}

		if (intent != null) {
			startActivityForResult(intent, 1);
		}

		return;
	}

	
	@Override
	public final void startForgotFlow() {
		Intent intent;
		// Only the exact role "AccountMember" goes to ForgotLogin3Activity; every other role, null
		// included, goes to ForgotLogin2Activity.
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
		
		// The values are nested under the "ep" key, the key PasswordUpdateActivity reads its
		// bundle from.
		intent.putExtra("ep", b);
		startActivityForResult(intent, 1);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
      	setContentView(LayoutIds.LOGIN);
    	showPasswordBox = (CheckBox) findViewById(ViewIds.SHOW_PASSWORD);
    	phoneField = (EditText) findViewById(ViewIds.PHONE_NUMBER);
    	passwordField = (EditText) findViewById(ViewIds.PASSWORD);
    	passwordField.requestFocus();
		requestHelper = new ProgressDialogHelper(LoginActivity.this);
		phoneField.setText(PhoneNumberHelper.getPhoneNumber(this));
		// The phone number is shown read-only
		phoneField.setEnabled(false);
	}
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// requestHelper is created in onCreate, so dismissing here keeps a wait dialog from
		// outliving the activity.
		requestHelper.dismissDialog();
	}

	
	public void onForgotLogin(View view) {
		onForgotPwd(view);
	}
	
	
	public void onNext(View view) {
		password = passwordField.getText().toString();

		// If sending throws, the wait dialog is closed and nothing else happens, so the user can
		// press next again.
		try {
			requestHelper.showWaitDialog();
			Intent intent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
			intent.putExtra("OperationID","login");
			intent.putExtra("Password", password);
			startOperationWithCallback(intent, sendListener);
		} catch (Exception e) {
			requestHelper.dismissDialog();
		}
	}
	
	
	public void onShowHidePassword(View view) {
		int inputType = showPasswordBox.isChecked() ? visibleInputType : hiddenInputType;
		passwordField.setInputType(inputType);
	}

	
	/**
	 * These static accessors let the result listener classes reach this activity's private state.
	 */
	public static ProgressDialogHelper getRequestHelper(LoginActivity activity) {
		return activity.requestHelper;
	}
	
	
	public static Bundle setSavedBundle(LoginActivity activity, Bundle savedBundle) {
		return activity.savedBundle = savedBundle;
	}
	
	
	public static Bundle getSavedBundle(LoginActivity activity) {
		return activity.savedBundle;
	}
}

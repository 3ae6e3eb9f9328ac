/*
 * Base class for screens that fetch subscriber info from the engine. requestSubscriberInfo shows
 * the infoHelper wait dialog and sends "getSubscriberInfo" with a SubscriberInfoCallback.
 * Subclasses implement startForgotFlow and can override onSubscriberInfoDismissed. The shared
 * role, challengeQuestionText, sci and operationId fields are read by subclasses when they build
 * the "ep" bundle. Both helpers are created in onCreate, so a subclass must call super.onCreate
 * before requestSubscriberInfo.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.BundleCallback;
import unnamed.ProgressDialogHelper;
import unnamed.SubscriberInfoCallback;

public abstract class SubscriberInfoActivity extends BaseActivity {
	public ProgressDialogHelper infoHelper;
	private BundleCallback infoListener = new SubscriberInfoCallback(this);
	
	public String role;
	public String challengeQuestionText;
	public String sci;
	
    /**
     * Package-private field, set only by onForgotPwd. It stays null otherwise, so startForgotFlow
     * then puts a null OperationID into the bundle.
     */
    String operationId;
	
	private ProgressDialogHelper secondaryHelper;
	
	public abstract void startForgotFlow();



	/**
	 * Starts the forgot-password flow by requesting the subscriber info.
	 */	
	public void onForgotPwd(View view) {
		
		//set the operation Id as forgotPassword
		operationId = "forgotPassword";
		requestSubscriberInfo();
	}	
	
	public final void requestSubscriberInfo() {
		
		try {
			infoHelper.showWaitDialog();			

			Intent intent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
			intent.putExtra("OperationID","getSubscriberInfo");
			startOperationWithCallback(intent, infoListener);
		} catch (Exception e) {
			// A failed send only closes the wait dialog; no callback is delivered.
			infoHelper.dismissDialog();
		}
	}

	/**
	 * No-op hook for subclasses; ProfileActivity overrides it to finish.
	 */
	public void onSubscriberInfoDismissed() {
	}
	
	
	
	/**
	 * Initialize the activity. 
	 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		infoHelper = new ProgressDialogHelper(SubscriberInfoActivity.this);
		// secondaryHelper is not used here except to be dismissed in onDestroy.
		secondaryHelper = new ProgressDialogHelper(SubscriberInfoActivity.this);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
		infoHelper.dismissDialog();
		secondaryHelper.dismissDialog();
    }
}

/*
 * Starts a forgot-user-name or forgot-password flow. Each button records its choice in operation
 * and then sends a retrieveUserChallengeQuestion request, with RetrieveQuestionCallback handling
 * the reply. Replies come back as MessageDialog buttons, and onButtonClick reads operation to
 * choose among reopening this screen, going to the splash screen, moving on to
 * ForgotLogin2Activity, or finishing. operation must therefore stay set until the dialog is
 * answered.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltavo.verizon.ssodownloadable.R;

import unnamed.ButtonTarget;
import unnamed.ProgressDialogHelper;
import unnamed.MessageDialog;
import unnamed.ForgotLoginCallback;
import unnamed.BundleCallback;
import unnamed.RetrieveQuestionCallback;

public class ForgotLoginActivity extends
        BaseActivity {

    /**
     * Carries the wait dialog of retrieveChallengeQuestion; onDestroy dismisses it together with
     * secondaryEngine.
     */
    public ProgressDialogHelper engine;
    public ProgressDialogHelper secondaryEngine;
    /**
     * Passed on to ForgotLogin2Activity; nothing in this class assigns it, so it holds whatever
     * was set before the dialog is answered.
     */
    public String challengeText;
    public String userName;
    /**
     * Null until a button is pressed; a null or unknown value takes the forgot-password branch of
     * onButtonClick.
     */
    public String operation;
    public BundleCallback retrieveCallback = new ForgotLoginCallback(this);
    private BundleCallback questionCallback = new RetrieveQuestionCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_login_activity);
        engine = new ProgressDialogHelper(this);
        secondaryEngine = new ProgressDialogHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        engine.dismissDialog();
        secondaryEngine.dismissDialog();
    }

    public void onForgotUsername(View v) {
        operation = "forgotUserName";
        retrieveChallengeQuestion();
    }

    public void onForgotPwd(View v) {
        operation = "forgotPassword";
        retrieveChallengeQuestion();
    }

    public void onCancel(View v) {
        finishWithOk();
    }

    // called when a dialog opened by this activity is completed
    // with a button click of type WHICH_BUTTON
    @Override
    public void onButtonClick(Dialog activeDialog, ButtonTarget WHICH_BUTTON) {
        super.onButtonClick(activeDialog, WHICH_BUTTON);
        Intent nextActivity = null;
        // The cast has no check, so every dialog shown by this activity must be an MessageDialog.
        int code = ((MessageDialog) activeDialog).dialogType;
        // Code 100000 dismisses and finishes here; after the dismiss the isShowing check below is
        // false, so the same click is not handled twice.
        if (code == 100000) {
            if (activeDialog.isShowing()) {
                activeDialog.dismiss();
                finishWithOk();
            }
        }
        if (activeDialog.isShowing()) {
            MessageDialog dialog = (MessageDialog) activeDialog;
            int errorCode = dialog.dialogType;
            dialog.dismiss();
            if ("forgotUserName".equals(operation)) {
                // For user name, BUTTON1 on 0, -104, -19, -16, -7 or -6 opens a fresh
                // ForgotLoginActivity so the user can try again, and the other button finishes.
                switch (errorCode) {
                    case 0:
                    case -104:
                    case -19:
                    case -16:
                    case -7:
                    case -6:
                            if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                                nextActivity = new Intent(
                                        this, ForgotLoginActivity.class);
                            } else {
                                finishWithOk();
                            }
                            break;
                    // -8 sends BUTTON1 to the splash screen in both branches.
                    case -8:
                        if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                            nextActivity = new Intent(this,
                                    SplashActivity.class);
                        } else {
                            finishWithOk();
                        }
                        break;
                    case 100000:
                        finishWithOk();
                        break;
                    default:
                        finishWithOk();
                }
                if (nextActivity != null) {
                    startActivityForResult(nextActivity, 1);
                }
            } else {
                // For password, only -16 and -104 move forward, to the second step; 0 and -6
                // reopen this screen on BUTTON1.
                switch (errorCode) {
                    case 0:
                        if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                            nextActivity = new Intent(
                                    this, ForgotLoginActivity.class);
                        } else {
                            finishWithOk();
                        }
                        break;
                    case -8:
                        if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                            nextActivity = new Intent(this,
                                    SplashActivity.class);
                        } else {
                            finishWithOk();
                        }
                        break;
                    case -6:
                        if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                            nextActivity = new Intent(this,
                                    ForgotLoginActivity.class);
                        } else {
                            finishWithOk();
                        }
                        break;
                    case 100000:
                        finishWithOk();
                        break;
                    case -16:
                    case -104:
                        if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                            // The second step reads the operation and the question text from one
                            // bundle stored under "ep", not from separate extras.
                            Bundle b = new Bundle();
                            b.putString("OperationID", operation);
                            b.putString("ChallengeQuestionText", challengeText);
                            nextActivity = new Intent(this,
                                    ForgotLogin2Activity.class);
                            nextActivity.putExtra("ep", b);
                        } else {
                            finishWithOk();
                        }
                        break;
                    default:
                        finishWithOk();
                }
                if (nextActivity != null) {
                    startActivityForResult(nextActivity, 1);
                }
            }
        }
    }

    /**
     * Sends only the operation id; the caller must set operation first so the reply can be routed.
     */
    private void retrieveChallengeQuestion() {
        try {
            engine.showWaitDialog();
            Intent i_toEmbedded = new Intent(
                    "com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
            i_toEmbedded.putExtra("OperationID", "retrieveUserChallengeQuestion");
            startOperationWithCallback(i_toEmbedded, questionCallback);
        } catch (Exception e) {
            // Takes down the wait dialog when sending fails.
            engine.dismissDialog();
        }
    }
}

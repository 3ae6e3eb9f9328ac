/*
 * Lets a user pick a security question and answer it, then sends a completeProfile request with
 * the user name and password from the launch extras. onCreate parses the question string into a
 * list and puts a title entry at index 0, so spinner positions match list indexes and position 0
 * means nothing is chosen. onNext checks the input, shows a numbered error dialog or a wait
 * dialog, and hands the request to ChallengeQuestionListener. Result dialogs come back through
 * onButtonClick, which either opens LoginActivity or SplashActivity or finishes this activity.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaltavo.verizon.ssoclient.library.ChallengeQuestion;
import com.zaltavo.verizon.ssodownloadable.R;

import java.util.ArrayList;

import unnamed.ChallengeQuestionListener;
import unnamed.ButtonTarget;
import unnamed.ProgressDialogHelper;
import unnamed.MessageDialog;
import unnamed.QuestionAdapter;
import unnamed.BundleCallback;

public class ChallengeQuestionActivity extends BaseActivity {

    /**
     * Shows the wait dialog in onNext; onDestroy dismisses it so it does not outlive the activity.
     */
    public ProgressDialogHelper engine;
    /**
     * onCancel ends the flow only when state is 1, and the starting value 1000 keeps it
     * open.
     */
    public int state = 1000;
    /**
     * Built with this activity so the listener can reach it when the request completes.
     */
    private BundleCallback callback = new ChallengeQuestionListener(this);
    private String userName;
    private String password;
    private EditText answerField;
    private EditText confirmField;
    private String answer;
    /**
     * Set only in onNext, and only when a real question is selected.
     */
    private String questionId;
    private Spinner questionSpinner;
    /**
     * Stays null when the extras carry no question string, so the spinner then gets no adapter.
     */
    private ArrayList questions;

    // called when a dialog opened by this activity is dismissed
    @Override
    final public void onCancel() {
        if (this.state == 1) {
            finishWithOk();
        }
    }

    // called when a dialog opened by this activity is completed
    // with a button click of type WHICH_BUTTON
    @Override
    final public void onButtonClick(Dialog activeDialog, ButtonTarget WHICH_BUTTON) {
        super.onButtonClick(activeDialog, WHICH_BUTTON);
        Intent nextActivity = null;
        // Acts only while the dialog is still showing. It assumes every dialog here is an
        // MessageDialog, and the cast fails otherwise.
        if (activeDialog.isShowing()) {
            MessageDialog dialog = (MessageDialog) activeDialog;
            int errorCode = dialog.dialogType;
            dialog.dismiss();
            // Code -9 with BUTTON1 goes to login; -17, -16, -6 and -5 go to the splash screen on
            // BUTTON1 and finish otherwise; 0 finishes only on BUTTON2, so BUTTON1 leaves the user
            // on the form; any other code finishes.
            switch (errorCode) {
                case -9:
                    if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                        nextActivity = new Intent(this, LoginActivity.class);
                    }
                    break;
                case -17:
                case -16:
                case -6:
                case -5:
                    if (WHICH_BUTTON == ButtonTarget.BUTTON1) {
                        nextActivity = new Intent(this, SplashActivity.class);
                    } else {
                        finishWithOk();
                    }
                    break;
                case 0:
                    if (WHICH_BUTTON == ButtonTarget.BUTTON2) {
                        finishWithOk();
                    }
                    break;
                default:
                    finishWithOk();
            }
            if (nextActivity != null) {
                // Every next screen is started for a result with request code 1.
                startActivityForResult(nextActivity, 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_question_activity);
        engine = new ProgressDialogHelper(this);
        questionSpinner = (Spinner) findViewById(R.id.spinnerSecurityQuestions);
        answerField = (EditText) findViewById(R.id.answer);
        confirmField = (EditText) findViewById(R.id.answer_confirm);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            userName = b.getString("UserName");
            password = b.getString("Password");
            String questionArray = b.getString("ChallengeQuestionArray");
            if (questionArray != null && !"".equals(questionArray)) {
                questions = (ArrayList) ChallengeQuestion
                        .parseQuestions(questionArray);
                // The placeholder takes index 0 and shifts the parsed questions to start at 1, so
                // the validation in onNext can treat position 0 as no choice.
                questions.add(0, new ChallengeQuestion("ChallengeQTitle",
                        getString(R.string.setup_security_question)));
                QuestionAdapter adapter = new QuestionAdapter(this, questions);
                questionSpinner.setAdapter(adapter);
                questionSpinner.setPrompt(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        engine.dismissDialog();
    }

    public void onNext(View v) {
        int position = questionSpinner.getSelectedItemPosition();
        // True for any position other than 0, the title entry.
        if ((position - 1) != -1) {
            ChallengeQuestion q = (ChallengeQuestion) questions.get(position);
            questionId = q.questionId;
        }
        answer = answerField.getText().toString();
        String confirm = confirmField.getText().toString();
        // -1 means every check passed; any other value is the dialog id to show.
        int code = -1;
        // Checks run in order and the first failure wins: 105 if no question is picked, 106 for an
        // empty answer or one containing the literal text "&amp;", and 107 if the confirmation
        // differs.
        if ((position - 1) == -1) {
            code = 105;
        } else if (answer == null || answer.length() == 0) {
            code = 106;
        } else if (answer.matches(".*\\&amp;.*")) {
            code = 106;
        } else if (!answer.equals(confirm)) {
            code = 107;
        }
        if (code != -1) {
            showDialog(code);
        } else {

            try {
                // The wait dialog goes up before dispatch; if building or sending the request
                // throws, the catch takes it down so it does not stay on screen.
                engine.showWaitDialog();
                Intent toEmbedded = new Intent(
                        "com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
                toEmbedded.putExtra("OperationID", "completeProfile");
                toEmbedded.putExtra("UserName", userName);
                toEmbedded.putExtra("Password", password);
                toEmbedded.putExtra("ChallengeQuestionId", questionId);
                toEmbedded.putExtra("ChallengeQuestionAnswer", answer);
                startOperationWithCallback(toEmbedded, callback);

            } catch (Exception e) {
                engine.dismissDialog();
            }

        }
    }
}

/*
 * Runs the step after the question lookup on ForgotLoginActivity. On success it keeps the first
 * question's text, shows the secondary engine's wait dialog and sends SEND_USER_ENTRY carrying the
 * activity's operation. The answer to that request is routed to the activity's retrieveCallback.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.ChallengeQuestion;
import com.zaltavo.verizon.ssoclient.library.activities.ForgotLoginActivity;

import java.util.List;

/**
 * Receives the retrieveUserChallengeQuestion result. On success the question text is kept and the
 * chosen forgot operation is sent; any other code is shown.
 */
public final class RetrieveQuestionCallback implements BundleCallback {
  private ForgotLoginActivity activity;

  public RetrieveQuestionCallback(ForgotLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(Bundle bundle) {
    if (this.activity.engine.dismissDialog() && bundle != null) {
      int code = Integer.parseInt(bundle.getString("ReturnCode"));
      // Code 1 is success; every other code becomes the id of the dialog that is shown.
      if (code == 1) {
        // the engine hands the question on as ChallengeQuestionArray
        List questions = ChallengeQuestion.parseQuestions(bundle.getString("ChallengeQuestionArray"));
        // Only the first question is kept, and an empty list leaves challengeText null.
        this.activity.challengeText = questions.isEmpty() ? null : ((ChallengeQuestion) questions.get(0)).questionText;
        // The primary engine's wait dialog was just dismissed, so the secondary engine's dialog
        // covers the new request.
        this.activity.secondaryEngine.showWaitDialog();
        Intent request = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
        request.putExtra("OperationID", this.activity.operation);
        this.activity.startOperationWithCallback(request, this.activity.retrieveCallback);
      } else {
        this.activity.showDialog(code);
      }
    }
  }
}

/*
 * Carries the engine's result bundle back into ChallengeQuestionActivity by writing the activity's
 * state field and opening the dialog keyed by that state.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.ChallengeQuestionActivity;

/** Receives the completeProfile result: the return code becomes the state and its dialog. */
public final class ChallengeQuestionListener implements BundleCallback {
  private ChallengeQuestionActivity activity;

  public ChallengeQuestionListener(ChallengeQuestionActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(Bundle bundle) {
    // Nothing happens unless the engine's dismissDialog returns true and a bundle arrived; a
    // ReturnCode that is missing or not a number makes parseInt throw.
    if (this.activity.engine.dismissDialog() && bundle != null) {
      this.activity.state = Integer.parseInt(bundle.getString("ReturnCode"));
      this.activity.showDialog(this.activity.state);
    }
  }
}

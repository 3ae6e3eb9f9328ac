/*
 * Turns the forgot result bundle into a dialog on ForgotLoginActivity, but only once the secondary
 * engine's dismissDialog returns true.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.ForgotLoginActivity;

/** Receives the result of the forgot operation and shows its code. */
public final class ForgotLoginCallback implements BundleCallback {
  private ForgotLoginActivity activity;

  public ForgotLoginCallback(ForgotLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(Bundle bundle) {
    if (this.activity.secondaryEngine.dismissDialog() && bundle != null) {
      // The return code doubles as the dialog id; a missing or non-numeric ReturnCode makes
      // parseInt throw.
      this.activity.showDialog(Integer.parseInt(bundle.getString("ReturnCode")));
    }
  }
}

/*
 * Handles the bundle returned to ForgotLogin3Activity, acting only when dismissDialog returns true
 * and a bundle is present. If SentSMS is true and sciEnabled is false, it shows dialog 100000. If
 * SentSMS is true and sciEnabled is true, it opens TempPasswordUpdateActivity with message 2000
 * for return code 1, 2001 otherwise, and the activity's role. If no SMS was sent, it shows the
 * dialog numbered by the return code.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.ForgotLogin3Activity;
import com.zaltavo.verizon.ssoclient.library.activities.TempPasswordUpdateActivity;

public final class ForgotLogin3ResultHandler implements BundleCallback {
  private ForgotLogin3Activity activity;

  public ForgotLogin3ResultHandler(ForgotLogin3Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(Bundle bundle)
  {
    if ((this.activity.dialogHelper.dismissDialog()) && (bundle != null))
    {
      // Parsed before SentSMS is read; a missing or non-numeric ReturnCode throws
      // NumberFormatException out of onResult.
      int dialogId = Integer.parseInt(bundle.getString("ReturnCode"));

      boolean smsSent = false;
      try {
        // A missing SentSMS, or any text other than "true" in any case, reads as false.
        smsSent = Boolean.valueOf(bundle.getString("SentSMS"));
      }
      catch (Exception e)
      {
      }
      if (smsSent)
        if (!this.activity.sciEnabled) {
          this.activity.showDialog(100000);
        } else {
          Intent intent = new Intent(this.activity.getApplicationContext(), TempPasswordUpdateActivity.class);
          intent.putExtra("MessageID", dialogId == 1 ? 2000 : 2001);
          intent.putExtra("Role", this.activity.role);
          this.activity.startActivityForResult(intent, 1);
        }
      else
        this.activity.showDialog(dialogId);
    }
  }
}

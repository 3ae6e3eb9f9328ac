/*
 * Handles a forgot-login result bundle for ForgotLogin2Activity once its progress dialog closes:
 * an SMS-sent result opens TempPasswordUpdateActivity with a message id, and any other result
 * shows the activity's dialog for the return code.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.ForgotLogin2Activity;
import com.zaltavo.verizon.ssoclient.library.activities.TempPasswordUpdateActivity;

public final class ForgotLoginResultHandler implements BundleCallback {
    private ForgotLogin2Activity activity;

    public ForgotLoginResultHandler(ForgotLogin2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Bundle bundle) {
        // Nothing happens unless dismissDialog returns true and a bundle arrived.
        if (this.activity.dialogHelper.dismissDialog() && bundle != null) {
            int returnCode = Integer.parseInt(bundle.getString("ReturnCode"));
            boolean smsSent = false;
            try {
                // Boolean.valueOf is true only for "true", ignoring case, so a missing flag means
                // false.
                smsSent = Boolean.valueOf(bundle.getString("SentSMS"));
            } catch (Exception e) {
            }
            if (smsSent) {
                Intent intent = new Intent(this.activity.getApplicationContext(), TempPasswordUpdateActivity.class);
                // Return code 1 sends MessageID 2000; any other code sends 2001.
                intent.putExtra("MessageID", returnCode == 1 ? 2000 : 2001);
                this.activity.startActivityForResult(intent, 1);
                return;
            }
            this.activity.showDialog(returnCode);
        }
    }
}

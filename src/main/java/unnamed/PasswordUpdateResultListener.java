/*
 * Handles a password update result bundle after the request helper's dialog is dismissed: if SMS
 * was sent, shows dialog 100000 or, when the activity flag is set, opens the temporary password
 * screen with message id 2000 for return code 1 or 2001 otherwise; without SMS, shows the return
 * code's dialog.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.PasswordUpdateActivity;
import com.zaltavo.verizon.ssoclient.library.activities.TempPasswordUpdateActivity;

public final class PasswordUpdateResultListener implements BundleCallback {

	private PasswordUpdateActivity activity;

	public PasswordUpdateResultListener(PasswordUpdateActivity activity) {
		this.activity = activity;
	}

	public void onResult(Bundle bundle) {
		if (PasswordUpdateActivity.getRequestHelper(activity).dismissDialog() && bundle != null) {
			int returnCode = Integer.parseInt(bundle.getString("ReturnCode"));

			boolean smsSent = false;
			try {
				// Boolean.valueOf gives false for null or anything but a case-insensitive "true".
				smsSent = Boolean.valueOf(bundle.getString("SentSMS"));
			}
			catch (Exception e) {}

			if (smsSent) {
				if (!PasswordUpdateActivity.getSciFlag(activity)) {
					activity.showDialog(100000);
				}
				else {
					Intent intent = new Intent(activity.getApplicationContext(), TempPasswordUpdateActivity.class);
					if (returnCode == 1) {
						intent.putExtra("MessageID", 2000);
					}
					else {
						intent.putExtra("MessageID", 2001);
					}
					activity.startActivityForResult(intent, 1);
				}
			}
			else {
				activity.showDialog(returnCode);
			}
		}
	}
}

/*
 * Handles a login result bundle: once the request helper's dialog is dismissed and the bundle is
 * non-null, stores it on the activity, parses its ReturnCode and shows that dialog, finishing with
 * OK first for code 1.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.LoginActivity;

public final class LoginResultListener implements BundleCallback {

	private LoginActivity activity;

	public LoginResultListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onResult(Bundle bundle) {
		if (LoginActivity.getRequestHelper(activity).dismissDialog() && bundle != null) {
			LoginActivity.setSavedBundle(activity, bundle);
            // A missing or non-numeric ReturnCode makes Integer.parseInt throw
            // NumberFormatException.
            int returnCode = Integer.parseInt(LoginActivity.getSavedBundle(activity).getString("ReturnCode"));

            if (returnCode == 1)
				activity.finishWithOk();

			activity.showDialog(returnCode);
		}
	}
}

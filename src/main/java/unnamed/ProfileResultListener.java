/*
 * Handles a profile result bundle: once the request helper's dialog is dismissed and the bundle is
 * non-null, stores it on the activity and shows the dialog keyed by its parsed ReturnCode.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.ProfileActivity;

public final class ProfileResultListener implements BundleCallback {

	private ProfileActivity activity;

	public ProfileResultListener(ProfileActivity activity) {
		this.activity = activity;
	}

	public void onResult(Bundle bundle) {
		if (ProfileActivity.getRequestHelper(activity).dismissDialog() && bundle != null) {
			ProfileActivity.setSavedBundle(activity, bundle);
            int returnCode = Integer.parseInt(ProfileActivity.getSavedBundle(activity).getString("ReturnCode"));

			activity.showDialog(returnCode);
		}
	}
}

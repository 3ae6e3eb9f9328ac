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

	public void onResult(Bundle b) {
		if (PasswordUpdateActivity.getRequestHelper(activity).dismissDialog() && b != null) {
			// Parsed first, so a missing or non-numeric ReturnCode throws before SentSMS is read.
			int ReturnCode = Integer.parseInt(b.getString("ReturnCode"));

			Boolean SentSms = false;
			try {
				// Only a case-insensitive "true" yields true; a missing value means no SMS.
				SentSms = Boolean.valueOf(b.getString("SentSMS"));
			}
			catch (Exception e) {}

			if (SentSms) {
				if (!PasswordUpdateActivity.getSciFlag(activity)) {
					activity.showDialog(100000);
				}
				else {
					Intent inte = new Intent(activity.getApplicationContext(), TempPasswordUpdateActivity.class);
					// Message id 2000 when ReturnCode is 1, otherwise 2001; request code 1 tags
					// the result.
					if (ReturnCode == 1) {
						inte.putExtra("MessageID", 2000);
					}
					else {
						inte.putExtra("MessageID", 2001);
					}
					activity.startActivityForResult(inte, 1);
				}
			}
			else {
				activity.showDialog(ReturnCode);
			}
		}
	}
}

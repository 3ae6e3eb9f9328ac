/*
 * Callback that stores a returned bundle on TempPasswordUpdateActivity and shows the dialog
 * numbered by its ReturnCode, only when dismissDialog returns true and the bundle is non-null.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.TempPasswordUpdateActivity;

public final class TempPasswordResultListener
  implements BundleCallback
{
  private TempPasswordUpdateActivity activity;

  public TempPasswordResultListener(TempPasswordUpdateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResult(Bundle result) {
    if ((TempPasswordUpdateActivity.getRequestHelper(this.activity).dismissDialog()) && (result != null)) {
      TempPasswordUpdateActivity.setSavedBundle(this.activity, result);
      // ReturnCode is read back from the stored bundle; a missing or non-numeric code throws
      // NumberFormatException.
      int returnCode = Integer.parseInt(TempPasswordUpdateActivity.getSavedBundle(this.activity).getString("ReturnCode"));
      this.activity.showDialog(returnCode);
    }
  }
}

/*
 * Callback that passes a returned bundle to TempPasswordUpdateActivity.populateTempPasswordFrom,
 * but only when the activity's request helper returns true from dismissDialog. A null bundle, or a
 * false result from dismissDialog, does nothing.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.TempPasswordUpdateActivity;

public final class TempPasswordListener
  implements BundleCallback
{
  private TempPasswordUpdateActivity activity;

  public TempPasswordListener(TempPasswordUpdateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResult(Bundle result) {
    if ((TempPasswordUpdateActivity.getRequestHelper(this.activity).dismissDialog()) && (result != null))
      TempPasswordUpdateActivity.populateTempPasswordFrom(this.activity, result);
  }
}

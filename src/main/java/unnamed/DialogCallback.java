/*
 * Callback that MessageDialog notifies on a back press and on each button tap.
 */
package unnamed;

import android.app.Dialog;

public abstract interface DialogCallback {
  public abstract void onCancel();
  public abstract void onButtonClick(Dialog dialog, ButtonTarget buttonTarget);
}

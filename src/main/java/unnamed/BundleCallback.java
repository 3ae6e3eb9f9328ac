package unnamed;

import android.os.Bundle;

/** Callback receiving a Bundle result. */
public interface BundleCallback {
  /**
   * Receives the result as a Bundle.
   */
  void onResult(Bundle result);
}

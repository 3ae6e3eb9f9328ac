package unnamed;

import android.content.Context;

/**
 * A class to deal with the client token on the device.
 */
public final class LcFileStore extends EncryptedStore {
	
  /**
   * @param context
   *          the application context
   */
  public LcFileStore(Context context) {
    super(context);
  }
  
  /**
   * Key file name for the token store used by AccountDatabase.
   */
  @Override
  public final String getKeyFileName() {
    return "lc_file";
  }
}

package unnamed;

import android.content.Context;

/**
 * Encrypted store backed by the ACL key file.
 */
public final class AclKeyFile extends EncryptedStore {

  public AclKeyFile(Context context) {
    super(context);
  }

  /**
   * Key file name for ACL encryption, used by AccountDatabase.
   */
  @Override
  public final String getKeyFileName() {
    return "acl_key_file";
  }
}

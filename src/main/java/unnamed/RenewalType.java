/*
 * Kinds of renewal: token, encryption key, or ACL key.
 */
package unnamed;

public enum RenewalType
{
  TOKEN_RENEWAL, ENCRYPTION_KEY_RENEWAL, ACL_KEY_RENEWAL;

}

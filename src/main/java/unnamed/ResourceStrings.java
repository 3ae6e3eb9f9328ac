/*
 * Gathers the string resource ids the client uses, mostly as aliases of generated R constants, so
 * other classes reach them through one place.
 */
package unnamed;

import com.zaltavo.verizon.ssodownloadable.R;

public final class ResourceStrings {
    public static final int PREPAY_MESSAGE = R.string.prepay_message;
    public static final int accountManagerHint = R.string.account_manager_hint;
    public static final int broadcastPermission = 2130968577;
    public static final int defaultAcl = R.string.default_acl;
    public static final int prepayHint = R.string.prepay_hint;
    public static final int waitMessage = R.string.wait_message;
}

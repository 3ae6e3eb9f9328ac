/*
 * Exposes the options menu resource id as a single constant.
 */
package unnamed;

import com.zaltavo.verizon.ssodownloadable.R;

public final class MenuIds {
    public static final int optionsMenu = R.menu.options_menu;
}

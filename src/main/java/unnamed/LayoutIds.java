/*
 * Gathers layout ids under stable names, mostly aliases of R.layout constants; primaryLayout holds
 * a literal value instead.
 */
package unnamed;

import com.zaltavo.verizon.ssodownloadable.R;

public final class LayoutIds {
    public static final int primaryLayout = 2130968578;
    public static final int LOGIN = R.layout.login;
    public static final int MESSAGE = R.layout.message;
    public static final int PASSWORD_UPDATE = R.layout.password_update;
    public static final int PROFILE = R.layout.profile;
    public static final int TEMP_PASSWORD_UPDATE = R.layout.temp_password_update;
    public static final int forgotLogin2Layout = R.layout.forgot_login2;
    public static final int forgotLogin3Layout = R.layout.forgot_login3;
    public static final int learnMoreLayout = R.layout.learn_more;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int waitDialog = R.layout.wait_dialog;
}

/*
 * Aliases view ids from the generated R class under the names the screens use, so activities and
 * tests can refer to one set of constants. Upper-case and camel-case names coexist, and all of
 * them are plain copies of R.id values; the tests use both these aliases and R.id directly.
 */
package unnamed;

import com.zaltavo.verizon.ssodownloadable.R;

public final class ViewIds {
    public static final int CONFIRM_PASSWORD = R.id.confirm_password;
    public static final int MESSAGE = R.id.message;
    public static final int PASSWORD = R.id.password;
    public static final int PHONE_NUMBER = R.id.phone_number;
    public static final int SHOW_PASSWORD = R.id.show_password;
    public static final int TEMP_PASSWORD = R.id.temp_password;
    public static final int answer = R.id.answer;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int challengeQuestion = R.id.challenge_question;
    public static final int detailMessage = R.id.detail_message;
    public static final int helpLayout = R.id.help_layout;
    public static final int helpText = R.id.help_text;
    public static final int icon = R.id.icon;
    public static final int last4 = R.id.last4;
    public static final int menuFinish = R.id.menu_finish;
    public static final int menuHome = R.id.menu_home;
    public static final int primaryInput = R.id.primary_input;
    public static final int title = R.id.title;
}

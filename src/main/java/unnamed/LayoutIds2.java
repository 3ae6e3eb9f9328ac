package unnamed;

import com.zaltavo.verizon.ssodownloadable.R;

public final class LayoutIds2 {
    public static final int messageDialog = R.layout.message_dialog;
    public static final int messageDialogLayout = R.layout.wait_dialog;
}

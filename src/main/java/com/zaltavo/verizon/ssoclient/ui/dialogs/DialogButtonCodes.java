/*
 * Two constants nested under Button identify which button closed a dialog, and callers compare
 * against them, so OK and cancel must keep distinct values.
 */
package com.zaltavo.verizon.ssoclient.ui.dialogs;

/**
 * The buttons that close a dialog, as passed to BaseActivity.onDialogDismissed.
 */
public final class DialogButtonCodes {
    public static final class Button {
        public static final int OK = 1;
        public static final int CANCEL = 2;
    }
}

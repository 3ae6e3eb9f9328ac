/*
 * On any message, clears the owner's dialogTimer and dismisses its progress dialog; when the data
 * has running set true, it also shows the dialog numbered by MessageID and clears
 * BroadcastSender.callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler {
    private ProgressDialogHelper owner;

    DialogHandler(ProgressDialogHelper progressDialogHelper) {
        this.owner = progressDialogHelper;
    }

    @Override
    public final void handleMessage(Message message) {
        this.owner.dialogTimer = null;
        this.owner.dismissDialog();
        if (message.getData() != null && message.getData().getBoolean("running")) {
            this.owner.activity.showDialog(message.getData().getInt("MessageID"));
            BroadcastSender.callback = null;
        }
    }
}

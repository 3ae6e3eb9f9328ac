/*
 * Waits up to delayMillis on this thread's own monitor, then posts a handler message whose data
 * carries the running flag and message id; a notify or interrupt ends the wait early.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class DelayedMessageThread extends Thread {

    private int delayMillis = 0;
    private Handler handler;
    private int messageId = 0;

    public boolean running = true;

    public DelayedMessageThread(Handler handler, int delayMillis, int messageId) {
        this.handler = handler;
        this.delayMillis = delayMillis;
        this.messageId = messageId;
    }

    public void run() {
        synchronized (this) {
            try {
                // A delay of zero waits until notified or interrupted; the message is sent either
                // way.
                wait(delayMillis);
            }
            catch (InterruptedException ie) {
            }
        }
        Message message = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putBoolean("running", running);
        b.putInt("MessageID", messageId);
        message.setData(b);
        handler.sendMessage(message);
    }
}

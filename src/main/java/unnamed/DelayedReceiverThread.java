/*
 * Thread that waits five seconds and then calls MsgReceiver.deliverPendingSms with the service's
 * application context. An interrupt only shortens the wait; the call still runs.
 */
package unnamed;

import android.content.Context;

import com.zaltavo.verizon.ssoengine.library.MsgReceiver;
import com.zaltavo.verizon.ssoengine.library.ProcessIncomingMessageService;

public final class DelayedReceiverThread extends Thread
{
  private ProcessIncomingMessageService service;

  public DelayedReceiverThread(ProcessIncomingMessageService service)
  {
    this.service = service;
  }

  @Override
  public final void run() {
    try {
      Thread.sleep(5000L);
    } catch (InterruptedException e) {
    }
    Context context = this.service.getApplicationContext();
    MsgReceiver.deliverPendingSms(context);
  }
}

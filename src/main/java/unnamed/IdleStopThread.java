/*
 * Thread that waits 600000 ms, ten minutes, and then calls stopSelf on the service field of the
 * given ProcessIncomingMessageService; an interrupt during the wait skips the stop.
 */
package unnamed;

import com.zaltavo.verizon.ssoengine.library.ProcessIncomingMessageService;

public final class IdleStopThread extends Thread
{
  private ProcessIncomingMessageService service;

  public IdleStopThread(ProcessIncomingMessageService service)
  {
    this.service = service;
  }

  @Override
  public final void run() {
    try {
      sleep(600000L);
      this.service.service.stopSelf();
    } catch (InterruptedException e) {
    }
  }
}

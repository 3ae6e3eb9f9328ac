/*
 * Thread that sleeps for the given milliseconds and then calls finishWithOk on the activity; an
 * interrupt only cuts the wait short, and the call still happens.
 */
package unnamed;

import com.zaltavo.verizon.ssoclient.library.activities.BaseActivity;

public final class DelayedCallbackThread extends Thread
{
  private BaseActivity activity;
  private long        delayMillis;

  public DelayedCallbackThread(BaseActivity activity, long delayMillis)
  {
    this.activity = activity;
    this.delayMillis = delayMillis;
  }

  @Override
  public final void run() {
    try {
      sleep(this.delayMillis);
    } catch (InterruptedException e) {
    }
    this.activity.finishWithOk();
  }
}

package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.OnAlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base class for alarm handling.
 */
public abstract class AlarmTask {
  protected Context context;
  protected RenewalType renewalType;
  protected TokenSource renewalSource;

  protected AlarmTask(Context context, RenewalType renewalType, TokenSource renewalSource) {
    this.context = context;
    this.renewalType = renewalType;
    this.renewalSource = renewalSource;
  }

  /**
   * Compute the start time of a trigger. A return value of -1 signals that no new value was computed.
   *
   * @return Start time in milliseconds
   */
  private long computeTriggerTime() {
    // -1 is the value schedule() checks. FROM_USER_DATA with a missing or unparsable stored value
    // stays -1, so no alarm is set.
    long timeInMillis = -1;
    // when restoring from user data, reuse the stored start time
    if (renewalSource == TokenSource.FROM_USER_DATA) {
      try {
        timeInMillis = Long.parseLong(loadValue());
      } catch (Exception e) {
      }
    // otherwise get the device time and add the computed timed interval
    } else {
      // New start time is now plus the interval, e.g. now + 86400000 for a retry. It is saved
      // before the alarm is set, so FROM_USER_DATA can restore it later.
      long intervalMillis = getIntervalMillis();
      // Epoch milliseconds do not depend on the time zone. RTC_WAKEUP takes wall-clock UTC
      // milliseconds.
      Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      timeInMillis = gmtCalendar.getTimeInMillis();
      timeInMillis += intervalMillis;
      saveValue(Long.toString(timeInMillis));
    }
    return timeInMillis;
  }

  /**
   * Retrieve the stored start time.
   *
   * @return value as a string
   */
  protected abstract String loadValue();

  /**
   * Store the start time.
   *
   * @param value the value as a string
   */
  protected abstract void saveValue(String value);

  /**
   * Gets timed interval in milliseconds based on renewal type.
   */
  protected abstract long getIntervalMillis();

  /**
   * Create new alarm to trigger on start time.
   */
  public final void schedule() {
    long timeInMillis = computeTriggerTime();
    if (timeInMillis != -1) {
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, OnAlarmReceiver.class);
      intent.putExtra("serviceClass", renewalType.toString());
      // The request code is the type ordinal, so each type holds one alarm. A matching
      // PendingIntent makes set() replace the earlier alarm of that type.
      alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, PendingIntent.getBroadcast(context, renewalType.ordinal(), intent,
          PendingIntent.FLAG_UPDATE_CURRENT));
    }
  }
}

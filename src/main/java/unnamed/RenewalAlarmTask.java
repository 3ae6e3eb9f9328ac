package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.OnAlarmReceiver;

/**
 * Keeps its start time in the account column picked by renewal type. Any other type maps to null,
 * which getAccountValue reads as null and setAccountField ignores.
 */
public final class RenewalAlarmTask extends AlarmTask {
  /** Cached value of the "firsttime" ACL field; -1 until it has been loaded from the database. */
  private int firstTimeValue = -1;

  public RenewalAlarmTask(Context context, RenewalType renewalType, TokenSource renewalSource) {
    super(context, renewalType, renewalSource);
  }

  /** Returns the account column that holds the start time for this renewal type. */
  private String getTriggerKey() {
    String triggerKey = null;
    if (renewalType == RenewalType.TOKEN_RENEWAL) {
      triggerKey = "tokenrenewalstarttime";
    } else if (renewalType == RenewalType.ENCRYPTION_KEY_RENEWAL) {
      triggerKey = "keyrenewalstarttime";
    }
    return triggerKey;
  }

  /**
   * Returns whether the "firsttime" flag is set.
   *
   * @return true if it is, false otherwise
   */
  private boolean isFirstTime() {
    if (firstTimeValue == -1) {
      // load cache
      AccountDatabase database = new AccountDatabase(context);
      try {
        // A missing or unparsable value leaves the cache at -1, so the next call queries the
        // database again.
        firstTimeValue = Integer.parseInt(database.getAclValue("firsttime", ProvisioningMode.LOCAL_ONLY));
      } catch (Exception e) {
      }
      database.close();
    }
    // Only exactly 1 counts as set; 0, other numbers and a failed load give false.
    return firstTimeValue == 1;
  }

  @Override
  protected final String loadValue() {
    AccountDatabase database = new AccountDatabase(context);
    String value = database.getAccountValue(getTriggerKey());
    database.close();
    return value;
  }

  @Override
  protected final void saveValue(String value) {
    AccountDatabase database = new AccountDatabase(context);
    database.setAccountField(getTriggerKey(), value);
    database.close();
  }

  /**
   * Gets timed interval in milliseconds based on renewal type.
   */
  @Override
  protected final long getIntervalMillis() {
    // Combinations not matched below return 0, so the start time becomes the current time.
    long millis = 0;

    try {
      if (renewalType == RenewalType.TOKEN_RENEWAL && renewalSource == TokenSource.FROM_PROPERTIES_RENEWAL) {
        // 14 days by default
        millis = 1209600000L;
        // 13.5 days is 1166400000 = 13.5 × 86400000, half a day earlier than the regular
        // 1209600000 (14 × 86400000).
        if (isFirstTime()) {
          // first time renewal is set at 13.5 days
          millis = 1166400000L;
        }
      } else if (renewalType == RenewalType.TOKEN_RENEWAL && renewalSource == TokenSource.FROM_PROPERTIES_RETRY) {
        // 1 day by default
        millis = 86400000L;
      } else if (renewalType == RenewalType.ENCRYPTION_KEY_RENEWAL) {
        // 10 days by default
        millis = 864000000L;
      }
    } catch (Exception e) {
    }

    return millis;
  }

  /**
   * Cancel current alarms from Alarm Service.
   */
  public static void cancelAlarms(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent pendingIntent = new Intent(context, OnAlarmReceiver.class);

    // Request code and receiver Intent must match those used in AlarmTask.schedule for the system
    // to find the same PendingIntent. Extras are not part of that match.
    alarmManager.cancel(PendingIntent.getBroadcast(context, RenewalType.ENCRYPTION_KEY_RENEWAL.ordinal(), pendingIntent,
        PendingIntent.FLAG_UPDATE_CURRENT));

    alarmManager.cancel(PendingIntent.getBroadcast(context, RenewalType.TOKEN_RENEWAL.ordinal(), pendingIntent,
        PendingIntent.FLAG_UPDATE_CURRENT));
  }
}

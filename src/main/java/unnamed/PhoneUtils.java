/*
 * Static helpers that read the line number and SIM serial from TelephonyManager and read or set
 * the automatic-time and airplane-mode system settings.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class PhoneUtils
{
  private PhoneUtils() {
  }

  public static String getPhoneNumber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String number;
    if (telephonyManager != null) {
      number = telephonyManager.getLine1Number();
    } else {
      number = "";
    }
    // Keeps only the last ten characters, so "12345678901" becomes "2345678901"; shorter numbers
    // and null pass through unchanged.
    if ((number != null) && (number.length() > 10)) {
      number = number.substring(number.length() - 10);
    }
    return number;
  }

  public static boolean isAutoTimeEnabled(Context context) {
    // A missing setting counts as off.
    return Settings.System.getInt(context.getContentResolver(), "auto_time", 0) == 1;
  }

  public static void enableAutoTime(Context context) {
    // Writes only when the setting is off, so a call when it is already on makes no change.
    if (!isAutoTimeEnabled(context))
      Settings.System.putInt(context.getContentResolver(), "auto_time", 1);
  }

  public static String getSimSerialNumber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getSimSerialNumber();
  }

  public static boolean isAirplaneModeOn(Context context) {
    return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
  }
}

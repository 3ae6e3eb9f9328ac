package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class PhoneUtils
{
  private PhoneUtils() {
  }

  public static String getPhoneNumber(Context paramContext)
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    String str;
    if (localTelephonyManager != null) {
      str = localTelephonyManager.getLine1Number();
    } else {
      str = "";
    }
    // Keeps only the last 10 digits, e.g. "+15551234567" becomes "5551234567". A null number from
    // the telephony service is returned as null.
    if ((str != null) && (str.length() > 10)) {
      str = str.substring(str.length() - 10);
    }
    return str;
  }

  public static boolean isAutoTimeEnabled(Context paramContext) {
    // A missing setting reads as 0, which counts as off.
    return Settings.System.getInt(paramContext.getContentResolver(), "auto_time", 0) == 1;
  }

  public static void enableAutoTime(Context paramContext) {
    if (!isAutoTimeEnabled(paramContext))
      Settings.System.putInt(paramContext.getContentResolver(), "auto_time", 1);
  }

  public static String getSimSerialNumber2(Context paramContext)
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    // The telephony service may report no serial, in which case this returns null.
    return localTelephonyManager.getSimSerialNumber();
  }

  public static boolean isAirplaneModeOn(Context paramContext) {
    // Any non-zero value counts as airplane mode on.
    return Settings.System.getInt(paramContext.getContentResolver(), "airplane_mode_on", 0) != 0;
  }
}

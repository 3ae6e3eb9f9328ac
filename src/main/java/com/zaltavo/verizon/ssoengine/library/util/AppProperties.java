package com.zaltavo.verizon.ssoengine.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.EditorCompat;
import unnamed.PromptMode;
import unnamed.TokenRequestType;

/**
 * App Properties.
 */
public class AppProperties {

  static {
    // The library loads when the class first initializes. If loading fails, the static helpers
    // below become unusable as well.
    System.loadLibrary("zaltavo");
  }

  /**
   * @param appParam String
   * @param paramName String
   */
  public native String callZaltavo(String appParam, String paramName);

  public native String getDefaultACLKey();

  /**
   * @param seed long
   * @param timestamp long
   */
  public native long pin(long seed, long timestamp);

  /**
   * @param isIMEI boolean
   */
  public native String LCId(boolean isIMEI);

  /**
   * @param timestamp long
   */
  public native long LCTs1(long timestamp);

  public native long LCTs2();
  
  /**
   * Application context.
   */
  private Context context;

  /**
   * Saves the application context.
   * 
   @param applicationContext
   *            Context
   */
  public AppProperties(Context applicationContext) {
    // Only the native wrappers need an instance. The static helpers take their context on each
    // call.
    this.context = applicationContext;
  }

  /**
   * 
   * @return long
   */
  public final long currentTimestamp() {
    return LCTs2();
  }

  /**
   * 
   * @param timestamp
   *            long
   * @return long
   */
  public final long timestampFor(long timestamp) {
    return LCTs1(timestamp);
  }

  /**
   * 
   * @param seed
   *            long
   * @param timestamp
   *            long
   * @return long
   */
  public final long computePin(long seed, long timestamp) {
    return pin(seed, timestamp);
  }

  /**
   * 
   * @param appParam
   *            String
   * @param paramName
   *            String
   * @return String
   */
  public final String invokeZaltavo(String appParam, String paramName) {
    return callZaltavo(appParam, paramName);
  }

  /**
   * 
   * @param isIMEI
   *            boolean
   * @return String
   */
  public final String getLocalId(boolean isIMEI) {
    return LCId(isIMEI);
  }

  /**
   * 
   * @return String
   */
  public final String defaultAclKey() {
    return getDefaultACLKey();
  }
  
  /**
   * Saves the entry point and the processing mode derived from it.
   * 
   @param context
   *            Context
   @param entryPoint
   *            TokenRequestType
   @param silent
   *            boolean
   */
  public static void saveRequestState(Context context,
      TokenRequestType entryPoint, boolean silent) {
    // GET_TOKEN maps to ERROR_ONLY when silent and INTERACTIVE when not. GET_TOKEN_SILENT,
    // ESTABLISH_TOKEN and any other type map to SILENT. A null entryPoint fails at toString.
    PromptMode mode = PromptMode.SILENT;
    if (entryPoint == TokenRequestType.GET_TOKEN) {
      mode = (!silent) ? PromptMode.INTERACTIVE : PromptMode.ERROR_ONLY;
    } else if (entryPoint == TokenRequestType.GET_TOKEN_SILENT) {
      mode = PromptMode.SILENT;
    } else if (entryPoint == TokenRequestType.ESTABLISH_TOKEN) {
      mode = PromptMode.SILENT;
    }
    SharedPreferences.Editor writer = context.getSharedPreferences("app_preferences",
        Context.MODE_PRIVATE).edit();
    writer.putString("entry_point", entryPoint.toString());
    writer.putString("processing_mode", mode.toString());
    EditorCompat.applyOrCommit(writer);    
  }

  /**
   * Returns an integer setting, 1 if it is not set.
   * 
   @param context
   *            Context
   @param key
   *            String
   @return int value
   */
  public static int getIntSetting(Context context, String key) {
    SharedPreferences reader = context.getSharedPreferences(
        "app_preferences", Context.MODE_PRIVATE);
    // An unset key reads as 1, not 0. resetCallCounters writes 0 explicitly.
    return reader.getInt(key, 1);
  }

  /**
   * Saves an integer setting.
   * 
   @param context
   *            Context
   @param key
   *            String
   @param value
   *            int
   */
  public static void setIntSetting(Context context, String key,
      int value) {
    SharedPreferences.Editor writer = context.getSharedPreferences("app_preferences",
        Context.MODE_PRIVATE).edit();
    writer.putInt(key, value);
    EditorCompat.applyOrCommit(writer);    
  }

  /**
   * Saves whether errors should be shown.
   * 
   * @param context
   *            Context
   * @param errorsToShow
   *            boolean
   */
  public static void setErrorsToShow(Context context, boolean errorsToShow) {
    SharedPreferences.Editor writer = context.getSharedPreferences("app_preferences",
        Context.MODE_PRIVATE).edit();
    writer.putBoolean("errors_for_get_acl_do_show", errorsToShow);
    EditorCompat.applyOrCommit(writer);    
  }

  /**
   * Saves whether errors are showing.
   * 
   * @param context
   *            Context
   * @param errorsAreShowing
   *            boolean
   */
  public static void setErrorsAreShowing(Context context,
      boolean errorsAreShowing) {
    SharedPreferences.Editor writer = context.getSharedPreferences("app_preferences",
        Context.MODE_PRIVATE).edit();
    writer.putBoolean("errors_for_get_acl_are_showing", errorsAreShowing);
    EditorCompat.applyOrCommit(writer);    
  }

  /**
   * Returns the saved entry point.
   * 
   @param context
   *            Context
   @return TokenRequestType entry point
   */
  public static TokenRequestType getEntryPoint(Context context) {
    // Falls back to GET_TOKEN when nothing is stored. valueOf throws IllegalArgumentException if
    // the stored text is not a constant name, so saved values must come from toString returning
    // that name.
    return TokenRequestType.valueOf(context.getSharedPreferences(
        "app_preferences", Context.MODE_PRIVATE).getString("entry_point",
        TokenRequestType.GET_TOKEN.toString()));
  }

  /**
   * Gets the processing mode to use during call.
   * 
   @param context
   *            App context
   @return processing mode
   */
  public static PromptMode getProcessingMode(Context context) {
    // Falls back to SILENT when nothing is stored. The same valueOf rule as getEntryPoint applies.
    return PromptMode.valueOf(context.getSharedPreferences("app_preferences",
        Context.MODE_PRIVATE).getString("processing_mode",
        PromptMode.SILENT.toString()));
  }

  /**
   * Takes a vzw prefixed PIN and returns PIN alone. Input without the
   * prefix is returned unchanged.
   * 
   @param vzwprefixedPIN
   *            String
   @return String pin
   */
  public static String stripVzwPrefix(String vzwprefixedPIN) {
    String retVal = null;
    if (!(vzwprefixedPIN == null || "".equals(vzwprefixedPIN))) {
      // Input must split into exactly two parts. "//VZWSSOCLIENT:123456" gives ["", "123456"] and
      // returns "123456". A doubled prefix, or a prefix with nothing after it, returns the input
      // unchanged. Null or empty input returns null.
      String[] vzwseg = vzwprefixedPIN.split("//VZWSSOCLIENT:");
      if (vzwseg != null && vzwseg.length == 2)
        retVal = vzwseg[1];
      else
        retVal = vzwprefixedPIN;
    }
    return retVal;
  }

  /**
   * Takes a vzw message body and returns PIN alone. Does not assume any
   * particular format in the message.
   * 
   @param messageBody
   *            String
   @return String pin
   */
  public static String extractPin(String messageBody) {
    String pin = null;
    if (!(messageBody == null || "".equals(messageBody))) {
      // Matches 6 to 10 digits or '+' characters with whitespace on both sides, and takes the
      // first match. "PIN is 1234567 now" gives "1234567". A PIN at the very start or end of the
      // body, or next to punctuation, is not found.
      Pattern r = Pattern.compile("\\s([\\d+]{6,10})\\s");
      Matcher m = r.matcher(messageBody);
      if (m.find()) {
        pin = m.group(1);
      }
    }
    return pin;
  }
  
  /**
   * Returns the server environment, "production" by default.
   */
  public static String getEnvironment(Context context) {
    SharedPreferences reader = context.getSharedPreferences(
        "app_preferences", Context.MODE_PRIVATE);
    // The value is lowercased on save and on read, using the default locale, so case in stored
    // values does not matter.
    return reader.getString("environment", "production").toLowerCase();
  }

  /**
   * Saves the server environment.
   */
  public static void setEnvironment(Context context, String environment) {
    SharedPreferences.Editor writer = context.getSharedPreferences("app_preferences",
        Context.MODE_PRIVATE).edit();
    writer.putString("environment", environment.toLowerCase());
    EditorCompat.applyOrCommit(writer);    
  }
  
  /**
   * Tests for empty string or null string.
   */
  public static boolean isBlank(String str) {
    // Only null and "" are blank. A whitespace-only string is not.
    return (str == null) || "".equals(str);
  }

  /**
   * Returns whether errors should be shown.
   */
  public static boolean shouldShowErrors(Context context) {
    SharedPreferences reader = context.getSharedPreferences(
        "app_preferences", Context.MODE_PRIVATE);
    // Defaults to false when the flag has never been written.
    return reader.getBoolean("errors_for_get_acl_do_show", false);
  }

  /**
   * Returns whether errors are showing.
   */
  public static boolean areErrorsShowing(Context context) {
    SharedPreferences reader = context.getSharedPreferences(
        "app_preferences", Context.MODE_PRIVATE);
    return reader.getBoolean("errors_for_get_acl_are_showing", false);
  }
  
  /**
   * Resets the call counters and the error flags.
   */
  public static void resetCallCounters(Context context) {
    // Writes explicit zeros, because unset counters read as 1 through getIntSetting.
    AppProperties.setIntSetting(context, "number_of_calls_get_pin", 0);
    AppProperties.setIntSetting(context, "number_of_calls_get_token", 0);
    AppProperties.setErrorsToShow(context, false);
    AppProperties.setErrorsAreShowing(context, false);
  }
}

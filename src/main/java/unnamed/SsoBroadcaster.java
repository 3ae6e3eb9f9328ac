package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.message.BasicNameValuePair;

/**
 * A static class containing some APIs for broadcasting things to the dashboard. Also contains the cache for the user table.
 */
public final class SsoBroadcaster {
  /** User information cache. */
  private static Hashtable cache;

  /**
   * Send a broadcast targeted toward the dashboard, unless the prompt mode suppresses it.
   * 
   * @param data
   *          the payload to send
   */
  public static void sendIfVisible(Context context, Intent data) {
    // SILENT sends nothing. ERROR_ONLY drops broadcasts whose ReturnCode is 1, missing or
    // unparsable.
    if (AppProperties.getProcessingMode(context) != PromptMode.SILENT) {
      if (AppProperties.getProcessingMode(context) == PromptMode.ERROR_ONLY) {
        int code = 1;
        try {
          // Missing extras or code throw here; code stays 1 and the broadcast is dropped.
          code = Integer.parseInt(data.getExtras().getString("ReturnCode"));
        } catch (Exception e) {
          // ReturnCode is null, etc. nothing to do
        }
        if (code == 1) {
          return;
        }
      }
      context.sendBroadcast(data, context.getString(ResourceStrings.broadcastPermission));
    }
  }

  /**
   * Sets up the User information cache, fetching the subscriber info if no role is known, and broadcasts the next user
   * operation.
   */
  public static void handleSubscriberInfo(Context context, Hashtable table) {
    // The static cache is replaced by the caller's table. The role lookup below reads the same
    // table.
    cache = table;
    String role = (String) table.get("role");

    if (role == null || "".equals(role)) {
      role = (String) cache.get("role");
      AccountDatabase database = null;

      String permission = context.getString(ResourceStrings.broadcastPermission);
      try {
        // Without a role, subscriber info is fetched between an opening and a closing init
        // broadcast.
        if (role == null || "".equals(role)) {
          ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
          data.add(new BasicNameValuePair("OperationID", "getSubscriberInfo"));

          // signal init dialog
          Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
          bcast.putExtra("OperationID", "init");
          context.sendBroadcast(bcast, permission);

          ServerResponse response = ServiceCaller.send(context, data, AppProperties.getEnvironment(context));

          bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
          // release modal dialog
          bcast.putExtra("OperationID", "init");
          bcast.putExtra("ReturnCode", "1");
          context.sendBroadcast(bcast, permission);

          // if server response comes up successful
          if (response != null && response.isSuccess()) {
            // On success the static cache is replaced by the account row, which now holds the
            // stored response and verizonflag.
            database = new AccountDatabase(context);
            database.storeResponse(response.params);
            database.close();
            database = new AccountDatabase(context);
            // Set flag
            database.setAccountField("verizonflag", "1");
            cache = database.loadCache();
            database.close();
          }
        }
      } catch (Exception e) {
        // Send init = 1 to close the progress dialog that has been open
        Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
        bcast.putExtra("OperationID", "init");
        bcast.putExtra("ReturnCode", "1");
        context.sendBroadcast(bcast, permission);
      } finally {
        // close() checks isOpen, so closing an instance already closed above does nothing.
        if (database != null) {
          database.close();
        }
      }
    }
    // Get all values from the hash table
    String token = (String) cache.get("token");
    String verizonFlag = (String) cache.get("verizonflag");
    String smsPassword = (String) cache.get("smspasswordflag");
    Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
    // branch based on account conditions
    if (AppProperties.isBlank(token)) {
      String operation = "createProfile";
      if (!(smsPassword == null || "".equals(smsPassword))) {
        operation = "modifyTempPassword";
      } else if (!(verizonFlag == null || "".equals(verizonFlag))) {
        operation = "login";
      } else {
        bcast.putExtra("Role", (String) cache.get("role"));
      }
      bcast.putExtra("OperationID", operation);
    }
    context.sendBroadcast(bcast, context.getString(ResourceStrings.broadcastPermission));
    // build a query-string form of the extras
    String message = "";
    if (bcast.getExtras() != null) {
      for (String key : bcast.getExtras().keySet()) {
        message += key + "=" + bcast.getStringExtra(key) + "&";
      }
    }
    AppProperties.isBlank(message);
  }

  /**
   * Checks whether the user has Auto Time enabled; if not, it is enabled in silent mode, otherwise the time changing screen
   * is requested.
   * 
   * @return true when the time changing screen was requested
   */
  public static boolean handleTimeChange(Context context) {
    // check if automatic time setting is set
    if (!PhoneUtils.isAutoTimeEnabled(context)) {
      // SILENT enables auto time itself and returns false. Other modes request the time screen and
      // return true.
      if (AppProperties.getProcessingMode(context) == PromptMode.SILENT) {
        // enable autotime on device time
        PhoneUtils.enableAutoTime(context);
      } else {
        // Otherwise open a dialog box and inform that autotime needs to be enabled
        sendInitDialog(context);
        String permission = context.getString(ResourceStrings.broadcastPermission);
        Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
        bcast.putExtra("OperationID", "changeTime");
        context.sendBroadcast(bcast, permission);
        return true;
      }
    }
    return false;
  }

  /**
   * Sends an "init" broadcast with return code 1.
   */
  public static void sendInitDialog(Context context) {
    // Send init = 1 to close the progress dialog
    Intent bcast = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
    bcast.putExtra("OperationID", "init");
    bcast.putExtra("ReturnCode", "1");
    context.sendBroadcast(bcast, context.getString(ResourceStrings.broadcastPermission));
  }
}

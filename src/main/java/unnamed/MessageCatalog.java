/*
 * Builds a lookup of message texts from a string-array resource of JSON objects, keyed by Id
 * followed by Method, and serves it through one shared instance. getMessage rebuilds that instance
 * when the display language of the current locale differs from the one last loaded, so resources
 * are reread after a language change. Each entry is a map with keys mt, mb, mb1, mb2 and msc,
 * filled from title, Message, button1, button2 and show_code only when the JSON holds them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MessageCatalog {
  /**
   * Shared cache; localeName records the display language it was built for.
   */
  private static MessageCatalog sharedInstance = null;
  private static String localeName = null;
  private HashMap messages = null;

  private MessageCatalog() {
  }

  private MessageCatalog(String[] strings)
    throws JSONException
  {
    this.messages = new HashMap();
    for (int i = 0; i < strings.length; i++) {
      JSONObject jsonObj;
      String msgId;
      String apiName;
      // An element that does not parse is skipped, so the others stay available.
      try {
        JSONTokener jsonTokener = new JSONTokener(strings[i]);
        jsonObj = (JSONObject)jsonTokener.nextValue();
        msgId = jsonObj.getString("Id");
        apiName = jsonObj.getString("Method");
      } catch (Exception e) {
        continue;
      }

      // The key is Id and Method joined, so Id 12 with Method login gives "12login". With
      // duplicate keys the first element wins.
      String jsonObjKey = msgId + apiName;
      if (!this.messages.containsKey(jsonObjKey)) {
        HashMap message = new HashMap();
        try {
          message.put("mt", jsonObj.getString("title"));
        } catch (Exception e) {
        }
        try {
          message.put("mb", jsonObj.getString("Message"));
        } catch (Exception e) {
        }
        try {
          message.put("mb1", jsonObj.getString("button1"));
        } catch (Exception e) {
        }
        try {
          message.put("mb2", jsonObj.getString("button2"));
        } catch (Exception e) {
        }
        try {
          message.put("msc", jsonObj.getString("show_code"));
        } catch (Exception e) {
        }
        this.messages.put(jsonObjKey, message);
      }
    }
  }

  // Get configured message for given code and API name.
  public static HashMap getMessage(Context context, int code, String apiName) {
    // A null apiName becomes empty, so the first lookup uses the code alone.
    if (apiName == null) {
      apiName = "";
    }

    Resources res = context.getResources();
    Configuration config = res.getConfiguration();
    Locale sysLocale = config.locale;

    // A failed build leaves localeName unchanged, so the next call tries again.
    if ((localeName == null) || (!localeName.equals(sysLocale.getDisplayLanguage()))) {
      String[] items = context.getResources().getStringArray(StringIds.messageCatalog);
      try {
        sharedInstance = new MessageCatalog(items);
        localeName = sysLocale.getDisplayLanguage();
      }
      catch (Exception e)
      {
      }
    }
    else if (sharedInstance == null) {
      String[] items = context.getResources().getStringArray(StringIds.messageCatalog);
      try {
        sharedInstance = new MessageCatalog(items);
      }
      catch (Exception e)
      {
      }
    }

    // Falls back in three steps: code plus apiName, then code plus "*", then "**". For code 5 and
    // apiName x it tries "5x", "5*" and then "**", and returns null if none exists.
    HashMap message = sharedInstance.getMessageByKey(Integer.toString(code) + apiName);
    if (message == null)
      message = sharedInstance.getMessageByKey(Integer.toString(code) + "*");
    if (message == null)
      message = sharedInstance.getMessageByKey("**");
    return message;
  }

  private HashMap getMessageByKey(String key) {
    return (HashMap)this.messages.get(key);
  }
}

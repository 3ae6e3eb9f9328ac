/*
 * Loads an access-control configuration as JSON text from a content provider and turns it into a
 * map of AspEntry objects keyed by aspId, plus an ordered list of browser package names. The
 * constructor queries the provider once and reads the acl column of the first row. It passes that
 * text to parseAcl, which builds each AspEntry; AspEntry in turn calls the static lookup helpers
 * here, which return null instead of failing. getTargetBrowserPackage later checks the stored list
 * against installed packages through the saved Context, while isModelAllowed and getJsonArray work
 * on raw text without an instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class AclConfig
{
  /**
   * Null until parseAcl runs. parseAcl assigns a new map before it parses anything, so after
   * construction with a non-null Context this map is non-null even when parsing fails at once.
   */
  public HashMap aspsById = null;
  private List   targetBrowsers = null;
  private Context context = null;

  public AclConfig(Context ctx) {
    // With a null Context every field stays null, so getTargetBrowserPackage returns null.
    if (ctx != null) {
      this.context = ctx;

      Uri uri = Uri.parse("content://com.zaltavo.acl/acl");
      Cursor cur = this.context.getContentResolver().query(uri, null, null, null, null);

      String aclText = null;
      if ((cur != null) && (cur.moveToFirst())) {
        // Only the first row is read; a null column value leaves aclText null.
        if (cur.getString(cur.getColumnIndex("acl")) != null) {
          aclText = cur.getString(cur.getColumnIndex("acl"));
        }
      }
      // The cursor is closed before parsing starts, whether or not a row was found.
      if (cur != null) {
        cur.close();
      }
      try
      {
        // A failure, including a missing ACL text, leaves aspsById with whatever entries were
        // added before it, possibly none.
        parseAcl(aclText);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Returns null when the field is missing; getString also turns numeric values into text.
   */
  static String getStringOrNull(JSONObject jsonObject, String fieldName) {
    String value = null;
    try {
      value = jsonObject.getString(fieldName);
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Parses the whole text as one JSON object and returns its named array. Malformed JSON, or a
   * field that is missing or not an array, gives null.
   */
  public static JSONArray getJsonArray(String jsonText, String fieldName) {
    JSONTokener tokener = new JSONTokener(jsonText);
    try {
      JSONObject jsonObject = (JSONObject)tokener.nextValue();
      if (jsonObject != null)
        return jsonObject.getJSONArray(fieldName);
    }
    catch (JSONException e)
    {
    }
    return null;
  }

  /**
   * Returns false when Build.MODEL equals any string in the nsl array, ignoring case; for example,
   * an entry "ab-12" rejects a model reported as "AB-12". A missing or empty array allows every
   * model, and an element that cannot be read as a string is skipped.
   */
  public static boolean isModelAllowed(String aclText)
  {
    JSONArray models = getJsonArray(aclText, "nsl");
    if ((models != null) && (models.length() > 0))
      for (int i = 0; i < models.length(); i++)
        try
        {
          if (Build.MODEL.toLowerCase().equals(models.getString(i).toLowerCase()))
            return false;
        }
        catch (Exception e)
        {
        }
    return true;
  }

  /**
   * Returns -1 for a field that is missing or not convertible to an int. AspEntry's timeoutMs
   * therefore becomes -1, not its 20000 initializer, when timeout_ms is absent.
   */
  static int getIntOrDefault(JSONObject jsonObject, String fieldName) {
    int value = -1;
    try {
      value = jsonObject.getInt(fieldName);
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Both targetBrowserPackage and asp are required: getJSONArray throws JSONException for either
   * one when it is missing, which ends the parse. The browser list is filled first, so a missing
   * asp array still leaves that list set, and a bad asp element keeps the entries added before it.
   */
  private void parseAcl(String jsonData) throws JSONException {
    this.aspsById = new HashMap();

    JSONTokener tokener = new JSONTokener(jsonData);
    JSONObject jsonResponse = (JSONObject)tokener.nextValue();
    if (jsonResponse != null) {
      JSONArray targetBrowserPackage = jsonResponse.getJSONArray("targetBrowserPackage");
      this.targetBrowsers = new ArrayList();
      if (targetBrowserPackage != null) {
        for (int j = 0; j < targetBrowserPackage.length(); j++) {
          this.targetBrowsers.add(targetBrowserPackage.getString(j));
        }
      }

      JSONArray aspArray = jsonResponse.getJSONArray("asp");
      if (aspArray != null) {
        for (int i = 0; i < aspArray.length(); i++) {
          JSONObject aspJobj = aspArray.getJSONObject(i);
          AspEntry asp = new AspEntry(this, aspJobj);
          // A later entry with the same aspId replaces an earlier one, and an entry without aspId
          // goes under the null key, which HashMap allows.
          this.aspsById.put(asp.aspId, asp);
        }
      }
    }
  }

  // Lookup helpers that return null when the field is missing or of another type.
  static JSONObject getJsonObjectOrNull(JSONObject jsonObject, String fieldName) {
    JSONObject result = null;
    try {
      result = jsonObject.getJSONObject(fieldName);
    } catch (Exception e) {
    }
    return result;
  }

  static JSONArray getJsonArrayOrNull(JSONObject jsonObject, String fieldName) {
    JSONArray result = null;
    try {
      result = jsonObject.getJSONArray(fieldName);
    } catch (Exception e) {
    }
    return result;
  }

  // Returns the first listed browser package that is installed.
  public final String getTargetBrowserPackage() {
    // List order sets priority. For [a, b] with only b installed, the lookup for a throws
    // NameNotFoundException and b is returned; the result is null when nothing is installed or the
    // list was never parsed.
    if (this.targetBrowsers != null) {
      for (String packageName : (List<String>) this.targetBrowsers) {
        try {
          // Serves only as an installation test; the returned package info is discarded.
          this.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
          return packageName;
        }
        catch (Exception e)
        {
        }
      }
    }
    return null;
  }
}

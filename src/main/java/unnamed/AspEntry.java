/*
 * Holds one access-service entry from the ACL: its id, timeout, default target URL and, when an
 * aspAuthRequest object is present, the request URI plus FormField lists for headers, cookies and
 * URL parameters. Every field is read through the AclConfig lookup helpers, so a missing field
 * becomes null, or -1 for the timeout, instead of failing construction.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AspEntry
{
  public String  aspId = "";
  public int     timeoutMs = 20000;
  public String  uri = "";
  public String  defaultTargetUrl = "";
  public ArrayList headers = null;
  public ArrayList cookies = null;
  public ArrayList urlParams = null;

  private AclConfig owner;

  public AspEntry(AclConfig aclConfig, JSONObject aspEntry)
  {
    this.owner = aclConfig;

    this.aspId = AclConfig.getStringOrNull(aspEntry, "aspId");

    this.timeoutMs = AclConfig.getIntOrDefault(aspEntry, "timeout_ms");

    this.defaultTargetUrl = AclConfig.getStringOrNull(aspEntry, "defaultTargetURL");

    JSONObject aspAuthRequest = AclConfig.getJsonObjectOrNull(aspEntry, "aspAuthRequest");

    // Without aspAuthRequest, uri keeps its empty default and the three lists stay null rather
    // than empty.
    if (aspAuthRequest != null) {
      this.uri = AclConfig.getStringOrNull(aspAuthRequest, "uri");

      this.headers = parseEntries(aspAuthRequest, "header");
      this.cookies = parseEntries(aspAuthRequest, "cookie");
      this.urlParams = parseEntries(aspAuthRequest, "urlParam");
    }
  }

  // Parses each object of the named JSON array into a FormField.
  private ArrayList parseEntries(JSONObject jsonObject, String fieldName) {
    JSONArray jsonArray = null;
    ArrayList list = new ArrayList();

    // A missing or non-array field yields an empty list, never null.
    jsonArray = AclConfig.getJsonArrayOrNull(jsonObject, fieldName);
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        // An element that is not a JSON object is skipped, and the remaining elements are still
        // parsed.
        try {
          JSONObject formField = jsonArray.getJSONObject(i);
          FormField entry = new FormField(this.owner, formField);
          list.add(entry);
        }
        catch (JSONException e) {
        }
      }
    }
    return list;
  }
}

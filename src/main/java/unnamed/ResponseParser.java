/*
 * Turns a URL-encoded query string into a ServerResponse backed by a Hashtable. The
 * challenge-question segment is cut out first, decoded and stored whole under
 * ChallengeQuestionArray. The remaining pairs are decoded and stored under names mapped by
 * FieldNameMap.toWireName. When no ReturnCode results, including for null or empty input,
 * ReturnCode 1000 and a fixed unavailable message are added.
 */
package unnamed;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResponseParser
{
  public static ServerResponse parseQuery(String queryString)
  {
    Hashtable params = new Hashtable();

    if (queryString == null || "".equals(queryString)) {
    } else {
      // The challenge question part is split off and kept whole.
      String[] parts = new String[2];
      // The match runs from ChallengeQuestionId to the first & after the question text, or to the
      // end. In a=1&ChallengeQuestionId=2&ChallengeQuestionText=x&b=3 it takes
      // ChallengeQuestionId=2&ChallengeQuestionText=x& and leaves a=1&b=3.
      Matcher matcher = Pattern.compile("ChallengeQuestionId=.*&ChallengeQuestionText=.+?(&|$)").matcher(queryString);
      if (matcher.find()) {
        parts[1] = matcher.group();
        parts[0] = queryString.replaceFirst(Pattern.quote(parts[1]), "");
      } else {
        parts[0] = queryString;
        parts[1] = "";
      }

      String fields = parts[0];
      String value = parts[1];

      if (fields == null || "".equals(fields)) {
      } else {
        String[] pairs = fields.split("&");
        for (int i = 0; i < pairs.length; i++) {
          String kv = pairs[i];

          // split drops trailing empty strings, so "k=" gives one element and stores an empty
          // value, while "a=b=c" keeps only "b".
          String[] keyValue = kv.split("=");
          if (keyValue.length > 0)
          {
            if ((keyValue.length == 1) && (keyValue[0] != null)) {
              params.put(FieldNameMap.toWireName(keyValue[0]), "");
            }
            else if (keyValue[0] != null) {
              String v = null;
              try {
                v = URLDecoder.decode(keyValue[1], "UTF-8");
              } catch (Exception e) {
                // A value that cannot be decoded, such as one ending in a lone %, is kept as it
                // was.
                v = keyValue[1];
              }

              params.put(FieldNameMap.toWireName(keyValue[0]), v);
            }
          }
        }
      }
      if ((!"".equals(value)) && (value != null)) {
        try {
          value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
        }

        params.put("ChallengeQuestionArray", value);
      }
    }

    // Service unavailable override.
    if (!params.containsKey("ReturnCode")) {
      params.put("ReturnCode", "1000");
      params.put("ErrorMessage", "Services are temporarily unavailable. Please try again later.");
    }

    return new ServerResponse(params);
  }
}

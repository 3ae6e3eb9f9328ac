/*
 * Compares the device's phone number and SIM serial with stored account values and reports each
 * one as match, does_not_match or not_found.
 */
package unnamed;

import android.content.Context;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.Hashtable;

/**
 * Reads the device number and SIM serial once at construction. Every later comparison uses these
 * snapshots.
 */
public final class IdentityChecker
{
  private String  msisdn = null;
  private String  iccid = null;

  public IdentityChecker(Context context) {
    this.msisdn = PhoneUtils.getPhoneNumber(context);
    this.iccid = PhoneUtils.getSimSerialNumber(context);
  }

  /**
   * Reads the keys iccid and mdn from accountData and writes the keys iccid and msisdn. A blank
   * device value gives not_found whatever is stored. The values are string literals, and
   * SimStateChecker compares them with ==, which relies on literal interning.
   */
  public final Hashtable compareIdentity(Hashtable accountData)
  {
    Hashtable result = new Hashtable();

    if (AppProperties.isBlank(this.iccid))
      result.put("iccid", "not_found");
    else if (!this.iccid.equals(accountData.get("iccid")))
      result.put("iccid", "does_not_match");
    else
      result.put("iccid", "match");

    if (AppProperties.isBlank(this.msisdn))
      result.put("msisdn", "not_found");
    else if (!this.msisdn.equals(accountData.get("mdn")))
      result.put("msisdn", "does_not_match");
    else {
      result.put("msisdn", "match");
    }


    return result;
  }
}

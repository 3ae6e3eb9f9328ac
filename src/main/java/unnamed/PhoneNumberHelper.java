/*
 * Returns the device's line-1 number in NANP format, or an empty string when there is no telephony
 * service or no number.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;

public final class PhoneNumberHelper {
	private PhoneNumberHelper(){}
	
    public static String getPhoneNumber(Context context) {
    	String number;
    	TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (telMgr != null) 
    		number = telMgr.getLine1Number();
    	else
    		number = "";

        // Keeps the last 10 characters, e.g. "+15551234567" becomes "5551234567", which is then
        // formatted as "555-123-4567".
        if(number != null && number.length() > 10) 
        	number = number.substring(number.length() - 10);
        
        String result;
        if (number == null || "".equals(number)) {
            result = "";
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(number);
            PhoneNumberUtils.formatNanpNumber(spannable);
            result = spannable.toString();
        }
        
        return result;
    }
}

/*
 * Normalizes field-name case through two case-insensitive TreeMaps filled once in a static block.
 * Unknown names pass through unchanged.
 */
package unnamed;

import java.util.TreeMap;

/**
 * Provides case-insensitive maps between field names and their canonical form, and back.
 */
public final class FieldNameMap {
	
	/**
	 * CASE_INSENSITIVE_ORDER makes get("operationid") find the "OperationID" entry.
	 */
	private static final TreeMap < String, String > toCanonicalMap = new TreeMap < String, String > ( String.CASE_INSENSITIVE_ORDER );
	private static final TreeMap < String, String > toWireMap = new TreeMap < String, String > ( String.CASE_INSENSITIVE_ORDER );

    static {
        // Each name maps to itself, so translation only corrects letter case.
        toCanonicalMap.put("OperationID", "OperationID");
        toCanonicalMap.put("Password", "Password");
        toCanonicalMap.put("ConfirmNewPassword", "ConfirmNewPassword");
        toCanonicalMap.put("TempPassword", "TempPassword");
        toCanonicalMap.put("NewPassword", "NewPassword");
        toCanonicalMap.put("ChallengeQuestionId", "ChallengeQuestionId");
        toCanonicalMap.put("ChallengeQuestionAnswer", "ChallengeQuestionAnswer");
        toCanonicalMap.put("ChallengeQuestionText", "ChallengeQuestionText");
        toCanonicalMap.put("Role", "Role");
        toCanonicalMap.put("ZipCode", "ZipCode");
        toCanonicalMap.put("Last4SSN", "Last4SSN");
        toCanonicalMap.put("InvokeSMS", "InvokeSMS");
        toCanonicalMap.put("BillingSystemPassword", "BillingSystemPassword");
        toCanonicalMap.put("CurrentToken", "CurrentToken");        
        toCanonicalMap.put("ReturnCode", "ReturnCode");        
        toCanonicalMap.put("SentSMS", "SentSMS");        
        toCanonicalMap.put("ErrorMessage", "ErrorMessage");
        toCanonicalMap.put("NewToken", "NewToken");
        toCanonicalMap.put("Token", "Token");
        toCanonicalMap.put("ChallengeQuestionArray", "ChallengeQuestionArray");
        toCanonicalMap.put("ACL", "ACL");
        toCanonicalMap.put("ACLV", "ACLV");
        toCanonicalMap.put("LCId", "LCId");
        toCanonicalMap.put("LCTs1", "LCTs1");
        toCanonicalMap.put("LCTs2", "LCTs2");
        toCanonicalMap.put("Asc", "Asc");
        toCanonicalMap.put("SCI", "SCI");
        toCanonicalMap.put("PIN", "PIN");
        
        // generate reverse map
        for(String val : toCanonicalMap.keySet()) {
        	// Swaps key and value for each entry; since they are equal, toWireMap holds the same
        	// names.
        	toWireMap.put(toCanonicalMap.get(val), val);
        }
    }
	
	/**
	 * Translates given field to canonical name
	 * 
	 * @param field The field to use
	 * 
	 * @return name in canonical form
	 */
	public static String toCanonicalName(String field) {
		// Example: "returncode" gives "ReturnCode", and "Foo" is returned as "Foo".
		return (toCanonicalMap.get(field) != null ) ? toCanonicalMap.get(field) : field;
	}
	
	/**
	 * Translates given field to name used on the wire
	 * 
	 * @param field The field to use
	 * 
	 * @return name in wire form
	 */
	public static String toWireName(String field) {
		// Same lookup against the reverse map, e.g. "pin" gives "PIN".
		return (toWireMap.get(field) != null ) ? toWireMap.get(field) : field;
	}
}

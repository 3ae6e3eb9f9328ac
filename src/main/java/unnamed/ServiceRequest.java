/*
 * Builds the ordered list of form pairs for one service call, either from an intent's extras plus
 * stored values or from a ready list of pairs. Both paths start with the defaults from
 * addDefaults, add the caller's pairs, then pass every name through FieldNameMap.toCanonicalName
 * in encodeParams. ServiceCaller later reads and patches the list through getParam and setParam
 * and posts it as a form entity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ServiceRequest {
    /**
     * Pairs in send order; the defaults come first.
     */
    ArrayList params;
    public String operationId;

    public ServiceRequest(Intent intent, Hashtable storedValues, Context context) {
        this.params = new ArrayList();
        parseIntent(intent, storedValues, context);
    }

    /**
     * The OperationID pair both sets operationId and stays in the list; a null list leaves only
     * the defaults.
     */
    public ServiceRequest(List pairs, Context context) {
        this.params = new ArrayList();
        addDefaults(context, null);
        if (pairs != null) {
            Iterator it = pairs.iterator();
            while (it.hasNext()) {
                NameValuePair nameValuePair = (NameValuePair) it.next();
                if ("OperationID".equals(nameValuePair.getName())) {
                    this.operationId = nameValuePair.getValue();
                }
                this.params.add(new BasicNameValuePair(FieldNameMap.toCanonicalName(nameValuePair.getName()), nameValuePair.getValue()));
            }
        }
        encodeParams();
    }

    /**
     * Rewrites each name in place; ArrayList.set is not a structural change, so the open iterator
     * stays valid.
     */
    private void encodeParams() {
        int i = 0;
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            this.params.set(i, new BasicNameValuePair(FieldNameMap.toCanonicalName(nameValuePair.getName()), nameValuePair.getValue()));
            i++;
        }
    }

    /**
     * Adds LCId, LCTs1 and LCTs2; the local id comes from getLocalId(true) unless the mode is
     * INTERACTIVE.
     */
    private void addDefaults(Context context, Bundle bundle) {
        AppProperties appProperties = new AppProperties(context);
        String processingMode = AppProperties.getProcessingMode(context).name();
        String localId = (processingMode == null || !PromptMode.INTERACTIVE.name().equals(processingMode)) ? appProperties.getLocalId(true) : appProperties.getLocalId(false);
        long now = appProperties.currentTimestamp();
        long timestamp = appProperties.timestampFor(now);
        this.params.add(new BasicNameValuePair("LCId", localId));
        this.params.add(new BasicNameValuePair("LCTs1", String.valueOf(timestamp)));
        this.params.add(new BasicNameValuePair("LCTs2", String.valueOf(now)));
        if (bundle != null) {
            String pinText = bundle.getString("PIN");
            long pin = -1;
            try {
                pin = Long.parseLong(pinText);
            } catch (NumberFormatException e) {
            }
            // A parsed PIN is sent only in its computed form and is removed from the bundle, so
            // the extras loop in parseIntent cannot add the raw value; a PIN that fails to parse
            // stays and is sent as given.
            if (pin != -1) {
                this.params.add(new BasicNameValuePair("PIN", String.valueOf(appProperties.computePin(now, pin))));
                bundle.remove("PIN");
            }
        }
    }

    private void parseIntent(Intent intent, Hashtable storedValues, Context context) {
        Bundle extras;
        if (intent != null) {
            extras = intent.getExtras();
        } else {
            extras = null;
        }
        this.operationId = extras != null ? extras.getString("OperationID") : null;
        // A missing intent, missing extras or missing OperationID is rejected before anything is
        // added.
        if (extras == null || this.operationId == null) {
            throw new RuntimeException("Invalid request!");
        }
        addDefaults(context, extras);
        String role = null;
        for (String key : extras.keySet()) {
            // Role is held back so that it lands last, after any blank fields.
            if (key.equals("Role")) {
                role = extras.getString(key);
            } else {
                this.params.add(new BasicNameValuePair(key, extras.getString(key)));
            }
        }
        if ("forgotPassword".equals(this.operationId) && storedValues != null) {
            // For forgotPassword with stored values, the stored role replaces any Role extra; if
            // the stored role is null, no Role pair is sent.
            role = (String) storedValues.get("role");
            List<String> expectedFields = new ArrayList<>();
            if ("forgotPassword".equals(this.operationId)) {
                expectedFields.add("OperationID");
                expectedFields.add("Role");
                expectedFields.add("ZipCode");
                expectedFields.add("BillingSystemPassword");
                expectedFields.add("Last4SSN");
                expectedFields.add("NewPassword");
                expectedFields.add("ConfirmNewPassword");
                expectedFields.add("ChallengeQuestionAnswer");
                expectedFields.add("InvokeSMS");
                expectedFields.add("Asc");
            }
            // Expected fields that were not supplied are sent empty
            for (String field : expectedFields) {
                // Role is skipped here because it is appended separately below.
                if (!(extras.containsKey(field) || field.equals("Role"))) {
                    this.params.add(new BasicNameValuePair(field, ""));
                }
            }
        }
        if (role != null) {
            this.params.add(new BasicNameValuePair("Role", role));
        }
        encodeParams();
    }

    /**
     * Returns the first value whose name matches ignoring case, or null.
     */
    public final String getParam(String name) {
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            if (nameValuePair.getName().equalsIgnoreCase(name)) {
                return nameValuePair.getValue();
            }
        }
        return null;
    }

    /**
     * Replaces the first case-insensitive match in place, using the given name; with no match,
     * nothing is added.
     */
    public final void setParam(String name, String value) {
        int i = 0;
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            if (nameValuePair == null || !nameValuePair.getName().equalsIgnoreCase(name)) {
                i++;
            } else {
                this.params.set(i, new BasicNameValuePair(name, value));
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Builds name=value& for each pair, URL-encoding only the values in UTF-8 and leaving a
        // trailing &: a=1 and b="x y" give a=1&b=x+y&.
        String query = "";
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            String value;
            try {
                value = URLEncoder.encode(nameValuePair.getValue(), "UTF-8");
            } catch (Exception e) {
                value = nameValuePair.getValue();
            }
            query = query + nameValuePair.getName() + "=" + value + "&";
        }
        return query;
    }
}

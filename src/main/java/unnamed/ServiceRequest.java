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

/**
 * Form parameters for one operation, in send order, with the OperationID value also kept
 * separately.
 */
public final class ServiceRequest {
    ArrayList params;
    public String operationId;

    public ServiceRequest(Intent intent, Hashtable hashtable, Context context) {
        this.params = new ArrayList();
        parseIntent(intent, hashtable, context);
    }

    /**
     * Defaults come first, then the given pairs under canonical names. A later OperationID pair
     * overrides an earlier one.
     */
    public ServiceRequest(List list, Context context) {
        this.params = new ArrayList();
        addDefaults(context, null);
        if (list != null) {
            Iterator it = list.iterator();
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
     * Replaces each pair in place with a canonical-name copy; set keeps the list size, so the
     * iterator stays valid.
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

    private void addDefaults(Context context, Bundle bundle) {
        AppProperties appProperties = new AppProperties(context);
        String processingMode = AppProperties.getProcessingMode(context).name();
        // Only INTERACTIVE mode passes false to getLocalId.
        String localId = (processingMode == null || !PromptMode.INTERACTIVE.name().equals(processingMode)) ? appProperties.getLocalId(true) : appProperties.getLocalId(false);
        long j = appProperties.currentTimestamp();
        long timestampFor = appProperties.timestampFor(j);
        this.params.add(new BasicNameValuePair("LCId", localId));
        this.params.add(new BasicNameValuePair("LCTs1", String.valueOf(timestampFor)));
        this.params.add(new BasicNameValuePair("LCTs2", String.valueOf(j)));
        // A parseable PIN is sent as computePin of the timestamp and the PIN, then removed from
        // the bundle so parseIntent does not send it raw. A missing, non-numeric or -1 PIN adds
        // nothing.
        if (bundle != null) {
            String string = bundle.getString("PIN");
            long j2 = -1;
            try {
                j2 = Long.parseLong(string);
            } catch (NumberFormatException e) {
            }
            if (j2 != -1) {
                this.params.add(new BasicNameValuePair("PIN", String.valueOf(appProperties.computePin(j, j2))));
                bundle.remove("PIN");
            }
        }
    }

    private void parseIntent(Intent intent, Hashtable hashtable, Context context) {
        Bundle extras;
        if (intent != null) {
            extras = intent.getExtras();
        } else {
            extras = null;
        }
        this.operationId = extras != null ? extras.getString("OperationID") : null;
        // Needs extras holding an OperationID string; otherwise throws.
        if (extras == null || this.operationId == null) {
            throw new RuntimeException("Invalid request!");
        }
        // Must run before the key loop so the raw PIN is already gone.
        addDefaults(context, extras);
        String str = null;
        for (String str2 : extras.keySet()) {
            // Role is held back and appended last.
            if (str2.equals("Role")) {
                str = extras.getString(str2);
            } else {
                this.params.add(new BasicNameValuePair(str2, extras.getString(str2)));
            }
        }
        // For forgotPassword with a table, Role comes from its "role" entry and replaces the
        // extras value. If that entry is absent, no Role is sent.
        if ("forgotPassword".equals(this.operationId) && hashtable != null) {
            str = (String) hashtable.get("role");
            List<String> arrayList = new ArrayList<>();
            if ("forgotPassword".equals(this.operationId)) {
                arrayList.add("OperationID");
                arrayList.add("Role");
                arrayList.add("ZipCode");
                arrayList.add("BillingSystemPassword");
                arrayList.add("Last4SSN");
                arrayList.add("NewPassword");
                arrayList.add("ConfirmNewPassword");
                arrayList.add("ChallengeQuestionAnswer");
                arrayList.add("InvokeSMS");
                arrayList.add("Asc");
            }
            // Expected fields that were not supplied are sent empty
            for (String str3 : arrayList) {
                if (!(extras.containsKey(str3) || str3.equals("Role"))) {
                    this.params.add(new BasicNameValuePair(str3, ""));
                }
            }
        }
        if (str != null) {
            this.params.add(new BasicNameValuePair("Role", str));
        }
        encodeParams();
    }

    /**
     * Case-insensitive; returns the first match or null.
     */
    public final String getParam(String str) {
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            if (nameValuePair.getName().equalsIgnoreCase(str)) {
                return nameValuePair.getValue();
            }
        }
        return null;
    }

    /**
     * Replaces the first case-insensitive match, using the given spelling; an absent name is not
     * added.
     */
    public final void setParam(String str, String str2) {
        int i = 0;
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            if (nameValuePair == null || !nameValuePair.getName().equalsIgnoreCase(str)) {
                i++;
            } else {
                this.params.set(i, new BasicNameValuePair(str, str2));
                return;
            }
        }
    }

    @Override
    public final String toString() {
        String str = "";
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            String value;
            try {
                value = URLEncoder.encode(nameValuePair.getValue(), "UTF-8");
            } catch (Exception e) {
                value = nameValuePair.getValue();
            }
            str = str + nameValuePair.getName() + "=" + value + "&";
        }
        return str;
    }
}

/*
 * Renews the stored sign-in token in the background while a wake lock is held. doWakefulWork
 * clears the renewal start time, syncs identity, reads the current token and sends a renewToken
 * request through a ServiceCaller. A non-empty new token is stored and the retry counter reset.
 * Listed failure codes clear the token, while other failures and exceptions schedule either a
 * quick retry alarm or, once a retry has been used, the regular renewal alarm.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AccountDatabase;
import unnamed.RenewalAlarmTask;
import unnamed.RenewalType;
import unnamed.ResponseFactory;
import unnamed.ServerResponse;
import unnamed.ServiceCaller;
import unnamed.ServiceRequest;
import unnamed.SimStateChecker;
import unnamed.TokenSource;

/**
 * The token renewal service that refreshes the sso token
 */
public class TokenRenewalService extends WakefulIntentService {

    private ResponseFactory tokenClient;
    private Context context;
    /**
     * Cache snapshot taken at the start of the run, so the catch block reads the retry count from
     * before this attempt, not from writes made during it.
     */
    private Hashtable preferences = null;

    public TokenRenewalService() {
        super("TokenRenewalService");
    }

    @Override
    protected final void doWakefulWork() {
        AccountDatabase dbApp;
        int retryCount = 0;
        String currentToken, newToken;
        ServerResponse response = null;
        context = getApplicationContext();

        dbApp = new AccountDatabase(context);
        preferences = dbApp.loadCache();
        dbApp.setAccountField("tokenrenewalstarttime", null);
        dbApp.setAclField("firsttime", "0");
        dbApp.close();
        tokenClient = new ServiceCaller(AppProperties.getEnvironment(context));
        String returnCode;
        try {
            new SimStateChecker(this).syncIdentity();
            // Open database connection
            dbApp = new AccountDatabase(context);
            // Retrieving current token
            currentToken = dbApp.getToken();
            dbApp.close();
            // Fail silently if current token hasn't been set
            if (currentToken == null || "".equals(currentToken)) {
                // Leaves before any request, so no alarm is scheduled and response stays null,
                // which skips the result notification.
                return;
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("OperationID", "renewToken"));
            params.add(new BasicNameValuePair("CurrentToken", currentToken));
            ServiceRequest request = new ServiceRequest(params, context);
            response = tokenClient.createResponse(request, this);
            returnCode = response.getParam("ReturnCode");
            if (response.isSuccess()) {
                newToken = response.getParam("NewToken");
                // Check if service returned a null token
                if (newToken != null && !"".equals(newToken)) {
                    dbApp = new AccountDatabase(context);
                    dbApp.storeResponse(response.params);
                    dbApp.setAccountField("tokenrenewalretrycount", "0");
                    dbApp.refreshAclIfStale();
                    dbApp.close();

                } else {
                    // A success with no token is not counted as a retry: the regular renewal alarm
                    // is scheduled and the retry counter is left as it was.
                    new RenewalAlarmTask(context, RenewalType.TOKEN_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL)
                            .schedule();
                }
            } else {
                // These codes clear the stored token with no retry, so "-6" ends renewal. Any
                // other failure code, such as "-7", throws into the catch block to schedule an
                // alarm.
                if (!("0".equals(returnCode) || "-6".equals(returnCode) || "-8".equals(returnCode)
                        || "-101".equals(returnCode) || "-160".equals(returnCode) || "-170".equals(returnCode))) {

                    throw new Exception();
                }
                dbApp = new AccountDatabase(context);
                dbApp.setAccountField("token", null);
                dbApp.setAccountField("tokenrenewalretrycount", "0");
                dbApp.close();
            }
        } catch (Exception e) {
            // Token Renewal failed, retry
            try {
                // A missing or non-numeric stored count leaves retryCount at 0, which leads to a
                // retry.
                retryCount = Integer.parseInt((String) preferences.get("tokenrenewalretrycount"));
            } catch (Exception e1) {
            }

            String strRetry = "0";
            // Alternates the alarms. A count of 0 schedules a retry and stores "1". Any nonzero
            // count schedules the regular renewal and stores "0", so retries never run twice in a
            // row.
            if (retryCount == 0) {
                new RenewalAlarmTask(context, RenewalType.TOKEN_RENEWAL, TokenSource.FROM_PROPERTIES_RETRY).schedule();
                retryCount++;
                strRetry = Integer.toString(retryCount);
            } else {
                new RenewalAlarmTask(context, RenewalType.TOKEN_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
            }
            dbApp = new AccountDatabase(context);
            dbApp.setAccountField("tokenrenewalretrycount", strRetry);
            dbApp.close();
        }

        // response is still null if the token was empty or the request threw before returning.
        if (response != null) {
            response.notifyResultChanged(this);
        }
    }
}

/*
 * Sends one form-encoded POST to the service URL chosen by environment and turns the reply into a
 * ServerResponse. createResponse calls doCall, which first secures a mobile route, then builds the
 * request and hands it to runWithTimeout. runWithTimeout starts an HttpRequestThread and waits on
 * it; the thread writes responseBody and ends the wait. If the first round yields no body, doCall
 * runs a second round with half the client timeout, and createResponse repeats doCall once after a
 * delay for return codes listed in retryDelays. HttpRequestThread reads and writes threads and
 * responseBody under this object's lock.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;
import com.vzw.apnlib.VZWAPNLib;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ServiceCaller implements ResponseFactory {
    /**
     * Maps a return code to the pause in ms before one retry; only -100 is listed, at 1000 ms.
     */
    private HashMap retryDelays;
    /**
     * Last countdown value recorded after a 2 s wait while getting a route; 0 when no wait
     * happened.
     */
    private int retryIndex;
    /**
     * Newest request thread; the caller waits on its monitor, and the thread that finishes the
     * round notifies it.
     */
    HttpRequestThread currentThread;
    private String serviceUrl;
    private int timeoutMs;
    private HashMap timeoutByOperation;
    private int attempts;
    private Context context;
    private HashMap urlByEnvironment;
    private String environment;
    /**
     * First non-empty body of the current round, written by HttpRequestThread under this object's
     * lock.
     */
    String responseBody;
    /**
     * Request threads still pending in this round; a thread removes itself when it gives up or
     * finishes the round, which tells a failing thread whether it is the last.
     */
    List threads;

    public ServiceCaller(String environment) {
        this.attempts = 0;
        this.urlByEnvironment = new HashMap();
        this.retryDelays = new HashMap();
        this.timeoutByOperation = new HashMap();
        this.threads = new ArrayList();
        this.timeoutMs = 0;
        this.retryIndex = 0;
        this.context = null;
        this.urlByEnvironment.put("local", "http://localhost:");
        this.urlByEnvironment.put("testing_https", "https://test.sso.example:8181/ium-ClientDeviceInterface/servlet/IUMServlet");
        this.urlByEnvironment.put("production", "https://sso.example/ium-ClientDeviceInterface/servlet/IUMServlet");
        // The name is matched lower-case; an unknown name falls back to the production URL but
        // keeps its own name, so doCall applies the plain mobile check, not ensureConnectivity.
        this.environment = environment.toLowerCase();
        String url = (String) this.urlByEnvironment.get(this.environment);
        if (url == null) {
            url = "https://sso.example/ium-ClientDeviceInterface/servlet/IUMServlet";
        }
        this.serviceUrl = url;
        // Per-operation timeouts in ms; an operation not listed gets 10000 in doCall.
        this.timeoutByOperation.put("createProfile", Integer.valueOf(30000));
        this.timeoutByOperation.put("forgotPassword", Integer.valueOf(30000));
        this.timeoutByOperation.put("login", Integer.valueOf(10000));
        this.timeoutByOperation.put("main", Integer.valueOf(10000));
        this.timeoutByOperation.put("modifyTempPassword", Integer.valueOf(20000));
        this.timeoutByOperation.put("renewToken", Integer.valueOf(10000));
        this.timeoutByOperation.put("getSubscriberInfo", Integer.valueOf(30000));
        this.timeoutByOperation.put("retrieveRole", Integer.valueOf(10000));
        this.timeoutByOperation.put("getACL", Integer.valueOf(10000));
        this.timeoutByOperation.put("getPIN", Integer.valueOf(10000));
        this.timeoutByOperation.put("getToken", Integer.valueOf(10000));
        this.retryDelays.put(Integer.valueOf(-100), Integer.valueOf(1000));
    }

    /**
     * Convenience entry: builds a request from the pairs and runs it on a fresh instance, so no
     * state carries over between calls.
     */
    public static ServerResponse send(Context context, ArrayList params, String environment) throws NetworkException {
        return new ServiceCaller(environment).createResponse(new ServiceRequest(params, context), context);
    }

    /**
     * The timeout covers connecting, reading and getting a connection, but the caller waits only
     * timeoutMs. Earlier threads keep running, so a slow first attempt can still deliver the body.
     */
    private void runWithTimeout(int timeout, HttpPost httpPost) {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        ClientConnectionManager connectionManager = defaultHttpClient.getConnectionManager();
        HttpParams params = defaultHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        ConnManagerParams.setTimeout(params, timeout);
        // A second client reuses the first one's scheme registry with a thread-safe connection
        // manager and the timeouts set above.
        HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, connectionManager.getSchemeRegistry()), params);
        this.currentThread = new HttpRequestThread(this, httpClient, httpPost);
        // Added to the list before start, so the thread counts itself when deciding whether it is
        // the last.
        this.threads.add(this.currentThread);
        synchronized (this.currentThread) {
            // Started while holding the lock, so its notification cannot come before the wait.
            this.currentThread.start();
            try {
                // Returns when the thread notifies or after timeoutMs, whichever comes first; the
                // body may still be empty afterwards.
                this.currentThread.wait(this.timeoutMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Uses the APN library when the package manager knows the APN permission, otherwise the
     * standard HIPRI feature; a null library or manager counts as a failed start (-1) and gives
     * false.
     */
    private boolean ensureConnectivity(ConnectivityManager connectivityManager) {
        boolean connected = false;
        PermissionInfo permissionInfo = null;
        try {
            permissionInfo = this.context.getPackageManager().getPermissionInfo("com.vzw.APNPERMISSION", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (permissionInfo != null) {
            VZWAPNLib instance = VZWAPNLib.getInstance(this.context);
            if ((instance != null ? instance.startUsingNetworkFeature() : -1) != -1) {
                connected = connectViaApn(instance, connectivityManager);
            }
        } else {
            if ((connectivityManager != null ? connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI") : -1) != -1) {
                connected = connectViaHipri(connectivityManager);
            }
        }
        return connected;
    }

    private boolean connectViaApn(VZWAPNLib apnLib, ConnectivityManager connectivityManager) {
        boolean connected = false;
        try {
            String host = new URL(this.serviceUrl).getHost();
            PackageManager packageManager = this.context.getPackageManager();
            int networkType = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
            String feature = "enableHIPRI";
            // On LTE or eHRPD with either hardware feature, CBS replaces HIPRI.
            if ((networkType == TelephonyManager.NETWORK_TYPE_LTE || networkType == TelephonyManager.NETWORK_TYPE_EHRPD) && (packageManager.hasSystemFeature("com.vzw.hardware.lte") || packageManager.hasSystemFeature("com.vzw.hardware.ehrpd"))) {
                feature = "enableCBS";
            }
            // Up to 11 polls, 2 s apart; once the APN is up, the feature is started, 1 s is
            // allowed to settle, and a route to the resolved host is requested, whose result is
            // returned.
            int i = 11;
            while (true) {
                if (i <= 0) {
                    connected = false;
                    break;
                }
                System.out.println("Attempt number = " + i);
                if (apnLib.isConnected()) {
                    connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    InetAddress inetAddress = null;
                    try {
                        inetAddress = InetAddress.getByName(host);
                    } catch (UnknownHostException e) {
                    }
                    connected = apnLib.requestRouteToHost(inetAddress);
                    break;
                }
                if (i != 0) {
                    try {
                        Thread.sleep(2000);
                        // Records the countdown after each wait; doCall reads it to decide on
                        // fresh timestamps.
                        this.retryIndex = i;
                    } catch (InterruptedException e) {
                    }
                }
                i--;
            }
            return connected;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * True for null or the empty string; this is the emptiness test used for response bodies.
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    // Packs the IPv4 address with the first byte lowest, as requestRouteToHost expects
    private static int resolveIpv4(String host) {
        int packed;
        try {
            byte[] address = InetAddress.getByName(host).getAddress();
            packed = ((address[0] & 255) | (((address[3] & 255) << 24) | ((address[2] & 255) << 16))) | ((address[1] & 255) << 8);
        } catch (UnknownHostException e) {
            packed = -1;
        }
        return packed;
    }

    /**
     * Throws NetworkException when the route check fails and RuntimeException for a request with
     * no operation id; any exception after that is swallowed and gives null, as does a round with
     * no body.
     */
    private ServerResponse doCall(ServiceRequest serviceRequest, Context context) throws NetworkException {
        this.context = context;
        ServerResponse serverResponse = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // local skips the check, production needs ensureConnectivity, and every other name needs
        // only the mobile network connected.
        if (!"local".equals(this.environment) && ("production".equals(this.environment) ? !ensureConnectivity(connectivityManager) : !connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())) {
            throw new NetworkException();
        } else if (serviceRequest == null || serviceRequest.operationId == null) {
            throw new RuntimeException("Cannot make call with null request");
        } else {
            // For local runs the port is built from a call count: an operation other than getPIN,
            // getToken and getACL uses "1", giving ports 11001 and 11002.
            String callCount = "getPIN".equals(serviceRequest.operationId) ? String.valueOf(AppProperties.getIntSetting(context, "number_of_calls_get_pin")) : "getToken".equals(serviceRequest.operationId) ? String.valueOf(AppProperties.getIntSetting(context, "number_of_calls_get_token")) : "getACL".equals(serviceRequest.operationId) ? String.valueOf(AppProperties.getIntSetting(context, "number_of_calls_get_acl")) : "1";
            String firstUrl = "http://localhost:" + callCount + "1001";
            String secondUrl = "http://localhost:" + callCount + "1002";
            if ("local".equals(this.environment)) {
                this.serviceUrl = firstUrl;
            }
            // retryIndex is 11 after one 2 s wait and lower after more, so fresh LCTs1 and LCTs2
            // replace the defaults only when the route took two or more waits; setParam changes
            // them only because addDefaults already added them.
            if (this.retryIndex < 11 && this.retryIndex != 0) {
                AppProperties appProperties = new AppProperties(this.context);
                long now = appProperties.currentTimestamp();
                serviceRequest.setParam("LCTs1", String.valueOf(appProperties.timestampFor(now)));
                serviceRequest.setParam("LCTs2", String.valueOf(now));
            }
            try {
                HttpEntity urlEncodedFormEntity = new UrlEncodedFormEntity(serviceRequest.params);
                HttpPost httpPost = new HttpPost(this.serviceUrl);
                httpPost.addHeader(urlEncodedFormEntity.getContentType());
                httpPost.setEntity(urlEncodedFormEntity);
                // Example: login gives 10000, so the first round gives the client 20000 ms while
                // the caller waits only 10000.
                this.timeoutMs = this.timeoutByOperation.containsKey(serviceRequest.operationId) ? ((Integer) this.timeoutByOperation.get(serviceRequest.operationId)).intValue() : 10000;
                runWithTimeout(this.timeoutMs * 2, httpPost);
                // The second round, whose client timeout equals the wait, runs only if the first
                // left no body; locally it targets the second port.
                if (isEmpty(this.responseBody)) {
                    if ("local".equals(this.environment)) {
                        httpPost = new HttpPost(secondUrl);
                        httpPost.addHeader(urlEncodedFormEntity.getContentType());
                        httpPost.setEntity(urlEncodedFormEntity);
                    }
                    runWithTimeout(this.timeoutMs, httpPost);
                }
                if (!isEmpty(this.responseBody)) {
                    serverResponse = ResponseParser.parseQuery(this.responseBody);
                    serverResponse.setOperationId(serviceRequest.operationId);
                }
            } catch (Exception e) {
            }
            return serverResponse;
        }
    }

    /**
     * Polls the mobile HIPRI network up to 11 times, 2 s apart, then requests a route to
     * the service host.
     */
    private boolean connectViaHipri(ConnectivityManager connectivityManager) {
        boolean connected = false;
        try {
            String host = new URL(this.serviceUrl).getHost();
            int i = 11;
            while (i > 0) {
                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).isConnected()) {
                    connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                    // requestRouteToHost takes the IPv4 address packed by resolveIpv4.
                    connected = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, resolveIpv4(host));
                    break;
                } else {
                    if (i != 0) {
                        try {
                            Thread.sleep(2000);
                            this.retryIndex = i;
                        } catch (InterruptedException e) {
                        }
                    }
                    i--;
                }
            }
            return connected;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Runs doCall and, for a failed response whose return code has a delay in retryDelays, sleeps
     * that long and calls once more, except for renewToken; a null response or a success is
     * returned as is, and an interrupted sleep keeps the first response.
     */
    @Override
    public final ServerResponse createResponse(ServiceRequest serviceRequest, Context context) throws NetworkException {
        ServerResponse response = doCall(serviceRequest, context);
        if (!(response == null || response.isSuccess())) {
            Integer retryDelay = (Integer) this.retryDelays.get(response.getReturnCode());
            if (retryDelay != null && !"renewToken".equals(serviceRequest.operationId)) {
                try {
                    Thread.sleep(retryDelay);
                    // Cleared so first-round leftovers do not stop the new thread from counting as
                    // the last one, and so the failed body is not taken for the new answer.
                    this.threads.clear();
                    this.responseBody = null;
                    response = doCall(serviceRequest, context);
                } catch (InterruptedException e) {
                }
            }
        }
        return response;
    }
}

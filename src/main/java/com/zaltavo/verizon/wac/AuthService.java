/*
 * Runs a started service that turns an incoming data URI into an authenticated HTTP POST. Each
 * start reads the URI and loads the configuration entry keyed by its "c" query parameter. It then
 * applies a rolling rate limit kept in shared preferences and reads a token from a content
 * provider. With a token, it builds the target URL, headers and cookies from configured fields
 * mapped to query parameters, and hands the request to TokenRequestTask. Without one, it registers
 * an observer and a timeout thread and waits. Every finished request goes through
 * saveAttemptsAndStop, which saves the attempt log and stops one pending start.
 */
package com.zaltavo.verizon.wac;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import unnamed.TokenRequestTask;
import unnamed.Base64;
import unnamed.AuthBinder;
import unnamed.AuthHandler;
import unnamed.PhoneUtils;
import unnamed.AclConfig;
import unnamed.AspEntry;
import unnamed.FormField;
import unnamed.AuthTimeoutThread;
import unnamed.SyncObserver;

public class AuthService extends Service {

	/**
	 * We need to make sure that attempts to call this service get rate limited.
	 * These parameters estabilsh how many attempts are allowed in a specific
	 * interval of time.
	 * 
	 * Right now we allow up to 3 attempts in a 5-second interval
	 */
	private static long attemptWindowMillis = 5000;
	private static long maxAttemptsInWindow = 3;
	private SharedPreferences prefs;
	/**
	 * Name of the private preferences file, and the key inside it, under which the '~'-joined list
	 * of start times is kept between starts.
	 */
	private static String attemptLogPrefsName = "attempt_log";
	private static String attemptKeyName = "attempt_key";

	/**
	 * A list to keep track of each startId passed by the framework
	 */
	private List pendingStartIds = new ArrayList();

	/**
	 * Query parameter whose value becomes aspId, the key used to look up this request's AspEntry
	 * in AclConfig.
	 */
	private static String dataParamName = "c";

	/**
	 * AuthTimeoutThread sets a timeout while waiting for the token sync
	 */
	private AuthTimeoutThread tokenThread = null;

	/**
	 * Sent on every POST by addRequestHeaders, with the device number and the Base64 form of the
	 * token.
	 */
	private static String mdnHeaderName = "x-vzw-sso-mdn";

	private static String tokenHeaderName = "x-vzw-sso-tok";

	/**
	 * Used only through the static getters at the end of the class.
	 */
	private static String actionHeaderName = "x-vzw-action";

	private static String locationHeaderName = "Location";

	private static String continueParamName = "continue";

	private static String invalidateTokenParamName = "invalidate-token";

	/**
	 * Returned by onBind; it wraps this instance.
	 */
	private final IBinder binder = new AuthBinder(this);

	private Context context;

	protected Uri requestUri;

	protected String aspId = "";

	private String deviceNumber = "";

	/**
	 * Kept across starts; fetchToken replaces it only when the provider row has a non-null token.
	 */
	private String token = "";
	/**
	 * Set by fetchToken before getServiceUrl is called, so an override of getServiceUrl can still
	 * extend it.
	 */
	protected String queryString = "";

	/**
	 * Cleared on every start and set by markTokenRefreshed; when set, fetchToken reloads the
	 * configuration before posting.
	 */
	private boolean tokenRefreshed = false;

	// service level config
	private AclConfig aclConfig;
	private AspEntry serviceConfig;

	private HttpClient httpClient = null;

	private HttpPost httpPost = null;

	private HttpResponse httpResponse = null;

	private int lastStatusCode = -1;

	/**
	 * The number of milliseconds since midnight, January 1, 1970 UTC, when the service started.
	 * 
	 * Defaults to -1 because 0 indicates midnight January 1, 1970
	 */
	private long startTime = -1;

	/**
	 * Start times in milliseconds joined by '~', e.g. "3000~5500~7000"; only entries inside the
	 * current window are kept.
	 */
	private String attemptLog = "";

	// Call to retrieve token from loginclient (e.g., SSO App)
	// - using ContentObserver
	private ContentObserver tokenObserver = null;


	/*
	 * Handler passed to the token observer while waiting for the token.
	 */
	private final Handler handler = new AuthHandler(this);

	/**
	 * Prefers the configured uri over defaultTargetUrl. serviceConfig must be non-null, which
	 * fetchToken checks before calling this.
	 */
	protected String getServiceUrl() {
		return serviceConfig.uri != null ? serviceConfig.uri : serviceConfig.defaultTargetUrl;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
	 * When AclConfig names a browser package, the intent is limited to it.
	 */
	private void launchBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		String packageName = aclConfig.getTargetBrowserPackage();
		if (packageName != null) {
			i.setPackage(packageName);
		}
		// set flag for non-activity start
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Hook for subclasses; null here means no extra cookies, and addCookies treats null and an
	 * empty list alike.
	 */
	protected List getExtraCookies() {
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Stored for loadServiceConfig, fetchToken and launchBrowser, which all run after this
		// point.
		context = this.getApplicationContext();
		AppProperties.resetCallCounters(context);
		// Capture the startId and put it into our list
		pendingStartIds.add(startId);

		// Serves both as the reference for the rate-limit window and as the entry appended to the
		// log.
		startTime = System.currentTimeMillis();

		// With a null intent, no work is done and the start id stays queued in pendingStartIds.
		if (intent != null) {

			requestUri = intent.getData();

			// prefs will hold timestamps for each service start
			prefs = getSharedPreferences(attemptLogPrefsName, Context.MODE_PRIVATE);
			attemptLog = prefs.getString(attemptKeyName, "");

			// Stops before the current time is appended, so a start without a URI is not counted
			// toward the limit.
			if (requestUri == null) {
				saveAttemptsAndStop();
				return START_STICKY;
			} else {
				// When the parameter is absent, aspId keeps the value from an earlier start.
				if (requestUri.getQueryParameter(dataParamName) != null) {
					aspId = requestUri.getQueryParameter(dataParamName);
				}
			}
			// reset state per request
			tokenRefreshed = false;

			// Loaded before the rate check because the fallback browser URL comes from
			// serviceConfig.
			loadServiceConfig();

			/*
			 * Check how many times the service has been called within an n-second interval. If the
			 * number exceeds a set limit, stop the service and open the service's web page instead
			 * of trying the API call
			 * 
			 * 1. Split the log into an array of timestamps
			 * 
			 * 2. Find where to begin the count, which is attemptWindowMillis back
			 * 
			 * 3. Reset the log with only attempts within the specifed window
			 */
			boolean rateLimitExceeded = false;

			// Example with a 5000 ms window and startTime 7000: the window starts at 2000, and a
			// log "1000~3000~5500" is cut to "3000~5500~".
			if (attemptLog != null && !"".equals(attemptLog)) {
				// determine the beginning of the attempt window
				long windowStart = startTime - attemptWindowMillis;

				String[] log = attemptLog.split("~");

				int startIdx = 0;

				// find the first log entry that falls within
				// the rolling window
				for (int i = log.length - 1; i >= 0; i--) {
					// Scans from the newest entry back and cuts just after the first one older
					// than the window; if none is older, startIdx stays 0 and every entry is kept.
					long logTime = Long.parseLong(log[i]);
					if (logTime < windowStart) {
						// back up 1
						startIdx = i + 1;
						break;
					}
				}
				// uses only entries within the attempts window
				attemptLog = "";
				for (int i = startIdx; i < log.length; i++) {
					attemptLog += log[i] + "~";
				}

				// count includes the current invocation
				int numCallsInWindow = log.length - startIdx + 1;
				if (numCallsInWindow > maxAttemptsInWindow) {
					rateLimitExceeded = true;
				}
			}

			// add the current attempt to the attempts log
			attemptLog += startTime;

			// The current time has already been appended, so even a limited start counts toward
			// the next window. The log is written only by saveAttemptsAndStop.
			if (rateLimitExceeded) {
				if (serviceConfig != null && serviceConfig.defaultTargetUrl != null) {

					launchBrowser(serviceConfig.defaultTargetUrl);
					saveAttemptsAndStop();
				} else {
					// no fallback url, so the request is not actioned
					saveAttemptsAndStop();
				}

			} else {
				// now go get a token
				fetchToken();
			}
		}
		// START_STICKY is returned on every path, including the stopped ones.
		return START_STICKY;
	}

	/**
	 * commit() writes synchronously before WACActivity is told the service stopped. The oldest
	 * queued start id is removed. stopSelf(int) stops the service only when that id is the most
	 * recent start.
	 */
	private void saveAttemptsAndStop() {
		// save the attempts back to the shared preferences
		SharedPreferences.Editor preferencesEditor = prefs.edit();
		preferencesEditor.putString(attemptKeyName, attemptLog);
		preferencesEditor.commit();
		WACActivity.onServiceStopped();
		if (!pendingStartIds.isEmpty()) {
			int startId = (Integer) pendingStartIds.get(0);
			pendingStartIds.remove(0);

			stopSelf(startId);
		} else {
			stopSelf();
		}
	}

	/**
	 * Builds a fresh AclConfig on each call; serviceConfig becomes null when the map is missing or
	 * has no entry for aspId.
	 */
	private void loadServiceConfig() {
		aclConfig = new AclConfig(context);
		serviceConfig = aclConfig.aspsById == null ? null
				: (AspEntry) aclConfig.aspsById.get(aspId);
	}

	/*
	 * Get the token. If not available, create a token sync thread with a listener so we can wait
	 * for the token to complete. If available start the poster.
	 */
	private void fetchToken() {
		Uri tokenUri = Uri.parse("content://com.verizon.loginclient/token");

		// Call to retrieve token (from loginclient, e.g., SSO App)
		// - using ContentObserver

		// Remove last observer if we failed last time
		if (tokenObserver != null) {
			// Ensures at most one observer is registered on the token URI at a time.
			context.getContentResolver().unregisterContentObserver(tokenObserver);
			tokenObserver = null;
		}

		// Try to udpate from sso app
		Cursor cursor = context.getContentResolver().query(tokenUri, null, null, null, null);
		// If the cursor is null or empty, no observer is registered and posting goes ahead with
		// whatever token is already held.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// A row with a null token means the token is not ready. A timeout thread is
				// started and an observer that reports through handler is registered; the non-null
				// tokenObserver then skips the posting block below.
				if (cursor.getString(cursor.getColumnIndex("token")) != null) {
					token = cursor.getString(cursor.getColumnIndex("token"));
					tokenObserver = null;
				} else {
					// Set up timeout to force an error of the activity is silely still waiting
					tokenThread = new AuthTimeoutThread(this);
					tokenThread.start();
					tokenObserver = new SyncObserver(this, handler);
					context.getContentResolver().registerContentObserver(tokenUri, false, tokenObserver);
				}
			}
			cursor.close();
		}

		// try to post to the end point. Configuration may have changed during
		// last post attempt
		if (tokenObserver == null) {
			// An empty token also ends the request, since there is nothing to send.
			if (token != null && !"".equals(token)) {
				// Pull the properties as late as possible in case things updated since the last
				// attempt
				if (tokenRefreshed) {
					// Picks up configuration changes made while a refreshed token was awaited.
					loadServiceConfig();
				}
				// A config entry with neither uri nor defaultTargetUrl cannot give a target, so
				// the request is dropped.
				if (serviceConfig != null && (serviceConfig.uri != null || serviceConfig.defaultTargetUrl != null)) {
					deviceNumber = PhoneUtils.getPhoneNumber(context);

					StringBuilder urlParams = new StringBuilder();

					// Despite its name, this becomes false as soon as any required field's source
					// parameter is missing. Present values are still appended, encoded, e.g.
					// source "x" with value "1 2" gives "a=1%202".
					boolean atLeastOneParamRequired = true;
					for (FormField f : (ArrayList<FormField>) serviceConfig.urlParams) {
						if (f.name != null && f.sourceName != null) {
							String value = requestUri.getQueryParameter(f.sourceName);

							if (value == null && f.required) {
								atLeastOneParamRequired = false;
							} else if (value != null) {
								if (urlParams.length() > 0)
									urlParams.append("&");

								urlParams.append(f.name);
								urlParams.append("=");
								urlParams.append(Uri.encode(value));
							}
						}
					}

					queryString = urlParams.toString();

					if (!atLeastOneParamRequired) {
						// a required parameter is missing from the request data
						saveAttemptsAndStop();
					} else {

						String target = getServiceUrl();

						if (queryString != null && !"".equals(queryString)) {
							// The separator depends on whether the URL already has a query, e.g.
							// "p?k=v" becomes "p?k=v&a=1" and "p" becomes "p?a=1".
							target += target.contains("?") ? "&" : "?";
							target += queryString;
						}

						// The one configured value is used as the connect timeout, the socket read
						// timeout and the connection-manager wait.
						int timeout = serviceConfig.timeoutMs;

						// build a thread-safe client with the configured timeouts
						HttpClient httpclient = new DefaultHttpClient();
						ClientConnectionManager mgr = httpclient.getConnectionManager();
						HttpParams params = httpclient.getParams();
						HttpConnectionParams
								.setConnectionTimeout(params, timeout);
						HttpConnectionParams.setSoTimeout(params, timeout);
						ConnManagerParams.setTimeout(params, timeout);
						// The first client only supplies default params and its scheme registry;
						// the stored client wraps them in a ThreadSafeClientConnManager.
						httpClient = new DefaultHttpClient(
								new ThreadSafeClientConnManager(params,
										mgr.getSchemeRegistry()), params);

						httpPost = new HttpPost(target);

						// Headers are checked before cookies; the first missing required value
						// stops the request without any POST being sent.
						boolean atLeastOneRequiredHeader = addRequestHeaders();
						if (!atLeastOneRequiredHeader) {
							saveAttemptsAndStop();
						} else {
							boolean atLeastOneRequiredCookie = addCookies();
							if (!atLeastOneRequiredCookie) {
								saveAttemptsAndStop();
							} else {
								// start in async task
								new TokenRequestTask(this).execute("starting in background Task");
							}
						}

					}
				} else {
					// no usable config for this context param; don't service the request
					saveAttemptsAndStop();
				}
			} else {
				// No point in posting without a token to send.
				saveAttemptsAndStop();
			}
		}
	}

	/**
	 * Add headers to the POST request using configuration and intent data Return true if all
	 * required headers were added. False if any required datum is missing
	 */
	private boolean addRequestHeaders() {
		// The MDN and token headers are added unconditionally, even when deviceNumber is empty.
		// Configured headers are added only when their source parameter is present.
		httpPost.addHeader(mdnHeaderName, deviceNumber);
		String encodedToken = Base64.encode(token.getBytes());
		httpPost.addHeader(tokenHeaderName, encodedToken);

		boolean allRequiredMatch = true;

		// add values to headers only when they exist
		for (FormField h : (ArrayList<FormField>) serviceConfig.headers) {
			if (h.name != null && h.sourceName != null) {
				String value = requestUri.getQueryParameter(h.sourceName);
				if (value == null && h.required) {
					allRequiredMatch = false;
				}
				if (value != null) {
					httpPost.addHeader(h.name, value);
				}
			}
		}
		return allRequiredMatch;
	}

	private boolean addCookies() {
		// Mirrors addRequestHeaders: false when any required cookie source is missing, while
		// present values are still added.
		boolean allRequiredMatch = true;
		// add cookies directly to the POST request as headers
		CookieSpecBase cookieSpec = new BrowserCompatSpec();
		List cookies = new ArrayList();

		// add values to Cookie only when they exist
		for (FormField c : (ArrayList<FormField>) serviceConfig.cookies) {
			if (c.name != null && c.sourceName != null) {
				String cookieParamValue = requestUri.getQueryParameter(c.sourceName);
				if (cookieParamValue == null && c.required) {
					allRequiredMatch = false;
				}
				if (cookieParamValue != null) {
					BasicClientCookie cl_cookie = new BasicClientCookie(c.name, cookieParamValue);
					cookies.add(cl_cookie);
				}
			}
		}

		// Subclass cookies are merged after the configured ones.
		List extraCookies = getExtraCookies();
		if (extraCookies != null && !extraCookies.isEmpty()) {
			cookies.addAll(extraCookies);
		}

		if (cookies.size() > 0) {
			// BrowserCompatSpec turns the cookie list into Cookie header(s) on the POST; no header
			// is added when the list is empty.
			List headers = cookieSpec.formatCookies(cookies);
			Iterator headerIterator = headers.iterator();
			while (headerIterator.hasNext()) {
				Header h = (Header) headerIterator.next();
				httpPost.addHeader(h);
			}
		}

		return allRequiredMatch;
	}

	/**
	 * Static accessors and forwarders give helper classes outside this package read and write
	 * access to this service's private state and methods.
	 */
	public static Class getServiceClass() {
		return AuthService.class;
	}

	public static String getActionHeader() {
		return actionHeaderName;
	}

	public static String getLocationHeader() {
		return locationHeaderName;
	}

	public static String getContinueParam() {
		return continueParamName;
	}

	public static String getInvalidateTokenParam() {
		return invalidateTokenParamName;
	}

	public static AspEntry getServiceConfig(AuthService authService) {
		return authService.serviceConfig;
	}

	public static HttpClient getHttpClient(AuthService authService) {
		return authService.httpClient;
	}

	public static HttpResponse getHttpResponse(AuthService service) {
		return service.httpResponse;
	}

	/**
	 * Always returns true.
	 */
	public static boolean markTokenRefreshed(AuthService service) {
		service.tokenRefreshed = true;
		return true;
	}

	public static int setLastStatusCode(AuthService service, int statusCode) {
		service.lastStatusCode = statusCode;
		return statusCode;
	}

	public static HttpResponse setHttpResponse(AuthService authService,
			HttpResponse httpResponse) {
		authService.httpResponse = httpResponse;
		return httpResponse;
	}

	public static Context getContext(AuthService authService) {
		return authService.context;
	}

	/**
	 * Clears the field only; the observer is not unregistered here, and the method always returns
	 * null.
	 */
	public static ContentObserver clearTokenObserver(AuthService service) {
		service.tokenObserver = null;
		return null;
	}

	public static AuthTimeoutThread getTokenThread(AuthService service) {
		return service.tokenThread;
	}

	public static ContentObserver getTokenObserver(AuthService service) {
		return service.tokenObserver;
	}

	public static HttpPost getHttpPost(AuthService service) {
		return service.httpPost;
	}

	public static void finishSessionFor(AuthService service) {
		service.saveAttemptsAndStop();
	}

	public static void loadTokenFor(AuthService service) {
		service.fetchToken();
	}

	public static void launchBrowserFor(AuthService service, String url) {
		service.launchBrowser(url);
	}

}

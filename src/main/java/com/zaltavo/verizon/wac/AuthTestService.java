/*
 * Test variant of AuthService. It can send the POST to a mo_url query parameter instead of the
 * configured URL, and it adds a session cookie taken from the request URI.
 */
package com.zaltavo.verizon.wac;

import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;

import unnamed.TestServiceBinder;

public class AuthTestService extends AuthService {

	private final IBinder testBinder = new TestServiceBinder(this);
	
	/**
	 * fetchToken builds queryString before calling this and appends it afterward. Example:
	 * queryString "a=1", aspId "s", configured URL U and mo_url M give the target
	 * M?a=1&aspId=s&origURL=U.
	 */
	@Override
	protected final String getServiceUrl() {
		String url = super.getServiceUrl();
		String moUrl = requestUri.getQueryParameter("mo_url");
		// when a mo_url is given, fill in the queryString so it can be appended at the end
		if (moUrl != null) {
			// create the second query string. It includes the aspId and the original url
			if (queryString != null && !"".equals(queryString)) {
				queryString += "&aspId="+aspId+"&origURL="+url;
			} else {
				queryString = "aspId="+aspId+"&origURL="+url;
			}
		} else {
			moUrl = url;
		}
		return moUrl;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final List getExtraCookies() {
		List result = super.getExtraCookies();
		String sessId = requestUri.getQueryParameter("ASP.NET_SessionId");
		// Add the session cookie when set
		if (sessId != null) {
			BasicClientCookie cookie = new BasicClientCookie("ASP.NET_SessionId", sessId);
			if (result == null) {
				result = new ArrayList();
			}
			result.add(cookie);
		}
		return result;
	}

	/**
	 * Returns the test binder instead of the base class binder.
	 */
	@Override 
	public IBinder onBind(Intent intent) {
		return testBinder;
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
		return super.onStartCommand(intent, flags, startId);
	}

}

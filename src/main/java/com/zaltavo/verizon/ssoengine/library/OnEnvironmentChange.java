/*
 * Switches the app environment on request, accepting only testing_https, local or production. Any
 * other or missing value leaves the setting unchanged.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

public class OnEnvironmentChange extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		String desiredEnvironment = intent.getStringExtra("DesiredEnvironment");
		if (desiredEnvironment != null)
			desiredEnvironment = desiredEnvironment.toLowerCase();
		if (desiredEnvironment != null && !"".equals(desiredEnvironment) 
				&& (desiredEnvironment.equals("testing_https")  
						|| desiredEnvironment.equals("local") 
						|| desiredEnvironment.equals("production"))) {
			AppProperties.setEnvironment(context, desiredEnvironment);
		}
	}
}

/*
 * Turns a renewal alarm into wakeful work. It maps the serviceClass extra to one of the three
 * renewal services and hands that service to WakefulIntentService, which keeps the device awake
 * until the service runs.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import unnamed.RenewalType;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		String service = bundle.getString("serviceClass");

		if (service != null) {
			Intent i;
			// Any serviceClass other than the token or encryption-key names, including unknown
			// ones, starts ACL key renewal.
			if (RenewalType.TOKEN_RENEWAL.toString().equals(service)) {
				i = new Intent(context, TokenRenewalService.class);
			} else if (RenewalType.ENCRYPTION_KEY_RENEWAL.toString().equals(service)) {
				i = new Intent(context, EncryptionKeyRenewalService.class);
			} else {
		    	i = new Intent(context, ACLKeyRenewalService.class);
			}
			WakefulIntentService.sendWakefulWork(context, i);
		}
	}
	
}

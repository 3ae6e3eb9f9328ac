/*
 * Dispatches engine requests from clients. SEND_USER_ENTRY is forwarded unchanged to
 * ProcessUserEntryService. ESTABLISH_TOKEN resets the call counters, checks the device flag,
 * records the request state and handles any SIM change. It then starts a getPIN request only when
 * no token is stored afterwards. All other actions are ignored.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.Hashtable;

import unnamed.AccountDatabase;
import unnamed.ProvisioningMode;
import unnamed.SimStateChecker;
import unnamed.TokenRequestType;

public class OnEngineReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		if ("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY".equals(intent.getAction())) {
			intent.setClass(context, ProcessUserEntryService.class);
    		context.startService(intent); 
		} else if ("com.zaltavo.verizon.ssoengine.ESTABLISH_TOKEN".equals(intent.getAction())) {
			AppProperties.resetCallCounters(context);
			
			AccountDatabase store = new AccountDatabase(context);
	        // The cache is loaded before any SIM handling and is passed to handleSimChange later.
	        Hashtable<String, Object> storedValues = store.loadCache();	   
	        
	        // a value that is not a number leaves the flag set
	        boolean verizonDevice = true;
	        
	        try {
	        	// Only the value 1 keeps the flag set, and any other number clears it. A missing
	        	// or non-numeric value makes parseInt throw, which leaves the flag set. For
	        	// example, "0" returns early and "abc" proceeds.
	        	String value = store.getAclValue("sci", ProvisioningMode.SPC_NO_DIALOG);
				if (Integer.parseInt(value) != 1)
					verizonDevice = false;
			} catch (NumberFormatException e) {
			}
	        
	        // The request state is saved even when the flag is false, before the early return.
	        AppProperties.saveRequestState(context, TokenRequestType.ESTABLISH_TOKEN, verizonDevice);

	        store.close();
	        
	        if (!verizonDevice)
	        	return;
			
	    	SimStateChecker.handleSimChange(context, storedValues);
   			// The token is read again after handleSimChange rather than taken from the earlier
   			// cache.
   			store = new AccountDatabase(context);
			String token = store.getAccountValue("token");
			store.close();	
			if (token == null || "".equals(token)) {
   				// The incoming intent, with its extras, is reused as the getPIN request.
   				intent.putExtra("OperationID", "getPIN");
   				intent.setClass(context, ProcessUserEntryService.class);
	    		context.startService(intent); 
			}
		}
	}
}

/*
 * Retargets SEND_USER_ENTRY broadcasts at ProcessUserEntryService and starts it with the same
 * intent, so extras such as OperationID reach the service; other actions are ignored.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnClientRequestReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY".equals(intent.getAction())) {
			intent.setClass(context, ProcessUserEntryService.class);
			context.startService(intent);
		}
	}

}

/*
 * On any broadcast it receives, reschedules work through ScheduleTrigger with the OnTimeChange
 * trigger, but only while AccountUtils reports a signed-in user.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.account.AccountUtils;
import com.zaltavo.verizon.ssoengine.library.jobs.ScheduleTrigger;

public class OnTimeChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// do nothing if user is not signed in
		if (!AccountUtils.isSignedIn(context)) {
			return;
		}

		ScheduleTrigger.schedule(context, ScheduleTrigger.TriggerType.OnTimeChange);
	}

}

/*
 * Schedules the renewal alarms from stored data when the receiver fires. A stored token gets both
 * token renewal and encryption key renewal alarms, and a stored ACL gets an ACL key renewal alarm.
 * Both values are read in one database session, which is closed before any scheduling.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AccountDatabase;
import unnamed.ProvisioningMode;
import unnamed.RenewalAlarmTask;
import unnamed.AclKeyRenewalAlarmTask;
import unnamed.RenewalType;
import unnamed.TokenSource;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AccountDatabase store = new AccountDatabase(context);

		String token = store.getAccountValue("token");
		// The ACL is read here with LOCAL_ONLY, unlike the renewal service, which uses
		// SPC_NO_DIALOG.
		String acl = store.getAclValue("acl", ProvisioningMode.LOCAL_ONLY);

        store.close();
		
		if (token != null && token.length() != 0) {
			RenewalAlarmTask schedulerTask = new RenewalAlarmTask(context, RenewalType.TOKEN_RENEWAL, TokenSource.FROM_USER_DATA);
			schedulerTask.schedule();
			
			schedulerTask = new RenewalAlarmTask(context, RenewalType.ENCRYPTION_KEY_RENEWAL, TokenSource.FROM_USER_DATA);
			schedulerTask.schedule();
		}

		if (acl != null && acl.length() != 0) {
			AclKeyRenewalAlarmTask aclTask = new AclKeyRenewalAlarmTask(context, RenewalType.ACL_KEY_RENEWAL, TokenSource.FROM_USER_DATA);
			aclTask.schedule();
		}
	}
}

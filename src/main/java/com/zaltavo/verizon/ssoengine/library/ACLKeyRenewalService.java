/*
 * Runs as wakeful background work to re-encrypt the stored ACL value under a newly created key
 * file and then schedule the next ACL key renewal. It clears the renewal start-time field first
 * and closes the database on every path.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import unnamed.AccountDatabase;
import unnamed.AclKeyFile;
import unnamed.EncryptedStore;
import unnamed.ProvisioningMode;
import unnamed.AclKeyRenewalAlarmTask;
import unnamed.RenewalType;
import unnamed.TokenSource;

public class ACLKeyRenewalService extends WakefulIntentService {

	private Context context;
	private AccountDatabase store;

	public ACLKeyRenewalService() {
		super("ACLKeyRenewalService");
	}

	@Override
	protected final void doWakefulWork() {
		this.context = getApplicationContext();
		this.store = new AccountDatabase(context);
		store.setAclField("aclkeyrenewalstarttime", null);
		
		String acl = store.getAclValue("acl", ProvisioningMode.SPC_NO_DIALOG);

		// An absent or empty ACL skips both the re-encryption and the rescheduling, so no further
		// ACL renewal is set up from here.
		if (acl != null && acl.length() != 0) {
			try {
				EncryptedStore storeFile = new AclKeyFile(context);
				storeFile.createKeyFile();
				String encryptedAcl = storeFile.encrypt(acl);
				store.setAclField("acl", encryptedAcl);

				new AclKeyRenewalAlarmTask(context, RenewalType.ACL_KEY_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
			} catch (Exception e) {
			}
		}
		
		store.close();
	}

}

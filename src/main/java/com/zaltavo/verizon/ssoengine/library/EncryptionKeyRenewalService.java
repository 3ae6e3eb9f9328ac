/*
 * Runs as wakeful background work to re-encrypt the stored account token under a newly created key
 * file, then schedules the next encryption key renewal. The stored token is decrypted before the
 * new key file is created, then encrypted and written back, and the database is closed on every
 * path.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import unnamed.AccountDatabase;
import unnamed.EncryptedStore;
import unnamed.LcFileStore;
import unnamed.RenewalAlarmTask;
import unnamed.RenewalType;
import unnamed.TokenSource;

public class EncryptionKeyRenewalService extends WakefulIntentService {

	private Context context;
	private AccountDatabase store;

	public EncryptionKeyRenewalService() {
		super("EncryptionKeyRenewalService");
	}

	@Override
	protected final void doWakefulWork() {
		this.context = getApplicationContext();
		this.store = new AccountDatabase(context);
		store.setAccountField("keyrenewalstarttime", null);
		
		String encryptedToken = store.getAccountValue("token");
		EncryptedStore storeFile = new LcFileStore(context);
		String token = storeFile.decryptStored(encryptedToken);
		if (token != null && token.length() != 0) {
			try {
				storeFile.createKeyFile();
				token = storeFile.encrypt(token);
				store.setAccountField("token", token);
				new RenewalAlarmTask(context, RenewalType.ENCRYPTION_KEY_RENEWAL, TokenSource.FROM_PROPERTIES_RENEWAL).schedule();
			} catch (Exception e) {
				// If creating the key, encrypting or scheduling throws, the stored token is
				// cleared, so a later ESTABLISH_TOKEN finds no token and starts a getPIN request.
				store.setAccountField("token", null);
			}
		}
		
		store.close();
	}
	
}

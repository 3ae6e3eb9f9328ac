/*
 * Gives the AlarmTask base class the ACL key renewal start time, read from and written to the
 * account database under aclkeyrenewalstarttime, and a fixed interval.
 */
package unnamed;

import android.content.Context;

public final class AclKeyRenewalAlarmTask extends AlarmTask {
	public AclKeyRenewalAlarmTask(Context context, RenewalType renewalType, TokenSource renewalSource) {
		super(context,  renewalType,  renewalSource);
	}

	@Override
	protected final String loadValue() {
		AccountDatabase database = new AccountDatabase(this.context);
		// The read asks for ProvisioningMode.LOCAL_ONLY, while the write below takes no mode.
		String value = database.getAclValue("aclkeyrenewalstarttime", ProvisioningMode.LOCAL_ONLY);
		database.close();
		return value;
	}

	@Override
	protected final void saveValue(String value) {
		AccountDatabase database = new AccountDatabase(this.context);
		database.setAclField("aclkeyrenewalstarttime", value);
		database.close();
	}

	@Override
	protected final long getIntervalMillis() {
		// Read as milliseconds, 864000000 is ten days.
		return 864000000L;
	}
}

package unnamed;

import android.content.Context;

public final class RenewalTimeStore extends AlarmTask {
	public RenewalTimeStore(Context paramContext, RenewalType paramRenewalType, TokenSource paramTokenSource) {
		super(paramContext,  paramRenewalType,  paramTokenSource);
	}

	@Override
	protected final String loadValue() {
		AccountDatabase localAccountDatabase = new AccountDatabase(this.context);
		String str = localAccountDatabase.getAclValue("aclkeyrenewalstarttime", ProvisioningMode.LOCAL_ONLY);
		localAccountDatabase.close();
		return str;
	}

	@Override
	protected final void saveValue(String paramString) {
		AccountDatabase localAccountDatabase = new AccountDatabase(this.context);
		localAccountDatabase.setAclField("aclkeyrenewalstarttime", paramString);
		localAccountDatabase.close();
	}

	@Override
	protected final long getIntervalMillis() {
		return 864000000L;
	}
}

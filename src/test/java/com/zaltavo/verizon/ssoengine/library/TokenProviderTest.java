/*
 * End-to-end tests of the token and ACL content providers and the renewal services, driven through
 * EngineHarness with a SignInService serving the local environment. Each test gets a fresh harness
 * in device(), and stop() shuts the service down. Results are read three ways: through the
 * providers' URIs as a client app would, straight from AccountDatabase to see the encrypted stored
 * values, and from ShadowAlarmManager, where renewal alarms are found by their pending intent's
 * request code, the RenewalType ordinal. Renewal services are run by calling doWakefulWork
 * directly instead of waiting for an alarm.
 */
package com.zaltavo.verizon.ssoengine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaltavo.verizon.ssoclient.library.activities.LoginActivity;
import com.zaltavo.verizon.ssoengine.library.account.TokenProvider;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import signin.SignInService;
import unnamed.RenewalType;

@RunWith(RobolectricTestRunner.class)
public class TokenProviderTest {
    /**
     * Set again in device() before every test, so no test sees another's harness.
     */
    private EngineHarness device;
    private Application app;
    private SignInService service;

    @Before
    public void device() throws Exception {
        device = new EngineHarness();
        app = device.app;
        service = device.service;
    }

    @After
    public void stop() {
        // Stops the SignInService after every test, whether or not a test already stopped it.
        service.stop();
    }

    @Test
    public void tokenQueryGetsPinBySmsThenTokenWhichDeleteClears() throws Exception {
        device.signIn();

        // The expected token comes from the service's own account record, so the provider must
        // return exactly what the service issued.
        String token = service.account(new AppProperties(app).getLocalId(true)).token;
        assertEquals(token, device.query());
        // A delete through the provider must clear the stored token, which is checked in the
        // database itself and not by another query.
        app.getContentResolver().delete(TokenProvider.TOKEN_URI, null, null);
        unnamed.AccountDatabase store = new unnamed.AccountDatabase(app);
        assertNull(store.getAccountValue("token"));
        // Each AccountDatabase opened in this class is closed before the test ends.
        store.close();
    }

    @Test
    public void queryOnAModelTheAclListsInNslOpensLoginWhoseGoodPasswordStoresTheToken() throws Exception {
        // An ACL whose nsl list names this device's Build.MODEL.
        service.acl = "{\"aspAppSignatures\":[],\"asp\":[],\"targetBrowserPackage\":[],\"nsl\":[\"" + android.os.Build.MODEL + "\"]}";
        SignInService.Account account = service.account(new AppProperties(app).getLocalId(true));
        // The account has a profile and this password, so a login with the same password succeeds.
        account.profile = true;
        account.password = "Secret123";
        // There is no token yet. Under this ACL, the engine work this query starts must open
        // LoginActivity, as checked below.
        assertNull(device.query());
        device.runEngine();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is passed on so LoginActivity gets the extras the engine put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EngineHarness.type(login, unnamed.ViewIds.PASSWORD, "Secret123");
        // Called directly with a null view, in place of the button that would call it.
        login.onNext(null);
        // Runs the login request the screen started, which must end with the account's token
        // stored.
        device.runEngine();
        assertEquals(account.token, device.query());
    }

    @Test
    public void tokenRenewalAlarmRenewsTheStoredToken() throws Exception {
        // now is taken before signIn, and the one-minute tolerance below covers the time signing
        // in takes.
        long now = System.currentTimeMillis();
        device.signIn();
        String first = device.query();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm renewal = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on the request code. If several alarms match, the last one wins.
            if (shadowOf(alarm.operation).getRequestCode() == RenewalType.TOKEN_RENEWAL.ordinal()) {
                renewal = alarm;
            }
        }
        // first renewal at 13.5 days
        assertEquals(now + 1166400000L, renewal.triggerAtTime, 60000L);

        // the alarm goes off (Robolectric's pending intents share their extras, so it is sent as
        // the system would deliver it)
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class).putExtra("serviceClass", RenewalType.TOKEN_RENEWAL.toString()));
        // idle() delivers the alarm broadcast, and OnAlarmReceiver records a start of
        // TokenRenewalService, which is not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TokenRenewalService.class.getName(), started.getComponent().getClassName());
        // doWakefulWork runs the renewal synchronously on the test thread.
        Robolectric.buildService(TokenRenewalService.class, started).create().get().doWakefulWork();

        String renewed = service.account(new AppProperties(app).getLocalId(true)).token;
        // The service issued a new token, and the provider must now serve that one.
        assertNotEquals(first, renewed);
        assertEquals(renewed, device.query());
    }

    @Test
    public void aclQueryFetchesTheStaleAclFromTheService() {
        // An ACL with one app signature at version 7.
        service.acl = "{\"aspAppSignatures\":[\"ab\"],\"asp\":[],\"targetBrowserPackage\":[],\"nsl\":[]}";
        service.aclVersion = 7;
        // The ACL provider's first column must be the ACL text exactly as the service holds it.
        try (android.database.Cursor cursor = app.getContentResolver().query(android.net.Uri.parse("content://com.zaltavo.acl/acl"), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(service.acl, cursor.getString(0));
        }
        // The last request the service received must be getACL, so this query went to the service.
        assertEquals("getACL", service.requests.get(service.requests.size() - 1).get("OperationID"));
    }

    private String storedToken() {
        // Reads the raw stored column, which holds the encrypted form, unlike device.query().
        unnamed.AccountDatabase store = new unnamed.AccountDatabase(app);
        String value = store.getAccountValue("token");
        store.close();
        return value;
    }

    @Test
    public void keyRenewalReencryptsTheTokenWhichStaysReadable() throws Exception {
        device.signIn();
        String token = device.query();
        String encrypted = storedToken();
        long now = System.currentTimeMillis();
        // Key renewal must re-encrypt the stored token: its ciphertext changes while the decrypted
        // token checked at the end stays the same.
        Robolectric.buildService(EncryptionKeyRenewalService.class).create().get().doWakefulWork();
        assertNotEquals(encrypted, storedToken());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The timing is checked only if such an alarm exists. With none, this loop asserts
            // nothing.
            if (shadowOf(alarm.operation).getRequestCode() == RenewalType.ENCRYPTION_KEY_RENEWAL.ordinal()) {
                // the next key renewal in 10 days
                assertEquals(now + 864000000L, alarm.triggerAtTime, 60000L);
            }
        }
        assertEquals(token, device.query());
    }

    private ShadowAlarmManager.ScheduledAlarm tokenAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == RenewalType.TOKEN_RENEWAL.ordinal()) {
                return alarm;
            }
        }
        // null when no token-renewal alarm is scheduled.
        return null;
    }

    private void clearAlarms() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Cancelling with the alarm's own PendingIntent removes it, so a rearm can be seen as
            // a new entry.
            alarms.cancel(alarm.operation);
        }
    }

    @Test
    public void bootAndTimeChangeRearmFromTheStoredStartTimeForASignedInUser() throws Exception {
        device.signIn();
        // The trigger time that signIn armed, kept for comparison after each rearm.
        long armed = tokenAlarm().triggerAtTime;
        clearAlarms();
        // The package is set so the broadcast reaches this app's receivers. The rearmed alarm must
        // keep the same trigger time, so it is computed from the stored start time and not from
        // now.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(armed, tokenAlarm().triggerAtTime);

        clearAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(armed, tokenAlarm().triggerAtTime);

        // Deleting the token leaves no signed-in user, so a later time change must arm no token
        // alarm.
        app.getContentResolver().delete(TokenProvider.TOKEN_URI, null, null);
        clearAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tokenAlarm());
    }

    @Test
    public void failedRenewalRetriesOnceAfterADayThenWaitsTheFullInterval() throws Exception {
        device.signIn();
        // With the service stopped, every renewal below fails.
        service.stop();
        long now = System.currentTimeMillis();
        Robolectric.buildService(TokenRenewalService.class).create().get().doWakefulWork();
        // The first failure schedules a retry one day (86,400,000 ms) out.
        assertEquals(now + 86400000L, tokenAlarm().triggerAtTime, 60000L);
        Robolectric.buildService(TokenRenewalService.class).create().get().doWakefulWork();
        // A second failure in a row falls back to the full interval of 1,209,600,000 ms, which is
        // 14 days.
        assertEquals(now + 1209600000L, tokenAlarm().triggerAtTime, 60000L);
        Robolectric.buildService(TokenRenewalService.class).create().get().doWakefulWork();
        // A third failure is treated like a first again, so failures alternate between one day and
        // fourteen days.
        assertEquals(now + 86400000L, tokenAlarm().triggerAtTime, 60000L);
    }

    private String storedAcl() {
        unnamed.AccountDatabase store = new unnamed.AccountDatabase(app);
        // Raw SQL on the acl table returns the stored, encrypted text.
        android.database.Cursor raw = store.getReadableDatabase().rawQuery("SELECT acl FROM acl", null);
        raw.moveToFirst();
        String value = raw.getString(0);
        raw.close();
        store.close();
        return value;
    }

    @Test
    public void aclKeyRenewalReencryptsTheAclWhichStaysReadable() throws Exception {
        android.net.Uri aclUri = android.net.Uri.parse("content://com.zaltavo.acl/acl");
        String acl;
        // The provider query comes first so an ACL is stored locally and there is something to
        // re-encrypt.
        try (android.database.Cursor cursor = app.getContentResolver().query(aclUri, null, null, null, null)) {
            cursor.moveToFirst();
            acl = cursor.getString(0);
        }
        String encrypted = storedAcl();
        Robolectric.buildService(ACLKeyRenewalService.class).create().get().doWakefulWork();
        assertNotEquals(encrypted, storedAcl());
        unnamed.AccountDatabase store = new unnamed.AccountDatabase(app);
        // Read back with ProvisioningMode.LOCAL_ONLY, the ACL must equal the text first served, so
        // the new key still decrypts it.
        assertEquals(acl, store.getAclValue("acl", unnamed.ProvisioningMode.LOCAL_ONLY));
        store.close();
    }

    @Test
    public void silentQueryWithoutTheSilentPrivilegeStartsNothing() {
        // the ACL names this device's model among those not allowed silent sign-in
        service.acl = "{\"aspAppSignatures\":[],\"asp\":[],\"targetBrowserPackage\":[],\"nsl\":[\"" + android.os.Build.MODEL + "\"]}";
        // The silent-token query returns a row, but with a null token.
        try (android.database.Cursor cursor = app.getContentResolver().query(TokenProvider.SILENT_TOKEN_URI, null, null, null, null)) {
            cursor.moveToFirst();
            assertNull(cursor.getString(0));
        }
        // No service start was recorded, so the silent query began no sign-in.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void establishTokenGetsATokenWithoutAQuery() throws Exception {
        // This broadcast must start the same PIN-by-SMS flow that a token query starts, without
        // any query.
        app.sendBroadcast(new Intent("com.zaltavo.verizon.ssoengine.ESTABLISH_TOKEN"));
        device.runEngine();
        // outbox index 0 is the PIN SMS the service sent during the first run.
        app.sendBroadcast(new Intent("verizon.intent.action.DIRECTED_SMS_RECEIVED").putExtra("parameters", service.outbox.get(0)));
        device.runEngine();
        assertEquals(service.account(new AppProperties(app).getLocalId(true)).token, device.query());
    }

    @Test
    public void outsideLocalOnlyTheServicesSenderIsHeard() throws Exception {
        assertNull(device.query());
        // The query plus this run leave the PIN SMS in the service's outbox.
        device.runEngine();
        // Not idled here: the idle() below delivers this broadcast before the SMS ones, in the
        // order they were sent.
        app.sendBroadcast(new Intent().setClass(app, OnEnvironmentChange.class).putExtra("DesiredEnvironment", "testing_https"));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName());
        // The outbox text is wrapped as an SMS from an unrelated number, sent as a pdus array
        // holding one PDU.
        app.sendBroadcast(new Intent(sms).putExtra("pdus", new Object[] { EngineHarness.deliverPdu("5550000000", service.outbox.get(0)) }));
        shadowOf(Looper.getMainLooper()).idle();
        // A sender other than SignInService.SMS_SENDER must start nothing.
        assertNull(shadowOf(app).getNextStartedService());
        // The same text from SignInService.SMS_SENDER must start the getToken work.
        app.sendBroadcast(new Intent(sms).putExtra("pdus", new Object[] { EngineHarness.deliverPdu(SignInService.SMS_SENDER, service.outbox.get(0)) }));
        shadowOf(Looper.getMainLooper()).idle();
        Intent getToken = shadowOf(app).getNextStartedService();
        assertEquals("getToken", getToken.getStringExtra("OperationID"));
        // The PIN extra is the SMS text after its fixed prefix.
        assertEquals(service.outbox.get(0).substring("//VZWSSOCLIENT:".length()), getToken.getStringExtra("PIN"));
    }

    private String account(String field) {
        unnamed.AccountDatabase store = new unnamed.AccountDatabase(app);
        String value = store.getAccountValue(field);
        store.close();
        return value;
    }

    @Test
    public void changedNumberDropsTheTokenAndChangedSimResetsTheAccount() throws Exception {
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        device.signIn();
        // The line number changes after sign-in.
        shadowOf(phone).setLine1Number("+15550100002");
        // The next query must notice the new number: it returns null, drops the stored token and
        // stores the new mdn, with +15550100002 stored as 5550100002.
        assertNull(device.query());
        assertNull(account("token"));
        assertEquals("5550100002", account("mdn"));

        shadowOf(phone).setSimSerialNumber("89014100000000000002");
        // The result is ignored. The query is made so the engine compares the SIM serial again.
        device.query();
        // The new SIM serial must now be stored as iccid.
        assertEquals("89014100000000000002", account("iccid"));
    }
}

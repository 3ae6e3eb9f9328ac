package com.zaltavo.verizon.ssoengine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaltavo.verizon.ssoengine.library.account.TokenProvider;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import signin.SignInService;
import unnamed.RenewalType;

@RunWith(RobolectricTestRunner.class)
public class TokenProviderTest {
    private Application app;
    private SignInService service;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+15550100001");
        shadowOf(phone).setSimSerialNumber("89014100000000000001");
        Settings.System.putInt(app.getContentResolver(), "auto_time", 1);
        app.sendBroadcast(new Intent().setClass(app, OnEnvironmentChange.class).putExtra("DesiredEnvironment", "local"));
        shadowOf(Looper.getMainLooper()).idle();
        service = new SignInService().start();
    }

    @After
    public void stop() {
        service.stop();
    }

    /**
     * Plays the system's part: delivers broadcasts and runs each started service, the intent
     * service's work on its own thread while the main thread starts what it starts.
     */
    void runEngine() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(ProcessIncomingMessageService.class.getName())) {
                Robolectric.buildService(ProcessIncomingMessageService.class, started).create().startCommand(0, 1);
            } else if (name.equals(ProcessUserEntryService.class.getName())) {
                ProcessUserEntryService engine = Robolectric.buildService(ProcessUserEntryService.class, started).create().get();
                final Intent work = started;
                Thread worker = new Thread(() -> engine.onHandleIntent(work));
                worker.start();
                while (worker.isAlive()) {
                    Intent more = shadowOf(app).peekNextStartedService();
                    if (more != null && more.getComponent().getClassName().equals(ProcessIncomingMessageService.class.getName())) {
                        Robolectric.buildService(ProcessIncomingMessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
                    }
                    worker.join(20);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String query() {
        try (Cursor cursor = app.getContentResolver().query(TokenProvider.TOKEN_URI, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private void signIn() throws Exception {
        assertNull(query());
        runEngine();
        assertEquals(1, service.outbox.size());
        app.sendBroadcast(new Intent("verizon.intent.action.DIRECTED_SMS_RECEIVED").putExtra("parameters", service.outbox.get(0)));
        runEngine();
    }

    @Test
    public void tokenQueryGetsPinBySmsThenTokenWhichDeleteClears() throws Exception {
        signIn();

        String token = service.account(new AppProperties(app).getLocalId(true)).token;
        assertEquals(token, query());
        app.getContentResolver().delete(TokenProvider.TOKEN_URI, null, null);
        unnamed.AccountDatabase store = new unnamed.AccountDatabase(app);
        assertNull(store.getAccountValue("token"));
        store.close();
    }

    @Test
    public void tokenRenewalAlarmRenewsTheStoredToken() throws Exception {
        long now = System.currentTimeMillis();
        signIn();
        String first = query();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm renewal = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == RenewalType.TOKEN_RENEWAL.ordinal()) {
                renewal = alarm;
            }
        }
        // first renewal at 13.5 days
        assertEquals(now + 1166400000L, renewal.triggerAtTime, 60000L);

        // the alarm goes off (Robolectric's pending intents share their extras, so it is sent as
        // the system would deliver it)
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class).putExtra("serviceClass", RenewalType.TOKEN_RENEWAL.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TokenRenewalService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TokenRenewalService.class, started).create().get().a();

        String renewed = service.account(new AppProperties(app).getLocalId(true)).token;
        assertNotEquals(first, renewed);
        assertEquals(renewed, query());
    }

    @Test
    public void aclQueryFetchesTheStaleAclFromTheService() {
        service.acl = "{\"aspAppSignatures\":[\"ab\"],\"asp\":[],\"targetBrowserPackage\":[],\"nsl\":[]}";
        service.aclVersion = 7;
        try (Cursor cursor = app.getContentResolver().query(android.net.Uri.parse("content://com.zaltavo.acl/acl"), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(service.acl, cursor.getString(0));
        }
        assertEquals("getACL", service.requests.get(service.requests.size() - 1).get("OperationID"));
    }
}

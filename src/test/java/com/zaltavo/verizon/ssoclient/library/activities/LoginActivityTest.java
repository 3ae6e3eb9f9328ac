package com.zaltavo.verizon.ssoclient.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.zaltavo.verizon.ssoengine.library.ProcessUserEntryService;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.SignInService;
import unnamed.TokenRequestType;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;
    private SignInService service;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+15550100001");
        shadowOf(phone).setSimSerialNumber("89014100000000000001");
        Settings.System.putInt(app.getContentResolver(), "auto_time", 1);
        app.sendBroadcast(new Intent().setClassName(app, "com.zaltavo.verizon.ssoengine.library.OnEnvironmentChange").putExtra("DesiredEnvironment", "local"));
        shadowOf(Looper.getMainLooper()).idle();
        // screens run in the interactive mode an app's token query sets
        AppProperties.saveRequestState(app, TokenRequestType.GET_TOKEN, false);
        service = new SignInService().start();
        SignInService.Account account = service.account(new AppProperties(app).getLocalId(false));
        account.profile = true;
        account.password = "Secret123";
    }

    @After
    public void stop() {
        service.stop();
    }

    /** Plays the system's part: delivers broadcasts and runs each started engine service. */
    void runEngine() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ProcessUserEntryService.class.getName().equals(started.getComponent().getClassName())) {
                ProcessUserEntryService engine = Robolectric.buildService(ProcessUserEntryService.class, started).create().get();
                new com.zaltavo.verizon.ssoengine.library.EngineRunner(engine).handle(started);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void goodPasswordFinishesAndWrongOneShowsTheServiceCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(unnamed.ViewIds.PASSWORD)).setText("wrong");
        login.onNext(null);
        runEngine();
        assertEquals("-6", LoginActivity.getSavedBundle(login).getString("ReturnCode"));
        assertTrue(!login.isFinishing());

        ((EditText) login.findViewById(unnamed.ViewIds.PASSWORD)).setText("Secret123");
        login.onNext(null);
        runEngine();
        assertEquals("1", LoginActivity.getSavedBundle(login).getString("ReturnCode"));
        assertTrue(login.isFinishing());
        assertEquals("login", service.requests.get(service.requests.size() - 1).get("OperationID"));
    }
}

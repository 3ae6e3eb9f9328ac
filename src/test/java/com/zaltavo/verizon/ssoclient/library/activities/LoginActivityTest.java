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

import com.zaltavo.verizon.ssoengine.library.EngineHarness;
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
    private EngineHarness device;

    @Before
    public void device() throws Exception {
        device = new EngineHarness();
        // screens run in the interactive mode an app's token query sets
        AppProperties.saveRequestState(device.app, TokenRequestType.GET_TOKEN, false);
        SignInService.Account account = device.service.account(new AppProperties(device.app).getLocalId(false));
        account.profile = true;
        account.password = "Secret123";
    }

    @After
    public void stop() {
        device.service.stop();
    }

    private void runEngine() throws Exception {
        device.runEngine();
    }

    @Test
    public void goodPasswordFinishesAndWrongOneShowsTheServiceCode() throws Exception {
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
        assertEquals("login", device.service.requests.get(device.service.requests.size() - 1).get("OperationID"));
    }
}

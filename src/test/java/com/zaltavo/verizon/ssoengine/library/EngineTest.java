package com.zaltavo.verizon.ssoengine.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.TokenRequestType;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+15550100001");
        shadowOf(phone).setSimSerialNumber("89014100000000000001");
        Settings.System.putInt(app.getContentResolver(), "auto_time", 1);
    }

    private void switchTo(String environment) {
        app.sendBroadcast(new Intent().setClass(app, OnEnvironmentChange.class).putExtra("DesiredEnvironment", environment));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void environmentSwitchTakesOnlyKnownEnvironments() {
        switchTo("LOCAL");
        assertEquals("local", AppProperties.getEnvironment(app));
        switchTo("staging");
        assertEquals("local", AppProperties.getEnvironment(app));
        switchTo("testing_https");
        assertEquals("testing_https", AppProperties.getEnvironment(app));
    }

    @Test
    public void productionWithoutMobileNetworkAnswers1001() {
        switchTo("production");
        // the device has the carrier's APN library, and no mobile network
        PermissionInfo apn = new PermissionInfo();
        apn.name = "com.vzw.APNPERMISSION";
        shadowOf(app.getPackageManager()).addPermissionInfo(apn);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        AppProperties.saveRequestState(app, TokenRequestType.GET_TOKEN, true);
        ProcessUserEntryService service = Robolectric.buildService(ProcessUserEntryService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("OperationID", "login").putExtra("Password", "secret12"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY", result.getAction());
        assertEquals("login", result.getStringExtra("OperationID"));
        assertEquals("1001", result.getStringExtra("ReturnCode"));
        assertEquals("Unable to use mobile network", result.getStringExtra("ErrorMessage"));
    }
}

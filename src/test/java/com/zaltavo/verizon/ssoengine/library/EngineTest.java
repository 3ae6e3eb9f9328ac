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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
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
    private HttpServer site;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+15550100001");
        shadowOf(phone).setSimSerialNumber("89014100000000000001");
        Settings.System.putInt(app.getContentResolver(), "auto_time", 1);
    }

    @After
    public void stop() {
        if (site != null) {
            site.stop(0);
        }
    }

    /** The sign-in service's first local port, answering each call with the next of the given answers. */
    private void serve(String... answers) throws IOException {
        // The port is fixed, so a server still bound from an earlier test would make create fail.
        // That is why stop() releases it after every test. A backlog of 0 means the system
        // default.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 11001), 0);
        AtomicInteger calls = new AtomicInteger();
        site.createContext("/", exchange -> {
            // The request body is read in full before answering, but its content is not checked.
            exchange.getRequestBody().readAllBytes();
            // Math.min caps the index, so once the answers run out the last one repeats: with
            // three answers, the fourth and every later call get the third.
            byte[] body = answers[Math.min(calls.getAndIncrement(), answers.length - 1)].getBytes(StandardCharsets.UTF_8);
            // The body's length is known, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        // The environment is switched only after the server is listening, so the engine's first
        // call finds it.
        switchTo("local");
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast counts. With none sent, get throws
        // IndexOutOfBoundsException.
        return sent.get(sent.size() - 1);
    }

    private void switchTo(String environment) {
        app.sendBroadcast(new Intent().setClass(app, OnEnvironmentChange.class).putExtra("DesiredEnvironment", environment));
        // idle() delivers the broadcast to OnEnvironmentChange before the caller reads the
        // environment back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void environmentSwitchTakesOnlyKnownEnvironments() {
        // The name is matched regardless of case: LOCAL is stored as local.
        switchTo("LOCAL");
        assertEquals("local", AppProperties.getEnvironment(app));
        // An unknown name leaves the previous environment in place.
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
        // Registering this permission name is how the test makes that library look installed.
        apn.name = "com.vzw.APNPERMISSION";
        shadowOf(app.getPackageManager()).addPermissionInfo(apn);
        // The mobile network is reported as disconnected but still available (the true argument).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // With the request state set to true, the error reaches the client as the
        // REQUEST_USER_ENTRY broadcast checked below.
        AppProperties.saveRequestState(app, TokenRequestType.GET_TOKEN, true);
        ProcessUserEntryService service = Robolectric.buildService(ProcessUserEntryService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("OperationID", "login").putExtra("Password", "secret12"));

        Intent result = lastBroadcast();
        assertEquals("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY", result.getAction());
        assertEquals("login", result.getStringExtra("OperationID"));
        // No server runs in this test, so the 1001 answer and its message come from the engine
        // itself.
        assertEquals("1001", result.getStringExtra("ReturnCode"));
        assertEquals("Unable to use mobile network", result.getStringExtra("ErrorMessage"));

        // a sign-in whose subscriber info can't be fetched releases the progress dialog with "1"
        AppProperties.saveRequestState(app, TokenRequestType.GET_TOKEN, false);
        // With the state now false, a getPIN request must release the init progress with
        // ReturnCode 1 instead of reporting an error.
        service.onHandleIntent(new Intent().putExtra("OperationID", "getPIN"));
        Intent release = null;
        // Keeps the last init broadcast that carries a ReturnCode. init broadcasts without one are
        // skipped.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("init".equals(sent.getStringExtra("OperationID")) && sent.hasExtra("ReturnCode")) {
                release = sent;
            }
        }
        // Throws NullPointerException if no such broadcast was sent.
        assertEquals("1", release.getStringExtra("ReturnCode"));
    }

    @Test
    public void securityCodeForAPinRequestReachesTheClientWhenErrorsShow() throws Exception {
        serve("ReturnCode=-160");
        AppProperties.resetCallCounters(app);
        // The same true state as above, so the server's -160 must be passed on to the client
        // unchanged.
        AppProperties.saveRequestState(app, TokenRequestType.GET_TOKEN, true);
        Robolectric.buildService(ProcessUserEntryService.class).create().get().onHandleIntent(new Intent().putExtra("OperationID", "getPIN"));
        assertEquals("getPIN", lastBroadcast().getStringExtra("OperationID"));
        assertEquals("-160", lastBroadcast().getStringExtra("ReturnCode"));
    }

    @Test
    public void eachQueuedRequestGetsItsOwnAnswerAndARetryTakesTheNewOne() throws Exception {
        // The answers are -8 for the first call, -100 for the second, and 1 for every call after
        // that.
        serve("ReturnCode=-8", "ReturnCode=-100", "ReturnCode=1");
        AppProperties.saveRequestState(app, TokenRequestType.GET_TOKEN, false);
        ProcessUserEntryService service = Robolectric.buildService(ProcessUserEntryService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("OperationID", "forgotUserName"));
        // The first request gets the first answer as it stands.
        assertEquals("-8", lastBroadcast().getStringExtra("ReturnCode"));
        service.onHandleIntent(new Intent().putExtra("OperationID", "forgotUserName"));
        // The second request ends with 1: the server's -100 was followed by a retry that received
        // the third answer.
        assertEquals("1", lastBroadcast().getStringExtra("ReturnCode"));
    }
}

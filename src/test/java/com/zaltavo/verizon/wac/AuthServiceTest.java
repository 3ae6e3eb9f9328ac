package com.zaltavo.verizon.wac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zaltavo.verizon.ssoengine.library.EngineHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import asp.AspSite;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    private EngineHarness device;
    private AspSite site;
    /**
     * Incremented before every startCommand, so each start within a test gets a distinct id.
     */
    private int startId;

    @Before
    public void device() throws Exception {
        device = new EngineHarness();
        site = new AspSite(18080);
        device.service.acl = "{\"aspAppSignatures\":[],\"asp\":[" + site.aclEntry("shop")
                + "],\"targetBrowserPackage\":[],\"nsl\":[]}";
        device.service.aclVersion = 2;
    }

    @After
    public void stop() {
        site.stop();
        device.service.stop();
    }

    /** Starts the service as another app would, and waits for the browser it opens. */
    private Intent start(Class<? extends AuthService> serviceClass, String query) throws Exception {
        Intent request = new Intent().setData(Uri.parse("sso://auth?c=shop&" + query));
        Robolectric.buildService(serviceClass, request).create().startCommand(0, ++startId);
        // Polls up to 500 times with a 10 ms sleep each, so a start that opens no browser returns
        // null after roughly five seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent browser;
            // Drains every activity started since the last look; ones that aren't ACTION_VIEW are
            // dropped, so only a browser open ends the wait.
            while ((browser = shadowOf(device.app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(browser.getAction())) {
                    return browser;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void signedInUserContinuesAtTheLocationTheSiteNames() throws Exception {
        device.signIn();
        // The site base64-decodes the x-vzw-sso-tok header and answers continue only for tokens in
        // this set, with a Location built from the x-vzw-sso-mdn header.
        site.knownTokens.add(device.query());
        Intent browser = start(AuthService.class, "item=42");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:18080/welcome?mdn=5550100001", browser.getDataString());
    }

    @Test
    public void unknownTokenIsInvalidatedAndTheDefaultUrlOpened() throws Exception {
        device.signIn();
        Intent browser = start(AuthService.class, "item=42");
        // With the token unknown, the site answers invalidate-token, so the browser gets the
        // entry's defaultTargetURL and the stored token is cleared.
        assertEquals("http://localhost:18080/home", browser.getDataString());
        assertNull(new unnamed.AccountDatabase(device.app).getAccountValue("token"));
    }

    @Test
    public void missingRequiredParameterPostsNothing() throws Exception {
        device.signIn();
        // The ACL entry marks item as required, so without it no browser opens and the site sees
        // no request.
        assertNull(start(AuthService.class, "other=1"));
        assertEquals(0, site.requests.size());
    }

    @Test
    public void fourthStartWithinFiveSecondsOpensTheDefaultUrlWithoutPosting() throws Exception {
        device.signIn();
        site.knownTokens.add(device.query());
        for (int i = 0; i < 3; i++) {
            assertEquals("http://localhost:18080/welcome?mdn=5550100001", start(AuthService.class, "item=42").getDataString());
        }
        // The fourth start falls back to the default URL without posting, which is why the site
        // counted only three requests.
        assertEquals("http://localhost:18080/home", start(AuthService.class, "item=42").getDataString());
        assertEquals(3, site.requests.size());
    }

    @Test
    public void valuesStayWholeAndAnEntryWithoutAnApiUriPostsToItsDefaultUrl() throws Exception {
        // This text must match aclEntry's output for port 18080 exactly; otherwise replace leaves
        // the ACL unchanged and the post goes to /auth.
        device.service.acl = device.service.acl.replace("\"uri\":\"http://localhost:18080/auth\",", "");
        device.signIn();
        site.knownTokens.add(device.query());
        start(AuthService.class, "item=fish%26chips");
        // %26 arrives still encoded inside one value instead of splitting into item=fish and a
        // stray chips.
        assertEquals("/home?item=fish%26chips", site.paths.get(0));
    }

    @Test
    public void startsWithoutDataAreNotCountedAgainstTheLimit() throws Exception {
        device.signIn();
        site.knownTokens.add(device.query());
        for (int i = 0; i < 3; i++) {
            Robolectric.buildService(AuthService.class, new Intent()).create().startCommand(0, ++startId);
        }
        // Three starts without data came first, yet this one still continues, so they weren't
        // counted toward the limit.
        assertEquals("http://localhost:18080/welcome?mdn=5550100001", start(AuthService.class, "item=42").getDataString());
    }

    @Test
    public void testServicePostsToTheMoUrlWithTheSessionCookie() throws Exception {
        device.signIn();
        site.knownTokens.add(device.query());
        start(AuthTestService.class, "item=42&mo_url=http://localhost:18080/mo&ASP.NET_SessionId=abc");
        // The test service posts to mo_url, adding aspId and the entry's auth uri as origURL, and
        // passes the session value as a cookie.
        assertEquals("/mo?item=42&aspId=shop&origURL=http://localhost:18080/auth", site.paths.get(0));
        assertEquals("ASP.NET_SessionId=abc", site.requests.get(0).get("Cookie").get(0));
    }
}

/*
 * Tests LoginActivity and TempPasswordUpdateActivity against the EngineHarness account, whose
 * password is Secret123. A login attempt is typing into the password field, calling onNext and
 * running one engine pass. The outcome is read from the saved bundle, the finishing state, the
 * latest dialog id and the harness's recorded requests.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zaltavo.verizon.ssoengine.library.EngineHarness.shownDialog;
import static com.zaltavo.verizon.ssoengine.library.EngineHarness.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zaltavo.verizon.ssoengine.library.EngineHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private EngineHarness device;
    private SignInService.Account account;

    @Before
    public void device() throws Exception {
        device = new EngineHarness();
        account = device.screenAccount();
        account.profile = true;
        account.password = "Secret123";
    }

    @After
    public void stop() {
        device.service.stop();
    }

    @Test
    public void fromTheLauncherAGoodPasswordFinishesWithReturnCode1() throws Exception {
        LoginActivity login = SplashActivityTest.open(0, LoginActivity.class);
        type(login, unnamed.ViewIds.PASSWORD, "Secret123");
        login.onNext(null);
        device.runEngine();
        // Success saves ReturnCode 1 in the result bundle and closes the screen.
        assertEquals("1", LoginActivity.getSavedBundle(login).getString("ReturnCode"));
        assertTrue(login.isFinishing());
        assertEquals("login", device.service.requests.get(device.service.requests.size() - 1).get("OperationID"));
    }

    @Test
    public void aWrongPasswordKeepsLoginOpenAndTryAgainRetries() throws Exception {
        LoginActivity login = SplashActivityTest.open(0, LoginActivity.class);
        type(login, unnamed.ViewIds.PASSWORD, "wrong");
        login.onNext(null);
        device.runEngine();
        // A wrong password shows -12.
        assertEquals(-12, shownDialog());
        // OK on that dialog only closes it, so the same screen can retry.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(unnamed.ViewIds.button1).performClick();
        assertTrue(!login.isFinishing());
        type(login, unnamed.ViewIds.PASSWORD, "Secret123");
        login.onNext(null);
        device.runEngine();
        assertTrue(login.isFinishing());
    }

    @Test
    public void temporaryPasswordOpensTheUpdateScreenWhichChecksThenModifiesIt() throws Exception {
        // A temporary password changes the login answer to -106.
        account.temporary = true;
        LoginActivity login = SplashActivityTest.open(0, LoginActivity.class);
        type(login, unnamed.ViewIds.PASSWORD, "Secret123");
        login.onNext(null);
        device.runEngine();
        assertEquals(-106, shownDialog());
        // OK on -106 starts TempPasswordUpdateActivity.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(unnamed.ViewIds.button1).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TempPasswordUpdateActivity.class.getName(), next.getComponent().getClassName());

        TempPasswordUpdateActivity update = Robolectric.buildActivity(TempPasswordUpdateActivity.class, next).setup().get();
        EditText temp = update.findViewById(unnamed.ViewIds.TEMP_PASSWORD);
        // The update screen is prefilled with the password just used and locks that field.
        assertEquals("Secret123", temp.getText().toString());
        assertTrue(!temp.isEnabled());
        update.onNext(null);
        // Without a new password it shows 103.
        assertEquals(103, shownDialog());
        type(update, unnamed.ViewIds.PASSWORD, "Newpass456");
        type(update, unnamed.ViewIds.CONFIRM_PASSWORD, "Newpass457");
        update.onNext(null);
        // A confirmation that differs gives 104.
        assertEquals(104, shownDialog());
        type(update, unnamed.ViewIds.CONFIRM_PASSWORD, "Newpass456");
        update.onNext(null);
        device.runEngine();
        // After the engine pass the account holds the new password.
        assertEquals("Newpass456", account.password);
    }
}

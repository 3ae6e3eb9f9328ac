/*
 * Drives the forgot-password and forgot-username flows across ForgotLoginActivity,
 * ForgotLogin2Activity, ForgotLogin3Activity and PasswordUpdateActivity against the EngineHarness.
 * The harness's SignInService records each request and holds one account with a profile, a
 * password and a challenge answer. Each screen is built from the intent the previous one started,
 * and shownDialog reports the id of the latest dialog, so the tests can follow each validation
 * code in turn. Some tests build a screen directly from an ep bundle to start in the middle of a
 * flow.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import static org.junit.Assert.assertEquals;
import static com.zaltavo.verizon.ssoengine.library.EngineHarness.shownDialog;
import static com.zaltavo.verizon.ssoengine.library.EngineHarness.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltavo.verizon.ssodownloadable.R;
import com.zaltavo.verizon.ssoengine.library.EngineHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class ForgotLoginTest {
    private EngineHarness device;
    private SignInService.Account account;

    @Before
    public void device() throws Exception {
        // Each test gets a fresh harness and account, and Blue is the answer the third screen must
        // match.
        device = new EngineHarness();
        account = device.screenAccount();
        account.profile = true;
        account.password = "Secret123";
        account.answer = "Blue";
    }

    @After
    public void stop() {
        device.service.stop();
    }

    @Test
    public void forgotPasswordGoesThroughBillingAndQuestionToANewPassword() throws Exception {
        ForgotLoginActivity forgot = SplashActivityTest.open(2, ForgotLoginActivity.class);
        forgot.onForgotPwd(null);
        // Two engine passes are needed before the dialog appears, because RetrieveQuestionCallback
        // sends a second request after the first answer arrives.
        device.runEngine();
        device.runEngine();
        // Pressing OK on -104 opens the billing screen.
        assertEquals(-104, shownDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent billing = shadowOf(forgot).getNextStartedActivity();

        ForgotLogin2Activity second = Robolectric.buildActivity(ForgotLogin2Activity.class, billing).setup().get();
        // The billing checks run in order: an empty form gives 108, a short zip 110, a missing
        // last four 109 and a short last four 111.
        second.onNext(null);
        assertEquals(108, shownDialog());
        type(second, R.id.primary_input, "123");
        second.onNext(null);
        assertEquals(110, shownDialog());
        type(second, R.id.primary_input, "12345");
        second.onNext(null);
        assertEquals(109, shownDialog());
        type(second, R.id.last4, "12");
        second.onNext(null);
        assertEquals(111, shownDialog());
        type(second, R.id.last4, "1234");
        second.onNext(null);
        // A valid zip and a valid last four open the question screen.
        Intent question = shadowOf(second).getNextStartedActivity();

        ForgotLogin3Activity third = Robolectric.buildActivity(ForgotLogin3Activity.class, question).setup().get();
        // The account's question text reaches the third screen.
        assertEquals("What is your favorite color?", ((android.widget.TextView) third.findViewById(R.id.challenge_question)).getText().toString());
        third.onNext(null);
        // An empty answer gives 106.
        assertEquals(106, shownDialog());
        type(third, R.id.answer, "Blue");
        third.onNext(null);
        // The matching answer opens PasswordUpdateActivity.
        Intent update = shadowOf(third).getNextStartedActivity();

        PasswordUpdateActivity last = Robolectric.buildActivity(PasswordUpdateActivity.class, update).setup().get();
        type(last, R.id.password, "Newpass789");
        type(last, R.id.confirm_password, "Newpass789");
        last.onNext(null);
        device.runEngine();
        // The new password reaches the account, and the zip typed on the billing screen was
        // carried through to the final request.
        assertEquals("Newpass789", account.password);
        assertEquals("12345", device.service.requests.get(device.service.requests.size() - 1).get("ZipCode"));
    }

    @Test
    public void forgotUserNameGetsTheServicesAnswer() throws Exception {
        ForgotLoginActivity forgot = SplashActivityTest.open(2, ForgotLoginActivity.class);
        // forgotUserName also takes two engine passes and ends with code 1 shown, and the last
        // request recorded names that operation.
        forgot.onForgotUsername(null);
        device.runEngine();
        device.runEngine();
        assertEquals(1, shownDialog());
        assertEquals("forgotUserName", device.service.requests.get(device.service.requests.size() - 1).get("OperationID"));
    }

    @Test
    public void withoutAQuestionTheBillingScreenSendsItsCredentialsToTheEngine() {
        android.os.Bundle ep = new android.os.Bundle();
        ep.putString("OperationID", "forgotPassword");
        ep.putString("SCI", "true");
        // With SCI set and no question text, the billing screen does not go to a question screen
        // but sends the request itself.
        ForgotLogin2Activity second = Robolectric.buildActivity(ForgotLogin2Activity.class, new Intent().putExtra("ep", ep)).setup().get();
        type(second, R.id.primary_input, "12345");
        type(second, R.id.last4, "1234");
        // Empties the queue of started services so the next read sees only the request that onNext
        // sends.
        while (shadowOf(device.app).getNextStartedService() != null) {
        }
        second.onNext(null);
        // Runs pending main-looper work so the request has been started before the queue is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent request = shadowOf(device.app).getNextStartedService();
        assertEquals("12345", request.getStringExtra("ZipCode"));
        assertEquals("1234", request.getStringExtra("Last4SSN"));
    }

    @Test
    public void answerBySmsEndsIn10000() throws Exception {
        android.os.Bundle ep = new android.os.Bundle();
        ep.putString("OperationID", "forgotPassword");
        ep.putString("ChallengeQuestionText", "What is your favorite color?");
        ep.putString("SCI", "true");
        ForgotLogin3Activity third = Robolectric.buildActivity(ForgotLogin3Activity.class, new Intent().putExtra("ep", ep)).setup().get();
        // Choosing not to remember the answer sends a request to the engine, which answers 10000.
        third.onDontRemember(null);
        device.runEngine();
        assertEquals(10000, shownDialog());
    }

    @Test
    public void billingScreenAsksAccountManagersAndPrepayForTheirOwnCredentialAndStaysOpen() {
        // Each role is paired with the dialog it expects from an empty billing form.
        for (String[] role : new String[][] { { "AccountManager", "112" }, { "Prepay", "114" } }) {
            android.os.Bundle ep = new android.os.Bundle();
            ep.putString("Role", role[0]);
            ForgotLogin2Activity second = Robolectric.buildActivity(ForgotLogin2Activity.class, new Intent().putExtra("ep", ep)).setup().get();
            second.onNext(null);
            assertEquals(Integer.parseInt(role[1]), shownDialog());
            // OK only closes the dialog: the user enters the credential
            ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
            org.junit.Assert.assertFalse(second.isFinishing());
        }
    }
}

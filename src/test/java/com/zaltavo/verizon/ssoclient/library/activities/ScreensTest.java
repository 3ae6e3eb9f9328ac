/*
 * Tests the remaining client screens against the EngineHarness: creating a profile, the prepay
 * redirect, turning on automatic time, the PIN and ACL security codes, and setting a challenge
 * question. Each test drives a screen's onNext or a dialog button and runs the engine whenever a
 * request goes out. It then checks the latest dialog id or the account the harness holds.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zaltavo.verizon.ssoengine.library.EngineHarness.shownDialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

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
import unnamed.PhoneUtils;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private EngineHarness device;
    private SignInService.Account account;

    @Before
    public void device() throws Exception {
        device = new EngineHarness();
        account = device.screenAccount();
    }

    @After
    public void stop() {
        device.service.stop();
    }

    /**
     * Fills both password fields and submits, so each call is one attempt.
     */
    private static void next(ProfileActivity profile, String password, String confirm) {
        ((EditText) profile.findViewById(R.id.password)).setText(password);
        ((EditText) profile.findViewById(R.id.confirm_password)).setText(confirm);
        profile.onNext(null);
    }

    @Test
    public void createProfileChecksPasswordsThenSendsIt() throws Exception {
        ProfileActivity profile = SplashActivityTest.open(1, ProfileActivity.class);
        // One engine pass runs right after the screen opens, before any input.
        device.runEngine();
        next(profile, "", "");
        assertEquals(103, shownDialog());
        next(profile, "Secret123", "Secret124");
        assertEquals(104, shownDialog());
        // A matching pair can still give 103, so 103 also covers a password the screen rejects.
        next(profile, "secretsecret", "secretsecret");
        assertEquals(103, shownDialog());
        next(profile, "Secret123", "Secret123");
        device.runEngine();
        // The valid pair goes to the engine, which answers 1 and stores the password on the
        // account.
        assertEquals(1, shownDialog());
        assertEquals("Secret123", account.password);
    }

    @Test
    public void prepayRoleGoesToThePrepayMessage() {
        // A Prepay role hands off to MessageActivity with the prepay message id and finishes the
        // profile screen at once.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("Role", "Prepay")).setup().get();
        Intent message = shadowOf(profile).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(R.string.prepay_message, message.getIntExtra("MessageID", 0));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void automaticTimeDialogTurnsItOnThroughTheEngine() throws Exception {
        // Setting auto_time to 0 makes NetworkTimeActivity ask with dialog 1002.
        Settings.System.putInt(device.app.getContentResolver(), "auto_time", 0);
        Robolectric.buildActivity(NetworkTimeActivity.class).setup();
        assertEquals(1002, shownDialog());
        // OK sends the change through the engine, after which PhoneUtils reads automatic time as
        // on.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        device.runEngine();
        assertTrue(PhoneUtils.isAutoTimeEnabled(device.app));
    }

    @Test
    public void securityCodesCloseTheScreenExceptForTheAcl() throws Exception {
        // On the PIN screen, -160 shows a toast and the screen finishes later.
        GetPinActivity pin = Robolectric.buildActivity(GetPinActivity.class, new Intent().putExtra("ReturnCode", "-160")).setup().get();
        assertEquals("Security Exception", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Polls up to 300 times at 10 ms each, about three seconds, waiting for the delayed
        // finish.
        for (int i = 0; i < 300 && !pin.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(pin.isFinishing());

        // On the ACL screen, -170 shows a dialog instead of closing.
        Robolectric.buildActivity(GetAclActivity.class, new Intent().putExtra("ReturnCode", "-170")).setup();
        assertEquals(-170, shownDialog());
    }

    @Test
    public void challengeQuestionSetupChecksTheAnswerThenCompletesTheProfile() throws Exception {
        account.profile = true;
        // The question string uses the same paired format that parseQuestions reads.
        ChallengeQuestionActivity setup = Robolectric.buildActivity(ChallengeQuestionActivity.class, new Intent()
                .putExtra("UserName", "5550100001").putExtra("Password", "Secret123")
                .putExtra("ChallengeQuestionArray", "ChallengeQuestionId=1&ChallengeQuestionId=2&ChallengeQuestionText=Color?&ChallengeQuestionText=School?"))
                .setup().get();
        // Submitting with no question chosen gives 105.
        setup.onNext(null);
        assertEquals(105, shownDialog());
        android.widget.Spinner questions = setup.findViewById(R.id.spinnerSecurityQuestions);
        // Position 2 selects the question with id 2, as the final account check shows.
        questions.setSelection(2);
        setup.onNext(null);
        // A chosen question with no answer gives 106.
        assertEquals(106, shownDialog());
        ((EditText) setup.findViewById(R.id.answer)).setText("Oak");
        ((EditText) setup.findViewById(R.id.answer_confirm)).setText("Elm");
        setup.onNext(null);
        // An answer and confirmation that differ give 107.
        assertEquals(107, shownDialog());
        ((EditText) setup.findViewById(R.id.answer_confirm)).setText("Oak");
        setup.onNext(null);
        device.runEngine();
        // Matching answers go to the engine, which answers 1 and records the question id and the
        // answer.
        assertEquals(1, shownDialog());
        assertEquals("2", account.questionId);
        assertEquals("Oak", account.answer);
    }
}

/*
 * Robolectric tests of client rules that need no engine: the message catalog lookup, parsing a
 * challenge question string, OnClientReceiver handing a result to a waiting callback, and which
 * screen each operation opens when nothing is waiting. The last two share the static
 * BroadcastSender.callback, which the receiver clears after delivering a result.
 */
package com.zaltavo.verizon.ssoclient.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BroadcastSender;
import unnamed.MessageCatalog;

@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void catalogLooksUpCodeWithMethodThenAnyMethodThenFallback() {
        // Code 103 for createProfile has its own text, held under the map's mb key.
        HashMap known = MessageCatalog.getMessage(app, 103, "createProfile");
        assertEquals("Please enter a valid password.", known.get("mb"));
        // A code the catalog does not know falls through to the generic text.
        HashMap fallback = MessageCatalog.getMessage(app, 424242, "login");
        assertEquals("An error occurred.", fallback.get("mb"));
    }

    @Test
    public void parseQuestionsPairsIdsWithTexts() {
        // Ids and texts repeat as separate keys and are paired by position, so the second id goes
        // with the second text.
        List questions = ChallengeQuestion.parseQuestions(
                "ChallengeQuestionId=1&ChallengeQuestionId=2&ChallengeQuestionText=Color?&ChallengeQuestionText=School?");
        assertEquals(2, questions.size());
        assertEquals("2", ((ChallengeQuestion) questions.get(1)).questionId);
        // toString gives the question text, which is what QuestionAdapter shows.
        assertEquals("School?", questions.get(1).toString());
    }

    @Test
    public void resultReachesTheWaitingCallbackOnceWithUnknownCodesAs100000() {
        final Bundle[] received = new Bundle[1];
        // The callback records whatever bundle it receives.
        BroadcastSender.callback = result -> received[0] = result;
        Intent result = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY").putExtra("ReturnCode", "oops");
        new OnClientReceiver().onReceive(app, result);
        // A ReturnCode that is not a number reaches the callback as 100000.
        assertEquals("100000", received[0].getString("ReturnCode"));
        // The receiver clears the callback after one delivery, so a later result does not reach it
        // again.
        assertEquals(null, BroadcastSender.callback);
    }

    /**
     * Sends a result for one operation through OnClientReceiver and returns the next activity it
     * started, or null when it started none.
     */
    private Intent opened(String operationId, String returnCode) {
        Intent result = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY").putExtra("OperationID", operationId);
        if (returnCode != null) {
            result.putExtra("ReturnCode", returnCode);
        }
        new OnClientReceiver().onReceive(app, result);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what its own receive started.
        return org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutACallbackEachOperationOpensItsScreen() {
        String pkg = "com.zaltavo.verizon.ssoclient.library.activities.";
        // With no ReturnCode, each operation opens its own screen.
        assertEquals(pkg + "ProfileActivity", opened("createProfile", null).getComponent().getClassName());
        assertEquals(pkg + "LoginActivity", opened("login", null).getComponent().getClassName());
        assertEquals(pkg + "TempPasswordUpdateActivity", opened("modifyTempPassword", null).getComponent().getClassName());
        assertEquals(pkg + "NetworkTimeActivity", opened("changeTime", null).getComponent().getClassName());
        assertEquals(pkg + "InitActivity", opened("init", null).getComponent().getClassName());
        // init with code 1 opens nothing.
        assertEquals(null, opened("init", "1"));
        // Code -1 opens the get screens for the PIN, the token and the ACL.
        assertEquals(pkg + "GetPinActivity", opened("getPIN", "-1").getComponent().getClassName());
        assertEquals(pkg + "GetTokenActivity", opened("getToken", "-1").getComponent().getClassName());
        assertEquals(pkg + "GetAclActivity", opened("getACL", "-1").getComponent().getClassName());

        // Any other init code, here -8, opens MessageActivity, which builds a MessageDialog whose
        // dialogType is that code.
        Intent message = opened("init", "-8");
        assertEquals(pkg + "MessageActivity", message.getComponent().getClassName());
        org.robolectric.Robolectric.buildActivity(com.zaltavo.verizon.ssoclient.library.activities.MessageActivity.class, message).setup();
        assertEquals(-8, ((unnamed.MessageDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogType);
    }
}

/*
 * Unit-level checks of request building, response parsing and the encrypted store, with no
 * services run. A ServiceRequest is built from an intent plus a table of stored account values.
 * ResponseParser.parseQuery turns a URL-encoded answer into a ServerResponse. LcFileStore encrypts
 * under a key file that createKeyFile replaces.
 */
package com.zaltavo.verizon.ssoengine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EncryptedStore;
import unnamed.LcFileStore;
import unnamed.ResponseParser;
import unnamed.ServerResponse;
import unnamed.ServiceRequest;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestCarriesDeviceFieldsMixesThePinAndFillsForgotPasswordFields() {
        Hashtable stored = new Hashtable();
        // The stored table acts as the account record, and its role wins over the intent's Role
        // extra, as checked below.
        stored.put("role", "AccountOwner");
        ServiceRequest request = new ServiceRequest(new Intent().putExtra("OperationID", "forgotPassword")
                .putExtra("PIN", "123456").putExtra("Role", "Prepay").putExtra("ZipCode", "12345"), stored, app);
        // LCTs2 is the timestamp the request carries. The expected PIN is recomputed from that
        // same value, so the check does not depend on the clock.
        long sentAt = Long.parseLong(request.getParam("LCTs2"));
        // The PIN sent is not the 123456 that was entered but computePin of it at that timestamp.
        assertEquals(String.valueOf(new AppProperties(app).computePin(sentAt, 123456)), request.getParam("PIN"));
        assertEquals(new AppProperties(app).getLocalId(true), request.getParam("LCId"));
        assertEquals("AccountOwner", request.getParam("Role"));
        assertEquals("12345", request.getParam("ZipCode"));
        // A forgot-password field with no extra is still present, as an empty string.
        assertEquals("", request.getParam("Last4SSN"));
    }

    @Test
    public void responseQueryIsDecodedKeepsTheQuestionArrayAndDefaultsTo1000() {
        ServerResponse response = ResponseParser.parseQuery(
                "ReturnCode=-6&Token=ab%2Bc&ChallengeQuestionId=1&ChallengeQuestionText=Your+pet%3F");
        assertEquals(-6, response.getReturnCode());
        assertFalse(response.isSuccess());
        // %2B decodes to a plus sign, so the Token value ab%2Bc reads as ab+c.
        assertEquals("ab+c", response.getParam("Token"));
        // The challenge fields are also joined into one decoded query string under
        // ChallengeQuestionArray, with + turned into a space and %3F into a question mark.
        assertEquals("ChallengeQuestionId=1&ChallengeQuestionText=Your pet?", response.getParam("ChallengeQuestionArray"));

        ServerResponse empty = ResponseParser.parseQuery("");
        // An answer with no ReturnCode gives 1000, while a ReturnCode that is not a number gives
        // 0.
        assertEquals(1000, empty.getReturnCode());
        assertEquals(0, ResponseParser.parseQuery("ReturnCode=x").getReturnCode());
        assertTrue(ResponseParser.parseQuery("ReturnCode=1&SentSMS=true").wasSmsSent());
    }

    @Test
    public void storeRoundTripsAndANewKeyChangesTheCiphertext() throws Exception {
        EncryptedStore store = new LcFileStore(app);
        String first = store.encrypt("abc@5550100001");
        assertEquals("abc@5550100001", store.decryptStored(first));
        // createKeyFile replaces the key, so the same text encrypts differently, and decryptStored
        // returns null for the old ciphertext instead of throwing.
        store.createKeyFile();
        assertNotEquals(first, store.encrypt("abc@5550100001"));
        assertNull(store.decryptStored(first));
    }
}

/*
 * Shared fixture for the engine tests: it builds a simulated device and runs the engine's services
 * by hand, since Robolectric only records startService calls. The constructor sets the phone
 * number, the SIM serial and automatic time, switches the engine to the local environment and
 * starts a SignInService, whose outbox and accounts the tests inspect. runEngine then repeatedly
 * takes the recorded service starts and runs them. It runs ProcessUserEntryService on a worker
 * thread while ProcessIncomingMessageService starts are run from the test thread. query, signIn
 * and screenAccount build on runEngine, and deliverPdu builds raw SMS bytes for the receive path.
 */
package com.zaltavo.verizon.ssoengine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.zaltavo.verizon.ssoclient.library.activities.SplashActivityTest;
import com.zaltavo.verizon.ssoengine.library.account.TokenProvider;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import signin.SignInService;
import unnamed.MessageDialog;

/**
 * A device in the local environment with the sign-in service stand-in running; plays the system's
 * part for the engine: delivers broadcasts and runs each started service.
 */
public final class EngineHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SignInService service;

    public EngineHarness() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // These two values are what TokenProviderTest later compares with the stored mdn and iccid
        // fields.
        shadowOf(phone).setLine1Number("+15550100001");
        shadowOf(phone).setSimSerialNumber("89014100000000000001");
        Settings.System.putInt(app.getContentResolver(), "auto_time", 1);
        // An explicit broadcast to OnEnvironmentChange. The idle() after it delivers it, so the
        // engine is in the local environment before the service starts and before any test code
        // runs.
        app.sendBroadcast(new Intent().setClass(app, OnEnvironmentChange.class).putExtra("DesiredEnvironment", "local"));
        shadowOf(Looper.getMainLooper()).idle();
        service = new SignInService().start();
    }

    /** The intent service's work runs on its own thread while the main thread starts what it starts. */
    public void runEngine() throws Exception {
        // Drains pending main-thread work first, so broadcasts sent just before this call have
        // already recorded their service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedService removes the intent it returns, so each recorded start runs once.
        // The loop ends when nothing is left after an idle().
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(ProcessIncomingMessageService.class.getName())) {
                // Runs the start command synchronously on the test thread, with flags 0 and start
                // id 1.
                Robolectric.buildService(ProcessIncomingMessageService.class, started).create().startCommand(0, 1);
            } else if (name.equals(ProcessUserEntryService.class.getName())) {
                ProcessUserEntryService engine = Robolectric.buildService(ProcessUserEntryService.class, started).create().get();
                final Intent work = started;
                // onHandleIntent runs on its own thread so the loop below stays free to run any
                // incoming-message service it starts in the meantime.
                Thread worker = new Thread(() -> engine.onHandleIntent(work));
                worker.start();
                while (worker.isAlive()) {
                    Intent more = shadowOf(app).peekNextStartedService();
                    // Peeks first so only an incoming-message start is taken here. Any other start
                    // stays queued for the outer loop.
                    if (more != null && more.getComponent().getClassName().equals(ProcessIncomingMessageService.class.getName())) {
                        Robolectric.buildService(ProcessIncomingMessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
                    }
                    // join(20) limits each wait to 20 ms, so the queue is checked again until the
                    // worker thread ends. A worker that never returns keeps this loop running.
                    worker.join(20);
                }
            }
            // Delivers the broadcasts this service sent before the next recorded start is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public String query() {
        // The first column of the provider's row is the token, and it is null when there is none.
        try (Cursor cursor = app.getContentResolver().query(TokenProvider.TOKEN_URI, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** A token query with no token: PIN by SMS, then the token. */
    public void signIn() throws Exception {
        // Sign-in must start with no token. This query is also what gets the engine working, and
        // runEngine then carries that work out.
        assertNull(query());
        runEngine();
        // Exactly one SMS must have been sent. It is delivered back as a directed-SMS broadcast
        // with its text in the parameters extra.
        assertEquals(1, service.outbox.size());
        app.sendBroadcast(new Intent("verizon.intent.action.DIRECTED_SMS_RECEIVED").putExtra("parameters", service.outbox.get(0)));
        // The second run takes the PIN from that SMS through to the stored token.
        runEngine();
    }

    /** The account the screens act on; the user has opened the app from the launcher. */
    public SignInService.Account screenAccount() throws Exception {
        SplashActivityTest.launch();
        // The account key comes from getLocalId(false), while the token tests pass true.
        return service.account(new AppProperties(app).getLocalId(false));
    }

    public static int shownDialog() {
        // The cast assumes the latest dialog is a MessageDialog. Any other dialog throws
        // ClassCastException.
        return ((MessageDialog) ShadowDialog.getLatestDialog()).dialogType;
    }

    /**
     * field must be the id of an EditText on screen, or the cast fails.
     */
    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** An SMS-DELIVER PDU, GSM 7-bit, as the network hands it to the device. */
    public static byte[] deliverPdu(String sender, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: an 11-digit sender writes 11 but fills 6
        // bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // An odd count of digits gets a trailing F so the digits pair up. sender must hold decimal
        // digits only.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first: 5550000000 gives 0x55, 0x05, 0x00, 0x00, 0x00,
            // and 555 becomes 555F, which gives 0x55, 0xF5.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 });
        // The user-data length is the number of characters (septets), not the number of bytes
        // written after it.
        pdu.write(text.length());
        int bits = 0;
        int value = 0;
        for (char c : text.toCharArray()) {
            // Each character's low seven bits go in above the bits still pending. For hi: h (0x68)
            // leaves 7 bits pending, then i (0x69) makes the value 0x34E8 with 14 bits, so 0xE8 is
            // written and 0x34 stays with 6 bits.
            value |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(value & 0xFF);
                value >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits are flushed as one final byte, so hi ends with 0x34. Eight characters fill
        // exactly 7 bytes and leave nothing to flush.
        if (bits > 0) {
            pdu.write(value & 0xFF);
        }
        return pdu.toByteArray();
    }
}

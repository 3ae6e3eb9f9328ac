/*
 * Robolectric tests for the message, init-spinner and permissions screens, each built directly
 * with the intent extras it reads. Dialog text comes from ShadowDialog.getLatestDialog, so every
 * check sees only the most recently shown dialog. Button clicks and broadcasts post their effects
 * to the main looper, which the tests drain with idle() before checking that a screen finished.
 * Broadcasts the permissions screen sends are read back from the application's shadow, and the
 * last one is the one under test.
 */
package com.zaltavo.verizon.ssoclient.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageShowsTheCatalogTextForTheCodeAndOkCloses() {
        // ReturnCode -8 picks a catalog text, and the ErrorMessage extra is appended after it on a
        // new line, as the next assertion expects.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("ReturnCode", "-8").putExtra("ErrorMessage", "no profile")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No profile exists for this number.\nno profile", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing after the positive click is posted to the main looper, so without idle() the
        // activity would not be finishing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message.isFinishing());
    }

    @Test
    public void initShowsItsSpinnerUntilDismissed() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The spinner is a fragment added under the tag initspinner, so it is found through the
        // fragment manager, not through the latest dialog.
        assertNotNull(init.getFragmentManager().findFragmentByTag("initspinner"));
        // Dismissal arrives as a broadcast, and the idle() that follows delivers it so the
        // receiver can finish the activity.
        InitActivity.sendDismissBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(init.isFinishing());
    }

    @Test
    public void permissionsAreAskedThenInitIsSentOnGrant() {
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Both permissions are asked in a single request, in this order. The same array and
        // request code are fed back to the result callback below.
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS), List.of(asked));
        // Robolectric does not answer permission requests itself, so the test calls the callback
        // with both permissions granted.
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode, asked,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked: it must be the init operation.
        assertEquals("init", sent.get(sent.size() - 1).getStringExtra("OperationID"));
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void withEveryPermissionGrantedInitIsSentAndTheScreenCloses() {
        // Both permissions are granted before the screen starts, so no request is expected.
        // setup() alone must send init and finish the screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("init", sent.get(sent.size() - 1).getStringExtra("OperationID"));
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void explanationComesFirstAndARefusalIsShownUnlessSilent() {
        // Setting the rationale flag for RECEIVE_SMS makes the screen show its explanation dialog
        // before it asks for anything.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS, true);
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class,
                new Intent().putExtra("SILENT", false)).setup().get();
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Single sign-on needs access to your phone and text messages.", shadowOf(explain).getMessage().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission request is made only after the explanation's OK, and idle() lets it run
        // so getLastRequestedPermission returns it.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode, asked,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        // The refusal dialog is also shown through the looper, so it exists only after this
        // idle().
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Single sign-on needs these permissions to work.", shadowOf(refused).getMessage().toString());
    }
}

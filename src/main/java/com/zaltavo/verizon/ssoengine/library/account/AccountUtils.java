/*
 * Answers whether a token is stored in the account database, and handles the engine's two runtime
 * permissions: finding which are missing, asking whether any wants an explanation, requesting them
 * and checking the answer. Callers pass the array from getRequiredPermissions to
 * requestPermissions. The activity's permission-result callback then hands its arguments to
 * isRequestGranted, which accepts only answers carrying the fixed request code 1.
 */
package com.zaltavo.verizon.ssoengine.library.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

import unnamed.AccountDatabase;

/**
 * The signed-in state and the runtime permissions the engine needs.
 */
public final class AccountUtils {
    /**
     * Request code given to requestPermissions and checked by isRequestGranted, so a permission
     * answer that arrives with any other code counts as not granted.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    private static final String[] ENGINE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS };

    private AccountUtils() {
    }

    /**
     * A user is signed in while a token is stored.
     */
    public static boolean isSignedIn(Context context) {
        AccountDatabase store = new AccountDatabase(context);
        String token = store.getAccountValue("token");
        store.close();
        // Both a null token and an empty token count as signed out.
        return token != null && token.length() != 0;
    }

    /**
     * The engine's permissions not granted yet.
     */
    public static String[] getRequiredPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : ENGINE_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array means every engine permission is already granted, so a caller can skip
        // the request entirely.
        return missing.toArray(new String[0]);
    }

    public static boolean shouldExplainPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Returns true as soon as any one of the given permissions wants a rationale, without
            // checking the rest.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST);
    }

    /**
     * True when the answer is to this class's request and grants every permission asked.
     */
    public static boolean isRequestGranted(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, counts as not granted; without
        // this check the loop below would return true for it.
        if (requestCode != PERMISSIONS_REQUEST || grantResults.length == 0) {
            return false;
        }
        // Only grantResults is examined; the permission names are never compared with
        // ENGINE_PERMISSIONS.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Shows a bare progress bar and keeps a static reference to the newest instance, so that
 * onServiceStopped can finish it from outside. onCreate sets the reference, and onDestroy clears
 * it only while it still points at that same instance. Because of this, an older screen destroyed
 * after a newer one opens does not drop the newer one.
 */
package com.zaltavo.verizon.wac;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The wait screen of web auth, shown while AuthService waits for a token. It closes when the
 * service stops.
 */
public class WACActivity extends Activity {
    private static WACActivity current;

    public static void onServiceStopped() {
        // The field is copied to a local, so an onDestroy that clears it between the null check
        // and finish cannot cause a null dereference.
        WACActivity activity = current;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }
}

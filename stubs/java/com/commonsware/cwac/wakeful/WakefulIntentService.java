// Stand-in for the WakefulIntentService library, which no registry serves. It keeps the members
// the engine calls: static sendWakefulWork(Context, Intent) takes a partial wake lock and starts
// the service; doWakefulWork() is the work, run on the service's thread while the lock is held.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock lock;

    /**
     * The library's constructor also turns on intent redelivery; this one doesn't.
     */
    public WakefulIntentService(String name) {
        super(name);
    }

    /**
     * The library's version is doWakefulWork(Intent) and receives the started intent; this one
     * takes none.
     */
    protected abstract void doWakefulWork();

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService");
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        getLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork();
        } finally {
            PowerManager.WakeLock held = getLock(getApplicationContext());
            if (held.isHeld()) {
                held.release();
            }
        }
    }
}

/*
 * Re-arms the renewal alarms by calling OnBootReceiver.onReceive directly, passing an intent whose
 * action is the trigger's enum name. A time change therefore takes the same path as a restart.
 */
package com.zaltavo.verizon.ssoengine.library.jobs;

import android.content.Context;
import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.OnBootReceiver;

/**
 * Re-arms the renewal alarms from their stored start times.
 */
public final class ScheduleTrigger {
    public enum TriggerType {
        OnTimeChange
    }

    private ScheduleTrigger() {
    }

    public static void schedule(Context context, TriggerType trigger) {
        // the alarms are re-armed as after a boot
        new OnBootReceiver().onReceive(context, new Intent(trigger.name()));
    }
}

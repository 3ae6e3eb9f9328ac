/*
 * Shows a non-cancelable WaitDialog and starts a DelayedMessageThread that reports to
 * timerHandler. dismissDialog signals that thread and closes the dialog; both are guarded by this
 * helper's lock.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

public final class ProgressDialogHelper {
    public Activity activity;
    public WaitDialog dialog;
    DelayedMessageThread dialogTimer;
    private Handler timerHandler = new DialogHandler(this);
    
    public ProgressDialogHelper( Activity activity ) {
        this.activity = activity;
    }
    
    /**
     * Signals the timer under its own monitor so a thread waiting on it wakes. Returns true only
     * when no timer exists.
     */
    private synchronized boolean stopTimer() {
        boolean wasStopped = false;
        if ( this.dialogTimer != null ) {
            synchronized( this.dialogTimer ) {
                this.dialogTimer.running = false;
                this.dialogTimer.notifyAll();
            }
        } else
        	wasStopped = true;    
        
        return wasStopped;
    }
    
    public final void showWaitDialog() {
		HashMap<String, String> messageParts = new HashMap<String, String>();
		messageParts.put("mb", activity.getString(ResourceStrings.waitMessage));
		// Uses the "mb" message key expected by showDialog, with 65000 as the duration and 200 as
		// the interval.
		showDialog( messageParts, 65000, 200 );
	}
	
    public final void showDialog(HashMap messageHash, int duration, int interval) {
        dialog = new WaitDialog(activity);
        dialog.showMessage( (String) messageHash.get("mb") );
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();       
        // start the progress indicator
        this.dialogTimer = new DelayedMessageThread( this.timerHandler, duration, interval );
        this.dialogTimer.start();
    }

    /**
     * Returns true when a timer existed and was signaled, false when no timer had been created.
     */
    public final synchronized boolean dismissDialog() {
        boolean result = stopTimer();

        if ( dialog != null ) {
        	dialog.dismiss();
        	dialog = null;
        }
        return !result;
    }
}

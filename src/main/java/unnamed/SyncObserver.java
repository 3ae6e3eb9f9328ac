/*
 * Content observer that, on a change, interrupts the service's token thread, unregisters itself
 * and sends an empty message to the handler that also dispatches its callbacks.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.zaltavo.verizon.wac.AuthService;

public final class SyncObserver extends ContentObserver {

	private Handler handler;
	private AuthService service;

	public SyncObserver(AuthService service, Handler handler) {
		super(handler);
		this.service = service;
		this.handler = handler;
	}

	public void onChange(boolean selfChange) {

		if (AuthService.getTokenThread(service) != null) {
			AuthService.getTokenThread(service).interrupt();
		}

		// Unregistering through the service's context stops later changes from reaching this
		// observer.
		AuthService.getContext(service).getContentResolver().unregisterContentObserver(this);
		if (handler != null) {
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
	}
}

/*
 * Waits ten minutes on its own thread, then unregisters and clears the service's token content
 * observer; an interrupt ends the wait and skips that cleanup.
 */
package unnamed;

import android.os.Looper;

import com.zaltavo.verizon.wac.AuthService;

public final class AuthTimeoutThread extends Thread {

	private AuthService service;

	public AuthTimeoutThread(AuthService service) {
		this.service = service;
	}

	public void run() {

		Looper.prepare();

		try {
			Thread.sleep(10 * 60 * 1000); // 10 mins
			if (AuthService.getTokenObserver(service) != null) {
				service.getContentResolver().unregisterContentObserver(AuthService.getTokenObserver(service));
			}
			AuthService.clearTokenObserver(service);
		}
		catch (InterruptedException ie) {
		}
	}
}

/*
 * Registers MsgReceiver on each start command and runs one monitor loop that samples DeviceState
 * every second. After ten seconds without a new start command, the loop ends once the state has
 * stayed IDLE for over a minute. If the state has stayed something other than IDLE for over five
 * minutes, the loop forces IDLE and ends. Either way it then unregisters the receiver and stops
 * the service. launch starts the service and waits on a shared lock until onStartCommand notifies
 * or five seconds pass.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.zaltavo.verizon.ssoengine.library.util.DeviceState;

/**
 * Sticky service that keeps the message receiver registered while a monitor
 * thread watches the device state.
 */
public class PersistenceService extends Service {

	public final class MonitorThread implements Runnable {
		public volatile boolean stopRequested = false;
		public Thread thread = null;
		/**
		 * The first pass only records the state, so no stop decision is made before two samples.
		 */
		boolean firstRun = true;
		
		@Override
		public final void run() {
			thread = Thread.currentThread();
			final PersistenceService service = PersistenceService.this;
			boolean monitor = true;
			while ((!stopRequested) && (monitor)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {}
				final int state = DeviceState.getInstance().state;
				final long now = SystemClock.elapsedRealtime();
				final long lastCommandDifference = now - service.lastCommandTime;
				if ((!firstRun) && (state == service.savedState)) {
					// Example: with the last start command at 0 ms, a pass at 12000 ms in IDLE
					// lasting 61000 ms meets both limits and ends the loop.
					if (lastCommandDifference >= 10000) {
						final long onStateDuration = DeviceState.getInstance().getStateDuration();
						if ((service.savedState == DeviceState.State.IDLE)
								&& (onStateDuration > 60000)) {
							monitor = false;
						} else if (onStateDuration > 300000) {
							DeviceState.getInstance().setState(DeviceState.State.IDLE, PersistenceService.this);
							monitor = false;
						}
					}
				} else {
					service.savedState = state;
					firstRun = false;
				}
			}

			// Runs on every exit; stopSelf is called only when the loop ended by itself, not when
			// stopMonitor set stopRequested.
			service.monitor = null;
			thread = null;
			MsgReceiver.unregister(service);
			if (!monitor) {
				service.stopSelf();
			}
		}
	}

	/**
	 * launch waits on this lock and onStartCommand wakes all waiters after registering
	 * MsgReceiver.
	 */
	private static final Object lock = new Object();

	/**
	 * Convenience method for launching the persistence service; waits up to
	 * five seconds for the message receiver to be registered.
	 */
	public static void launch(Context context) {
		context.startService(new Intent(context, PersistenceService.class));
		synchronized (lock) {
			if (!MsgReceiver.isRegistered()) {
				try {
					lock.wait(5000);
				} catch (InterruptedException ie) {
					// don't care. allow continue...
				}
			}
		}
	}

	private long startTime = -1;
	private long lastCommandTime = -1;
	private int savedState = DeviceState.State.IDLE;
	private MonitorThread monitor = null;
	
	/**
	 * A new monitor starts only when none exists or its thread has ended, so repeated start
	 * commands share one loop.
	 */
	private synchronized void startMonitor() {
		boolean start = true;
		if (monitor != null) {
			if (monitor.thread != null) {
				if (monitor.thread.isAlive()) {
					start = false;
				}
			}
		}
		if (start) {
			monitor = new MonitorThread();
			monitor.thread = new Thread(monitor);
			monitor.thread.start();
		}
	}

	private synchronized void stopMonitor() {
		if (monitor != null) {
			if (monitor.thread != null) {
				if (monitor.thread.isAlive()) {
					// The join waits out the current one-second sleep and pass, as stopMonitor
					// does not interrupt the thread.
					monitor.stopRequested = true;
					try {
						monitor.thread.join();
					} catch (InterruptedException e1) {}
				}
			}
			monitor = null;
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopMonitor();
		MsgReceiver.unregister(this);
		SystemClock.elapsedRealtime();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command resets the 10000 ms quiet period the monitor needs before it may
		// stop.
		lastCommandTime = SystemClock.elapsedRealtime();
		MsgReceiver.register(this);
		startMonitor();
		synchronized (lock) {
			lock.notifyAll();
		}
		return Service.START_STICKY;
	}

}

/*
 * Keeps an SMS wait alive. Each start registers this service with SmsWaitManager, sets the wait to
 * REQUEST_SENT, resets MsgReceiver's shared fields for the new operation, and starts an
 * IdleStopThread. handleIncoming delivers a pending message either at once or through a
 * DelayedReceiverThread. onDestroy interrupts whichever threads are still referenced.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DelayedReceiverThread;
import unnamed.IdleStopThread;
import unnamed.ServiceBinder;
import unnamed.SmsStatus;
import unnamed.SmsWaitManager;

public class ProcessIncomingMessageService extends Service {
	private final IBinder binder = new ServiceBinder(this);
	private Thread workerThread;
	private Thread listenerThread;
	public Service service;

	public final void stopListening() {
		if (this.listenerThread != null) {
			Thread t = this.listenerThread;
			// The field is cleared before interrupting, so a second call finds null and does
			// nothing.
			this.listenerThread = null;
			t.interrupt();
		}
	}
	
	public final void handleIncoming(boolean delay) {
		if (delay) {
			new DelayedReceiverThread(this).start();
		} else {
			MsgReceiver.deliverPendingSms(getApplicationContext());
		}
	}

	@Override
	public IBinder onBind(Intent arg) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.stopListening();

		if (this.workerThread != null) {
			Thread t = this.workerThread;
			this.workerThread = null;
			t.interrupt();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.service = this;
		SmsWaitManager.getInstance().setSmsService(this);
		SmsWaitManager.getInstance().setState(SmsStatus.REQUEST_SENT);
		// A new start discards any pin or password left from an earlier wait.
		MsgReceiver.operationId = intent.getStringExtra("OperationID");
		MsgReceiver.tempPassword = null;
		MsgReceiver.pin = null;
		this.listenerThread = new IdleStopThread(this);
		this.listenerThread.start();
		// Not sticky: if the system kills the process, it does not restart the service with a null
		// intent, which the extras read above depend on.
		return Service.START_NOT_STICKY;
	}
}

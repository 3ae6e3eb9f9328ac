/*
 * Catches incoming SMS broadcasts while an operation waits on one, and turns the message into the
 * next step of that operation: a PIN for getPIN or a temporary password for forgotPassword. The
 * static fields are shared state. ProcessIncomingMessageService sets them when a wait starts,
 * onReceive fills them, and deliverPendingSms consumes them. The service may also call
 * deliverPendingSms itself. Delivery happens only while SmsWaitManager reports WAITING_FOR_SMS,
 * and each delivery resets the state to NONE. Any later call then does nothing until a new wait
 * begins.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import unnamed.ResourceStrings;
import unnamed.SmsStatus;
import unnamed.SmsWaitManager;
import unnamed.SsoBroadcaster;

public class MsgReceiver extends BroadcastReceiver {
	private Context context = null;
	/**
	 * These are static so the values persist between receiver instances.
	 * ProcessIncomingMessageService.onStartCommand sets operationId and nulls the other two at the
	 * start of each wait.
	 */
	public static String operationId = null;
	public static String tempPassword = null;
	public static String pin = null;

	/**
	 * Called both from onReceive and from ProcessIncomingMessageService. If the message arrived
	 * while the state was still REQUEST_SENT, nothing happens here, and the stored pin or password
	 * stays until a later call finds WAITING_FOR_SMS.
	 */
	public static void deliverPendingSms(Context context) {
		if (SmsWaitManager.getInstance().getState() == SmsStatus.WAITING_FOR_SMS) {
			if ("getPIN".equals(operationId)) { //continue get pin operation and reset counter
				if (pin != null && !"".equals(pin)) {
					// A received PIN resets the getPIN call counter. The retry rule in
					// ProcessUserEntryService, which retries only when the count is 1, then starts
					// fresh.
					AppProperties.setIntSetting(context, "number_of_calls_get_pin", 0);
					Intent i = new Intent();
					i.putExtra("OperationID", "getToken");
					i.putExtra("PIN", pin);
					i.setClass(context, ProcessUserEntryService.class);
					context.startService(i);
				} else { //send timeout error to dialog 
					Intent i = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
					i.putExtra("OperationID", operationId);
					i.putExtra("ReturnCode", "1002");
					i.putExtra("ErrorMessage", "Engine did not receive the SMS containing the PIN before the SMS time expired.");
					SsoBroadcaster.sendIfVisible(context, i);
				}
			} else { //send modify pass dialog after forgot pass operation
					if (tempPassword != null && !"".equals(tempPassword)) {
						// Clearing operationId makes onReceive ignore any further messages for
						// this wait.
						operationId = null;
						Intent i = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
						i.putExtra("OperationID", "modifyTempPassword");
						i.putExtra("TempPassword", tempPassword);
						context.sendBroadcast(i, context.getString(ResourceStrings.broadcastPermission));
					}
			}
			
			// Reset to NONE even when neither value was present, which ends the wait. A getPIN
			// with no pin gets the 1002 timeout broadcast before this.
			SmsWaitManager.getInstance().setState(SmsStatus.NONE);
		}
	}
	
	/**
	 * True when either value holds a non-empty string. Both are cleared at the start of each wait.
	 */
	public static boolean hasPendingSms() {
		return (tempPassword != null && !"".equals(tempPassword) ) || (pin != null && !"".equals(pin));
	}
	
	@Override
	public void onReceive(Context context, Intent oIntent) {
		this.context = context;

		// Messages are ignored when no operation is set or the wait state is NONE. REQUEST_SENT
		// still lets a message be stored for later delivery.
		if (operationId == null || "".equals(operationId) || SmsWaitManager.getInstance().getState() == SmsStatus.NONE)
			return;

		// in the local environment every sms message is processed, otherwise
		// only messages from the sender expected for the operation
		String body = "";
		if ("verizon.intent.action.DIRECTED_SMS_RECEIVED"
				.equals(oIntent.getAction())) {
			Bundle bundle = oIntent.getExtras();
			if (bundle != null) {
				body = bundle.getString("parameters");
				body = AppProperties.stripVzwPrefix(body);
			}
		} else {
			Bundle bundle = oIntent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus != null && pdus.length != 0)
					for (Object pdu : pdus) {
						SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
						if (message != null && message.getMessageBody() != null) {
							String env = AppProperties.getEnvironment(this.context);
							String addr = message.getOriginatingAddress();
							if (addr == null)
								addr = "";
							boolean local = "local".equals(env);
							boolean getPin = "getPIN".equals(operationId)
									&& "555010000001".equals(addr);
							boolean forgotPassword = "forgotPassword"
									.equals(operationId)
									&& "555010000002".equals(addr);
							// The sender is ignored only in the local environment. Otherwise it
							// must match the fixed address for the current operation. The body is
							// trimmed and upper-cased before the prefix is stripped, so the
							// PASSWORD test below matches any case.
							if (local || getPin || forgotPassword) {
								body = AppProperties.stripVzwPrefix(message
										.getMessageBody().trim().toUpperCase());
							}
						}
					}

			}
		}

		// A forgotPassword message must contain PASSWORD. If no value can be extracted from it,
		// the message is dropped and the wait continues.
		if ("forgotPassword".equals(operationId) && !AppProperties.isBlank(body) && body.contains("PASSWORD")) {
				tempPassword = AppProperties.extractPin(body);
				if (tempPassword == null || "".equals(tempPassword)) {
					return;
				}
			
			deliverPendingSms(context);
		}
		
		if ("getPIN".equals(operationId) && !AppProperties.isBlank(body)) {
			// For getPIN the whole processed body is taken as the PIN, with no extraction step.
			pin = body;

			if (pin != null && !"".equals(pin)) {
				deliverPendingSms(context);
				
				// Only an ordered broadcast can be aborted, hence the check. Aborting keeps
				// lower-priority receivers from getting the PIN message.
				if (isOrderedBroadcast())
					abortBroadcast();
			}
		}	
	}

}

/*
 * Shows an initialization spinner and closes when any component calls sendDismissBroadcast, whose
 * DISMISS action reaches a receiver registered in onCreate. Every dismissal sets dismissed. If the
 * activity is not already finishing, it finishes at once, unless onSaveInstanceState has run since
 * the last onResume; in that case onResume finishes it. The receiver is unregistered when the
 * dismissal is handled or in onDestroy.
 */
package com.zaltavo.verizon.ssoclient.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.BaseActivity;

import com.zaltavo.verizon.ssoclient.ui.dialogs.SpinnerDialogFragment;

/**
 * Initialization dialog
 */
public class InitActivity extends BaseActivity {
	private BroadcastReceiver dismissReceiver = null;
	
	boolean dismissed = false;
	/**
	 * True from onSaveInstanceState until the next onResume.
	 */
	boolean stateSaved = false;
	
	public static void sendDismissBroadcast(Context context) {
		Intent intent = new Intent("com.zaltavo.verizon.ssoclient.ui.activities.InitActivity.DISMISS");
		context.sendBroadcast(intent);
	}

	/**
	 * Creates the receiver only once; later calls return the same object until
	 * unregisterDismissReceiver clears the field.
	 */
	private BroadcastReceiver getReceiver() {
		if (dismissReceiver == null) {
			dismissReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					dismissed = true;
					if (isDestroyed() || isFinishing()) {
						unregisterDismissReceiver();
					} else {
						// finishing is deferred to onResume while the state is saved
						if (!stateSaved) {
							unregisterDismissReceiver();
							finish();
						}
					}
				}
			};
		}
		return dismissReceiver;
	}
	
	final void unregisterDismissReceiver() {
		if (dismissReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the finally block clears the field on both paths, so a second call does
			// nothing.
			try {
				unregisterReceiver(dismissReceiver);
			} catch (IllegalArgumentException iae) {
				return;
			} finally {
				dismissReceiver = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (dismissReceiver == null) {
			BroadcastReceiver receiver = getReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zaltavo.verizon.ssoclient.ui.activities.InitActivity.DISMISS");
			registerReceiver(receiver, intentFilter);
		}
		
		// check if spinner is already shown
		SpinnerDialogFragment sdf = (SpinnerDialogFragment)getFragmentManager().findFragmentByTag("initspinner");
		// After recreation the fragment manager may already hold a spinner under initspinner, so a
		// new one is shown only when none is found or it is not visible.
		if ((sdf == null) || (!sdf.isVisible())) {
			// don't show if already showing

			sdf = new SpinnerDialogFragment();
			// show the spinner dialog
			sdf.show(getFragmentManager(), "initspinner");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterDismissReceiver();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (dismissed) {
			finish();
		}
		// Cleared after the check, so a later broadcast finishes the activity directly in
		// onReceive.
		stateSaved = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}
}

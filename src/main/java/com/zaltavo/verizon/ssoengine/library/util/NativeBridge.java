/*
 * Loads a native library when the class is initialized and declares methods implemented there; its
 * one Java method, currentTimeMillis, returns the shared TimeProvider's time and throws
 * IllegalStateException until that provider is ready.
 */
package com.zaltavo.verizon.ssoengine.library.util;

import android.content.Context;

import com.zaltavo.verizon.ssoengine.library.time.TimeProvider;

public class NativeBridge {

	static {
		System.loadLibrary("zaltavo");
	}
	
	private Context context;
	
	public NativeBridge(Context context) {
		this.context = context;
	}
	
	public native String LCId();
	public native long LCTs1(long deviceBootTsInMillis);   
	public native long LCTs2();
	
	public native long pin(long publicKey, long deviceBootTs);
	public native String callZaltavo(String rcid, String body);
	public static long currentTimeMillis() {
		final TimeProvider provider = TimeProvider.getInstance(null);
		if (!provider.isReady()) {
			throw new IllegalStateException("Time provider not ready");
		}
		final long cTs = provider.getTime();
		return cTs;
	}    

	public native String getDefaultACLKey();
}

/*
 * Saves the callback in a shared static field, then broadcasts the intent with a permission from
 * ResourceStrings; null input does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class BroadcastSender {
	public static BundleCallback callback;

	public static void sendWithCallback( Context context, Intent intent, BundleCallback callback ) {
		if( context != null && intent != null ) {
			BroadcastSender.callback = callback;
			context.sendBroadcast( intent, context.getString( ResourceStrings.broadcastPermission ));
		}
	}
}

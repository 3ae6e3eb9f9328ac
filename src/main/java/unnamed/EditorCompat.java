/*
 * Saves SharedPreferences edits with apply() when the Editor class has it, and with commit()
 * otherwise. The reflective lookup runs once at class load, and the Method is cached in
 * applyMethod.
 */
package unnamed;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A compatibility shim for Editor.apply() that uses an available apply() method or uses commit
 * otherwise.
 */
public final class EditorCompat {

	// Hold onto an apply method reference so we don't have to look it up each time
	private static final Method applyMethod = findApplyMethod();

	/**
	 * Get the Method for apply() but only if available.
	 * 
	 * @return the available method for apply() or null
	 */
	private static Method findApplyMethod() {
		try {
			return SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
			// apply() not available
		}

		return null;
	}

	/**
	 * Save preferences using either apply() if available or commit() otherwise.
	 * 
	 * @param editor
	 */
	public static void applyOrCommit(SharedPreferences.Editor editor) {
		// apply() queues the write asynchronously. If the reflective call throws, control falls
		// through to the blocking commit(), so the edit is still submitted.
		if (applyMethod != null) {
			try {
				applyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
				// fall back to commit()
			} catch (IllegalAccessException e) {
				// fall back to commit()
			}
		} 

		// Used when apply() is unavailable or the reflection call failed. This will block
		editor.commit();

	}
	
}

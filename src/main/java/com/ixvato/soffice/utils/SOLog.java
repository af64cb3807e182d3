package com.ixvato.soffice.utils;

import android.util.Log;

/**
 * Log output of the soffice viewer classes.
 */
public class SOLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Fails with AssertionError when the condition does not hold, after logging where it failed.
	 */
	public static void sAssert(boolean condition) {
		if (!condition) {
			AssertionError error = new AssertionError("SOLog.sAssert failed");
			Log.e("SOLog", "assertion failed", error);
			throw error;
		}
	}
}

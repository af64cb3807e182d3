package com.ixvato.utils;

import android.util.Log;

/**
 * Log output with String.format arguments; a message without arguments is logged as is.
 */
public class SLog {
	public static final String TAG = "DocumentMate";

	public static void d(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public static void w(String format, Object... args) {
		Log.w(TAG, format(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, format(format, args));
	}

	private static String format(String format, Object... args) {
		return (args == null || args.length == 0) ? format : String.format(format, args);
	}
}

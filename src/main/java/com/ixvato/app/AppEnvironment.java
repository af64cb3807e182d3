/*
 * Keeps two notice indexes and two version strings in one private SharedPreferences file whose
 * name comes from the app package and is cached in a static field. Each getter and setter opens
 * that file through getAppPreferencesName on every call. With a null context the getters return a
 * fixed fallback (0 or null) and the setters do nothing. The setters write with commit, so a value
 * is stored before the setter returns.
 */
package com.ixvato.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppEnvironment {
	protected static final String KEY_READ_NOTICE_INDEX = "key_read_notice_index";
	protected static final String KEY_LATEST_NOTICE_INDEX = "key_latest_notice_index";

	protected static final String KEY_CURRENT_VERSION = "key_current_version";
	protected static final String KEY_LATEST_VERSION = "key_latest_version";
	
	/**
	 * Null until the first getAppPreferencesName call; after that it holds the file name used by
	 * all accessors.
	 */
	protected static String APP_PREFERENCES_NAME = null;
	
	/**
	 * Takes the text after the last dot of the package name and appends "Pref", e.g.
	 * "com.ixvato.app" gives "app" and then "appPref". A name with no dot is used whole. The
	 * result is computed once, and later calls return the cached value whatever context they get.
	 */
	protected static final String getAppPreferencesName(Context context) {
		if (APP_PREFERENCES_NAME == null) {
			String strPackage = context.getApplicationContext().getPackageName();
			int lastDot = strPackage.lastIndexOf('.');
			if (lastDot >= 0) {
				strPackage = strPackage.substring(lastDot+1);
			}
			APP_PREFERENCES_NAME = strPackage+"Pref";
		}
		return APP_PREFERENCES_NAME;
	}
	
	public static long getReadNoticeIndex(Context context) {
		if (context == null) {
			// A null context yields 0, the same value as a key that was never stored.
			return 0; 
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		return pref.getLong(KEY_READ_NOTICE_INDEX, 0);
	}

	public static void setReadNoticeIndex(Context context, long index) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(KEY_READ_NOTICE_INDEX, index);
		// commit writes synchronously, so the next getter call sees the new value.
		edit.commit();
	}
	
	public static long getLatestNoticeIndex(Context context) {
		if (context == null) {
			return 0; 
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		return pref.getLong(KEY_LATEST_NOTICE_INDEX, 0);
	}

	public static void setLatestNoticeIndex(Context context, long index) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(KEY_LATEST_NOTICE_INDEX, index);
		edit.commit();
	}

	public static String getCurrentVersion(Context context) {
		if (context == null) {
			// A null context yields null, while a key that was never stored yields "-", so callers
			// get two different "unknown" values.
			return null; 
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		return pref.getString(KEY_CURRENT_VERSION, "-");
	}

	public static void setCurrentVersion(Context context, String version) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_CURRENT_VERSION, version);
		edit.commit();
	}

	public static String getLatestVersion(Context context) {
		if (context == null) {
			return null; 
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		// Both version getters default to "-", so before anything is stored the current and latest
		// versions compare equal.
		return pref.getString(KEY_LATEST_VERSION, "-");
	}

	public static void setLatestVersion(Context context, String version) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(getAppPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_LATEST_VERSION, version);
		edit.commit();
	}

}

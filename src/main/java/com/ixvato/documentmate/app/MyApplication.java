package com.ixvato.documentmate.app;

import android.app.Application;

/**
 * The application object named in the manifest.
 */
public class MyApplication extends Application {
	private static final String DEMO_SUFFIX = ".demo";

	private static MyApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	/**
	 * A demo build is one whose application id ends in ".demo". False until the application has
	 * been created.
	 */
	public static boolean isDemoApplication() {
		return sInstance != null && sInstance.getPackageName().endsWith(DEMO_SUFFIX);
	}
}

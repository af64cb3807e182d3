package com.ixvato.device;

import android.os.Environment;

public class DeviceResMgr {

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isEnableExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

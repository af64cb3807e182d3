package com.ixvato.utils;

import android.content.Context;
import android.provider.Settings;

import com.ixvato.fileutils.FileIO;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utils {
	/** The value some devices report for every unit instead of a real ANDROID_ID. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	/**
	 * An id for this device: the SHA-256 of the device's ANDROID_ID with the package name, in hex,
	 * so it stays the same across reinstalls. A device without a usable ANDROID_ID gets a random
	 * id, which the caller keeps for this install.
	 */
	public static String generateDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.length() == 0 || BROKEN_ANDROID_ID.equals(androidId))
			return UUID.randomUUID().toString().replace("-", "");
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return FileIO.byteArray2Hex(md.digest((androidId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

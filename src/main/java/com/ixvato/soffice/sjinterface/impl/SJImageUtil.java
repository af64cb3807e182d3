package com.ixvato.soffice.sjinterface.impl;

/**
 * The image helper handed to the native engine with SJBeginNative. One instance serves every
 * engine context.
 */
public class SJImageUtil {
	private static SJImageUtil sInstance;

	public static synchronized SJImageUtil getSJImageUtil() {
		if (sInstance == null)
			sInstance = new SJImageUtil();
		return sInstance;
	}

	protected SJImageUtil() {
	}
}

package com.ixvato.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast replaces the one still on screen.
 */
public class ToastManager {
	private static Toast sToast;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String message, int duration) {
		show(Toast.makeText(context, message, duration));
	}

	/**
	 * Shows the text centred just below the anchor view, as a hint for that view.
	 */
	public static void showToast(Context context, View anchor, int resId, int duration) {
		Toast toast = Toast.makeText(context, resId, duration);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		int xOffset = location[0] + anchor.getWidth() / 2 - screenWidth / 2;
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, location[1] + anchor.getHeight());
		show(toast);
	}

	private static synchronized void show(Toast toast) {
		if (sToast != null)
			sToast.cancel();
		sToast = toast;
		toast.show();
	}
}

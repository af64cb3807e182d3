package com.ixvato.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class SUtils {

	/**
	 * The system's status bar height in pixels, 0 when the platform does not define one.
	 */
	public static int getStatusBarHeight(Resources res) {
		int resId = res.getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
	}

	public static int dipToPixel(Context context, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()));
	}
}

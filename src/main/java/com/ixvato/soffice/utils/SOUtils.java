package com.ixvato.soffice.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

public class SOUtils {

	/**
	 * The engine takes colours as ABGR: red and blue trade places, alpha and green stay.
	 * 0xFF112233 gives 0xFF332211.
	 */
	public static int convertARGBToABGR(int argb) {
		return (argb & 0xFF00FF00) | ((argb & 0x000000FF) << 16) | ((argb >> 16) & 0x000000FF);
	}

	/**
	 * 1 for landscape, 0 otherwise, in the engine's int form.
	 */
	public static int isLandScape(Resources res) {
		return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	public static int dipToPixel(Context context, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()));
	}
}

package com.elvavik.android.utils;

import android.content.Context;

public class DensityUtil {

	public static int getDensityDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * dp to px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		return TTFMImageUtils.Dp2Px(context, dpValue);
	}
}

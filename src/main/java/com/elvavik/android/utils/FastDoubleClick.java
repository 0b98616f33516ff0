/*
 * Rejects taps that come too soon after the last accepted tap. Both checks share the static
 * lastClickTime, so a tap accepted by either one restarts the window for both.
 */
package com.elvavik.android.utils;

public class FastDoubleClick {
	private static long lastClickTime = 0;
	private static final long FAST_DOUBLE_CLICK_DELAY_TIME = 650;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected tap does not update lastClickTime. For example, with taps at 0, 400 and 700
		// ms, the tap at 400 is rejected and the tap at 700 is accepted. A zero or negative gap
		// also counts as accepted.
		if (0 < timeD && timeD < FAST_DOUBLE_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

	private static final long FAST_LONG_DOUBLE_CLICK_DELAY_TIME = 900;

	public static boolean isFastLongDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < FAST_LONG_DOUBLE_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = time;

		return false;
	}
}

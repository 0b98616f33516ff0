/*
 * Forwards each level to android.util.Log.
 */
package com.elvavik.android.utils;

/**
 * android.util.Log behind one switch: with ENABLE false nothing is logged.
 */
public class Log {
	/**
	 * Public and not final, so any code can change it at run time; every call reads it again.
	 */
	public static boolean ENABLE = true;

	public static void i(String tag, String msg) {
		if (ENABLE) android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (ENABLE) android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (ENABLE) android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ENABLE) android.util.Log.e(tag, msg);
	}
}

/*
 * Keeps the chosen timeout key and value as static fields shared across the process, starting at
 * TimeOut_Close_Key and 0. The setters store each value unchecked and independently of the other.
 */
package com.elvavik.android.GlobalStatic;

public class TimeOutStaticSetting {
	public static final String TimeOut_Close_Key = "停用";
	private static String mSelectKey = TimeOut_Close_Key;
	private static int mTimeOut = 0;

	public static String getmSelectKey() {
		return mSelectKey;
	}

	public static void setmSelectKey(String mSelectKey) {
		TimeOutStaticSetting.mSelectKey = mSelectKey;
	}

	public static int getmTimeOut() {
		return mTimeOut;
	}

	public static void setmTimeOut(int mTimeOut) {
		TimeOutStaticSetting.mTimeOut = mTimeOut;
	}
}

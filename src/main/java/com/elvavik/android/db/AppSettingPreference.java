/*
 * Holds two process-wide flags for whether playback and caching are allowed without Wi-Fi. They
 * live only in static memory, start as false and are lost when the process ends.
 */
package com.elvavik.android.db;

public class AppSettingPreference {
	private static boolean isAllowpPlayInNoWifi;
	private static boolean isAllowCacheInNoWifi;

	public static boolean isAllowPlayInNoWifi() {
		return isAllowpPlayInNoWifi;
	}

	public static void setAllowPlayInNoWifi(boolean isAllowpPlayInNoWifi) {
		AppSettingPreference.isAllowpPlayInNoWifi = isAllowpPlayInNoWifi;
	}

	public static boolean isAllowCacheInNoWifi() {
		return isAllowCacheInNoWifi;
	}

	public static void setAllowCacheInNoWifi(boolean isAllowCacheInNoWifi) {
		AppSettingPreference.isAllowCacheInNoWifi = isAllowCacheInNoWifi;
	}

}

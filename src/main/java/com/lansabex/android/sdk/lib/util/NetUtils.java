/*
 * Reads the device's current Wi‑Fi IPv4 address and formats it as dotted-decimal text, or returns
 * null when there is none.
 */
package com.lansabex.android.sdk.lib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtils {
	private static final int SECOND_BYTE_SHIFT = 8;
	private static final int IP_ADDRESS_MASK = 0xff;
	private static final int THIRD_BYTE_SHIFT = 16;
	private static final int FOURTH_BYTE_SHIFT = 24;
	
	public static String getLocalWiFiIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// Get 32 bit IP Address.
		int ipAddress = wifiInfo.getIpAddress();
		
		String ipString = null;
		
		// An address of zero means none is assigned, and the method returns null.
		if (ipAddress != 0) {
			ipString = new StringBuilder(String.valueOf(ipAddress & IP_ADDRESS_MASK))
				.append(".")
				.append(((ipAddress >> SECOND_BYTE_SHIFT) & IP_ADDRESS_MASK))
				.append(".")
				.append(((ipAddress >> THIRD_BYTE_SHIFT) & IP_ADDRESS_MASK))
				.append(".")
				.append((ipAddress >> FOURTH_BYTE_SHIFT) & IP_ADDRESS_MASK).toString();
		}
		return ipString;
	}
}

/*
 * String labels and integer codes for network kinds. Setting.getNetWordSoundquality compares the
 * result of SystemUtil.getNetworkTypeInteger against the integer codes to choose a sound quality.
 */
package com.elvavik.android.setting;

public class NetworkType {
	public static final String WIFI = "wifi";
	public static final String UNKNOWN = "unknown";
	public static final String NET_2G_CMWAP = "cmwap";
	public static final String NET_2G_CMNET = "cmnet";
	public static final String NET_2G = "2G";
	public static final String NET_3G = "3G";
	public static final String NET_4G = "4G";
	
	public static final int Net_WIFI = 0;
	public static final int Net_UNKNOWN = 1;
	public static final int Net_2G = 2;
	public static final int Net_3G = 3;
	public static final int Net_4G = 4;
	
}

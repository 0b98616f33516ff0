package com.elvavik.android.opensdk;

/**
 * QQ 开放平台的应用 ID
 */
public class AppConstants {
	public static final String APP_ID = "YOUR_QQ_APP_ID";
}

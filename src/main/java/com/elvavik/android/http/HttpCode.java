package com.elvavik.android.http;

/**
 * Result codes of the center, push and play-stream servers.
 */
public class HttpCode {
	public static final int OK = 200;

	public static boolean isOk(int code) {
		return code == OK;
	}
}

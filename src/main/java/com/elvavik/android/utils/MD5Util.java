package com.elvavik.android.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * Upper-case hex of the MD5 of the string's UTF-8 bytes; null if hashing fails.
	 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(32);
			for (byte b : digest) {
				builder.append(String.format("%02X", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

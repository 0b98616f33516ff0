package com.elvavik.android.utils;

import com.lansabex.android.sdk.lib.util.SecurityUtils;

public class MD5Util {

	/**
	 * Upper-case hex of the MD5 of the string's UTF-8 bytes; null if hashing fails.
	 */
	public String getMD5ofStr(String str) {
		String md5 = SecurityUtils.MD5.get32MD5String(str);
		return md5 == null ? null : md5.toUpperCase();
	}
}

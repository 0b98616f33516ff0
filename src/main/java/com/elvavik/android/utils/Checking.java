package com.elvavik.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the request sign: the parameters ordered by key, followed by a key string, hashed.
 */
public class Checking {

	/**
	 * "k1=v1&k2=v2..." with the keys in ascending order and the raw values; a null value is empty.
	 */
	public static String MapOrderByKey(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * The same as MapOrderByKey, with every value URL-encoded as UTF-8.
	 */
	public static String MapOrderByKeyEncode(Map<String, String> map) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * The sign of a string: its SHA-1 as 40 lower-case hex characters.
	 */
	public static String doCheckSun(String text) {
		return SHA1.toSHA1(text);
	}
}

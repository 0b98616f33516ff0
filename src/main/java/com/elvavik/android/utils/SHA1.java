/*
 * Hashes a string's UTF-8 bytes with SHA-1 and renders the 20-byte digest as 40 lowercase hex
 * characters. If hashing throws, the exception is printed and the initial value of encodestr is
 * returned.
 */
package com.elvavik.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	public static String toSHA1(String myText) {
		MessageDigest messageDigest;
		String encodestr = "";
		try {
			messageDigest = MessageDigest.getInstance("SHA-1");
			byte[] byteArray = null;
			try {
				byteArray = messageDigest.digest(myText.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (byteArray != null)
				encodestr = bytetoString(byteArray);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodestr;
	}

	public static String bytetoString(byte[] digest) {
		String str = "";
		String temp = "";
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xFF makes each byte unsigned: byte -1 becomes 255, giving "ff", and
			// byte 10 gives "a", which is padded to "0a".
			temp = Integer.toHexString(digest[i] & 0xFF);
			if (temp.length() == 1) {
				str = str + "0" + temp;
			} else {
				str = str + temp;
			}
		}
		return str.toLowerCase();
	}
}

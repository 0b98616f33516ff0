/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, and converts
 * between bytes and uppercase hex text. encrypt derives a 16-byte key from the seed, encrypts the
 * text's default-charset bytes and returns hex. decrypt runs the same steps in reverse, so it
 * needs the same seed. The default variants use a fixed built-in seed.
 */
package com.elvavik.android.utils;

import android.os.Build;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	/**
	 * Seed shared by defaultEncrypt and defaultDecrypt, so text from one is readable by the other.
	 */
	private static final String DEFAULT_KEY= "PLACEHOLDER_AES_SEED";
	private static final int SDK_LEVEL_JELLY_BEAN_MR1 = 17;
	private static final int SDK_LEVEL_N = 24;
	private static final String HEX_DIGITS = "0123456789ABCDEF"; 
	
	public static String defaultEncrypt(String content) throws Exception {
		return encrypt(DEFAULT_KEY, content);
	}
	
	public static String encrypt(String seed, String content) throws Exception {
		byte[] rawKey = deriveKey(seed.getBytes());
		byte[] result = aesEncryptBytes(rawKey, content.getBytes());
		return toHex(result);
	}

	public static String defaultDecrypt(String hex) throws Exception {
		return decrypt(DEFAULT_KEY, hex);
	}
	
	public static String decrypt(String seed, String content) throws Exception {
		byte[] rawKey = deriveKey(seed.getBytes());
		byte[] enc = toByte(content);
		byte[] result = aesDecryptBytes(rawKey, enc);
		// The bytes go back to a String with the platform default charset, matching the getBytes
		// call in encrypt.
		return new String(result);
	}

	private static byte[] deriveKey(final byte[] seed) throws Exception {
		// From API 24 the key is the first 16 bytes of the seed's SHA-256 digest, a 128-bit AES
		// key that needs no named provider.
		if (Build.VERSION.SDK_INT >= SDK_LEVEL_N) {
			// Android N dropped the Crypto provider, whose seeded SHA1PRNG made the same key each time.
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
		}
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = null;
		// API 17 to 23 asks for SHA1PRNG from the Crypto provider by name; below 17 the default
		// provider's SHA1PRNG is used.
		if (Build.VERSION.SDK_INT >= SDK_LEVEL_JELLY_BEAN_MR1) {
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
		sr.setSeed(seed);
		// 128 bits matches the 16 bytes taken in the SHA-256 branch.
		kgen.init(128, sr);
		final SecretKey skey = kgen.generateKey();
		final byte[] raw = skey.getEncoded();
		return raw;
	}

	private static byte[] aesEncryptBytes(byte[] seed, byte[] clear) throws Exception {
	    final SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");
	    // The bare "AES" transformation takes the provider's default mode and padding, and no IV
	    // is passed.
	    final Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    final byte[] encrypted = cipher.doFinal(clear);
	    return encrypted;
	}
	
	private static byte[] aesDecryptBytes(byte[] seed, byte[] encrypted) throws Exception {
	    final SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");
	    final Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    final byte[] decrypted = cipher.doFinal(encrypted);
	    return decrypted;
	}

	public static String toHex(final String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(final String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads length/2 pairs of hex digits in either case, so an odd final digit is ignored.
	 * Example: "0AFF" gives {0x0A, -1}, because 255 narrows to the byte -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] toByte(final String hexString) {
		final int len = hexString.length() / 2;
		final byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	/**
	 * Null gives an empty string; otherwise each byte becomes two uppercase digits, so the output
	 * is twice the array length.
	 */
	public static String toHex(final byte[] buf) {
		if (buf != null) {
			final StringBuffer result = new StringBuffer(2 * buf.length);
			for (int i = 0; i < buf.length; i++) {
				appendHexByte(result, buf[i]);
			}
			return result.toString();
		}
		return "";
	}

	private static void appendHexByte(final StringBuffer sb, final byte b) {
		// The & 0xf drops sign extension: for byte -1, b >> 4 is -1 and -1 & 0xf is 15, so the
		// byte prints as "FF".
		sb.append(HEX_DIGITS.charAt((b >> 4) & 0xf)).append(
				HEX_DIGITS.charAt(b & 0xf));
	}
}

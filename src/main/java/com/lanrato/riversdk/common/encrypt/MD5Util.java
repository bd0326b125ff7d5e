/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters. Any
 * exception, such as an unknown charset name, yields an empty string instead.
 */
package com.lanrato.riversdk.common.encrypt;

import java.security.MessageDigest;

public class MD5Util {
	private static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getMd5(String src) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// The platform default charset is used here, so non-ASCII text can hash differently
			// than it does through getMd5(src, "UTF-8").
			messageDigest.update(src.getBytes());
			return toHexString(messageDigest.digest());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getMd5(String src, String charset) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(src.getBytes(charset));
			return toHexString(messageDigest.digest());
		} catch (Exception e) {
			return "";
		}
	}
	
	private static String toHexString(byte[] bytes) throws Exception {
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble is written first, then the low one, so byte 0xAB becomes "ab".
			// Masking before the shift keeps negative bytes inside the indices 0–15.
			ret.append(hexChar[(bytes[i] & 0xf0) >>> 4]);
			ret.append(hexChar[bytes[i] & 0xf]);
		}
		return ret.toString();
	}
}

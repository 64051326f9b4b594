/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as hex, two characters per
 * byte.
 */
package com.beltenia.iscopone;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Maker {

	// MD5 of the string as 32 lowercase hex characters
	public static String makeMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x pads to two digits and prints a negative byte as its unsigned value, so 10
				// gives 0a and -1 gives ff.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

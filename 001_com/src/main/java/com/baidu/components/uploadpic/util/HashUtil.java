/*
 * Hashes text to a 32-character lower-case hex MD5 string.
 */
package com.baidu.components.uploadpic.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns each byte into an int from 0 to 255, so a byte of -1
				// prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped as unchecked, since every Java platform must
			// provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

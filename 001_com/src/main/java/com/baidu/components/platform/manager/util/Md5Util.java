/*
 * Computes MD5 digests of byte arrays, files and streams in two forms that do not match each
 * other. stringMd5, fileMd5 and filePathMd5 give base-36 numbers, while computeFileMd5, streamMd5
 * and verifyMd5 use 32-character lowercase hex from toHexString. Errors are swallowed: the
 * byte-level methods return null and the hex methods return an empty string.
 */
package com.baidu.components.platform.manager.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for MD5 calculation.
 */
public class Md5Util {
	/**
	 * Indexed by a 4-bit value from 0 to 15 in toHexString.
	 */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
		'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/** Digest for a bytes sequence. */
	public static byte[] digest(byte[] input) {
		// Stays null if the MD5 algorithm is unavailable.
		byte[] result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input);
			result = digest.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/** Digest for a file. */
	public static byte[] fileDigest(File file) {
		byte[] result = null;
		if (file != null && file.exists()) {
			FileInputStream in = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int numRead;

				while (true) {
					numRead = in.read(buffer);
					// read returns -1 at end of file, which ends the loop and leads to the final
					// digest.
					if (numRead > 0) {
						digest.update(buffer, 0, numRead);
					} else {
						break;
					}
				}
				result = digest.digest();
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return result;
	}


	/**
	 * Get string MD5 as a base-36 string.
	 * @param input
	 * @return
	 */
	public static String stringMd5(String input) {
		byte[] digested = digest(input.getBytes());
		// The digest is read as a signed two's-complement number. abs drops the sign and
		// toString(36) drops leading zeros, so results vary in length and never equal the hex
		// form.
		String result = new BigInteger(digested).abs().toString(36);
		return result;
	}

	/**
	 * Get file MD5; return null on error.
	 * @param file
	 * @return
	 */
	public static String fileMd5(File file) {
		byte[] digested = fileDigest(file);
		return digested == null ? null : new BigInteger(digested).abs().toString(36);
	}

	/**
	 * Version without instantiating File object, return null if file path is
	 * null or empty.
	 *
	 * @param filePath
	 * @return md5 string as stringMd5 does.
	 */
	public static String filePathMd5(String filePath) {
		return TextUtils.isEmpty(filePath) ? null : fileMd5(new File(filePath));
	}

	/**
	 * 校验文件的md5值
	 * @param filePath
	 * @param MD5
	 * @return
	 */
	public static boolean verifyMd5(String filePath, String MD5) {
		String tempMd5 = computeFileMd5(filePath);
		// computeFileMd5 returns "" for a missing or unreadable file, so that case matches only an
		// empty MD5; a null MD5 gives false.
		if(tempMd5.equalsIgnoreCase(MD5)){
			return true;
		}
		return false;
	}

	public static String computeFileMd5(String filePath) {
		File file = new java.io.File(filePath);
		if (!file.exists()) {
			return "";
		}

		byte[] buffer = new byte[1024];
		int numRead = 0;
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			// Also closed in finally; a second close of a FileInputStream has no effect.
			fis.close();
			byte[] b = md5.digest();
			return toHexString(b);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * The stream is closed. Null input or any error gives "".
	 */
	public static String streamMd5(InputStream is) {
		if(is == null) {
			return "";
		}

		byte[] buffer = new byte[1024];
		int numRead = 0;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((numRead = is.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			byte[] b = md5.digest();
			return toHexString(b);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// The caller's stream is closed here whether or not hashing succeeded, so it cannot be
			// read again afterwards.
			try {
				is.close();
			} catch (IOException e) {
			}
		}

	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xf0 and 0x0f keeps each nibble non-negative despite Java's signed
			// bytes. For example, byte 0xAB (-85) gives index 10 and then 11, which appends "ab".
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

}

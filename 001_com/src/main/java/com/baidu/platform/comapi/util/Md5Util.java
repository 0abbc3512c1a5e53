/*
 * Streams a file through an MD5 digest in 8 KB chunks and renders the 16-byte digest as 32
 * lower-case hex characters. computeMd5 reports failures as IOException, and getFileMd5 turns any
 * such failure into null.
 */
package com.baidu.platform.comapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a file's bytes as lower-case hex. */
public final class Md5Util {

    private Md5Util() {
    }

    public static String computeMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapping lets callers handle a missing algorithm the same way as an unreadable file.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, so the loop ends on any count that is not
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Formatter treats a negative byte as unsigned, so the byte -1 becomes "ff" and 10
            // becomes "0a", which keeps every byte at two digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Returns null when the file can't be read. */
    public static String getFileMd5(File file) {
        try {
            return computeMd5(file);
        } catch (IOException e) {
            return null;
        }
    }
}

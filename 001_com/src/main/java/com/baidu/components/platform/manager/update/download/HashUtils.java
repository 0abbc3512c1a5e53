/*
 * Computes MD5 digests of byte arrays and files and turns them into short base-36 strings. It also
 * offers null-safe helpers that send status and progress to an optional listener. Digest errors
 * are swallowed and surface as a null result.
 */
package com.baidu.components.platform.manager.update.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * Returns null if the platform offers no MD5 algorithm.
     */
    public static byte[] md5(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {

        }
        return result;
    }

    public static byte[] md5File(File file) {
        // A null or missing file returns null without opening anything.
        if (file == null || !file.exists()) {
            return null;
        }
        byte[] result = null;
        FileInputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(file);
            int count = 0;
            byte[] buffer = new byte[1024];
            // The loop ends as soon as read returns 0 or less, not only at -1.
            while ((count = input.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            // Any exception on the way, including one partway through reading, is swallowed and
            // leaves the result null.
            result = digest.digest();
        } catch (Exception e) {

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
        }
        return result;
    }

    public static String hashString(String str) {
        String result = null;
        byte[] dataBytes = str.getBytes();
        byte[] md5Data = md5(dataBytes);
        // The digest is read as a signed two's-complement number, made positive and written in
        // base 36. For example the single byte 0xFF is -1, which becomes "1".
        result = new BigInteger(md5Data).abs().toString(36);
        return result;
    }

    public static String hashFile(File file) {
        String result = null;
        byte[] data = md5File(file);
        if (data != null) {
            // The result stays null when md5File returned null, for example for a missing file.
            result = new BigInteger(data).abs().toString(36);
        }
        return result;
    }

    public static String hashFilePath(String filePath) {
        // A null or empty path returns null before any File is created.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return HashUtils.hashFile(new File(filePath));
    }

    /**
     * Downloader uses these so a null listener simply receives nothing.
     */
    public static void notifyStatus(UpdateListener listener, UpdateListener.Status status) {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    public static void notifyProgress(UpdateListener listener, int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}

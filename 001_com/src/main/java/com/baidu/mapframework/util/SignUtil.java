package com.baidu.mapframework.util;

import java.security.MessageDigest;

/**
 * Signs request parameters: lowercase hex MD5 of the text followed by the client's sign key. The
 * real key is not in the sources; SIGN_KEY is a placeholder to be configured.
 */
public class SignUtil {
    public static String SIGN_KEY = "YOUR_SIGN_KEY";

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + SIGN_KEY).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

package com.baidu.mapframework.util;

import android.util.Base64;

/**
 * Encodes a device id for passing to a web page: URL-safe Base64 of its UTF-8 bytes.
 */
public class IdEncoder {
    public static String encode(String id) {
        if (id == null) {
            return "";
        }
        return Base64.encodeToString(id.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE);
    }
}

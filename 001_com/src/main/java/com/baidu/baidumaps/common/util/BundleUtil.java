package com.baidu.baidumaps.common.util;

import android.os.Bundle;

public class BundleUtil {

    /**
     * Puts the value under its own type: int, double, or its text for anything else. A null
     * value leaves the key unset.
     */
    public static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value != null) {
            bundle.putString(key, value.toString());
        }
    }
}

// Stand-in for the Baidu common SDK's device id helper (com.baidu.android.common.util), which is
// not available; it hands out the app's own CUID.
package com.baidu.android.common.util;

import android.content.Context;

import com.baidu.platform.comapi.util.DeviceInfo;

public class DeviceId {
    public static String getDeviceID(Context context) {
        return DeviceInfo.getInstance().getCuid();
    }
}

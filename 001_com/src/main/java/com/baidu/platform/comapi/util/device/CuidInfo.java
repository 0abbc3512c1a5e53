/*
 * Reads the secure ANDROID_ID setting once at init and keeps it, storing "" when none is returned,
 * so getCuid never returns null.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.provider.Settings;

/** 设备唯一标识 */
public class CuidInfo implements DeviceInfoCollector.Item {
    private String cuid = "";

    @Override
    public void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        cuid = id == null ? "" : id;
    }

    public String getCuid() {
        return cuid;
    }
}

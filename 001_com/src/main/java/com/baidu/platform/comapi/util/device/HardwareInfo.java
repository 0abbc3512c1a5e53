/*
 * init does nothing, and each getter reads the Build fields directly on every call, so the values
 * are available without init.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.os.Build;

/** 机型与系统版本 */
public class HardwareInfo implements DeviceInfoCollector.Item {
    @Override
    public void init(Context context) {
    }

    public String getMbModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}

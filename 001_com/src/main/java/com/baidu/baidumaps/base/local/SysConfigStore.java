/*
 * Opens a native SysConfig store named "config" under the device cache path and reads one long
 * value from it under configKey. The singleton's constructor opens the store. The handle is
 * static, so release() drops it for every caller, and getStoredValue reopens it on demand,
 * returning 0 if creation fails.
 */
package com.baidu.baidumaps.base.local;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.map.sysconfig.SysConfig;

public class SysConfigStore {

    /**
     * The key is public and mutable, so reassigning it changes what getStoredValue reads.
     */
    public static String configKey = "flaxsave";

    private SysConfigStore() {
        openConfig("config");
    }

    public static SysConfigStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final SysConfigStore INSTANCE = new SysConfigStore();
    }

    private static SysConfig sysConfig = null;

    /**
     * @param cfgFileName
     *            文件名
     */
    private boolean openConfig(String cfgFileName) {
        if (sysConfig == null) {
            sysConfig = new SysConfig();
            // When create() returns zero or less, the handle is discarded so a later call can
            // retry.
            if (sysConfig.create() <= 0) {
                sysConfig = null;
                return false;
            }
        }

        String path = DeviceInfo.getInstance().getCachePath();
        boolean ret = sysConfig.init(path + "/", cfgFileName, "fifo", 0, 2000, 10240, "");

        return ret;
    }

    public static void release() {
        if (sysConfig != null) {
            sysConfig.release();
            sysConfig = null;
        }
    }

    public long getStoredValue() {
        if (sysConfig == null) {
            openConfig("config");
        }
        if (sysConfig == null) {
            return 0;
        }

        return sysConfig.getLong(configKey, 0);
    }

}

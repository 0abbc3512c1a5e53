/*
 * Reads this package's version name and code from the package manager at init; until then, or if
 * the lookup fails, they stay "" and 0.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** 软件版本名和版本号 */
public class AppVersionInfo implements DeviceInfoCollector.Item {
    private String softVersion = "";
    private int softVersionCode;

    @Override
    public void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is stored as "", so getSoftVersion never returns null.
            softVersion = info.versionName == null ? "" : info.versionName;
            softVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the exception is only printed, and the earlier values remain.
            e.printStackTrace();
        }
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public int getSoftVersionCode() {
        return softVersionCode;
    }
}

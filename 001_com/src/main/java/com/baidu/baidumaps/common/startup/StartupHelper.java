package com.baidu.baidumaps.common.startup;

import android.app.Activity;

import com.baidu.mapframework.common.prefs.AppPrefs;

/**
 * Called once the first-launch agreement is accepted: the running version is stored, so the
 * next start counts as a later start and not as an upgrade.
 */
public class StartupHelper {

    public static void onStartupComplete(Activity activity) {
        try {
            AppPrefs.getInstance().setAppVersionCode(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
    }
}

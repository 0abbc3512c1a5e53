/*
 * Static helpers for storage, package, GPS and call-state queries. The capability checks forward
 * to the static fields that DeviceCapabilities.init fills, so they report false until init runs.
 * The storage helpers resolve a single directory through getStorageDirectory, which prefers the
 * DeviceInfo path and otherwise falls back to external storage. They then measure that directory
 * with StatFs.
 */
package com.baidu.navi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class SystemUtils {

    /**
     * Threshold in percent for getLowSpaceWarning: free space below 10.0 percent produces the
     * warning.
     */
    private static final double MIN_FREE_SPACE_PERCENT = 10.0;

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public static boolean isCallTelephoneEnabled() {
        return DeviceCapabilities.callTelephoneEnabled;
    }

    public static boolean isVoiceSearchEnabled() {
        return DeviceCapabilities.voiceSearchEnabled;
    }

    public static boolean isTelephoneCallEnabled() {
        return DeviceCapabilities.callTelephoneEnabled;
    }

    public static boolean isGpsProviderPresent() {
        return DeviceCapabilities.hasGps;
    }

    public static boolean isGpsProviderAvailable() {
        return DeviceCapabilities.hasGps;
    }

    public static double getFreeSpacePercent() {
        StatFs stat = new StatFs(getStoragePath());
        long free = stat.getAvailableBlocks();
        long total = stat.getBlockCount();
        // The cast to double happens before dividing, so the ratio is not truncated; for example,
        // 250 free of 1000 blocks gives 25.0.
        return (double) free / total * 100.0;
    }

    public static String getLowSpaceWarning() {
        // Stays null unless free space is below the threshold, so a null return means there is
        // enough space.
        String result = null;
        if (getFreeSpacePercent() < MIN_FREE_SPACE_PERCENT) {
            result = "You need to have more than " + MIN_FREE_SPACE_PERCENT + "% of free space on your SD card.";
        }
        return result;
    }

    public static long getTotalStorageBytes() {
        StatFs stat = new StatFs(getStoragePath());
        long block_size = stat.getBlockSize();
        long count_blocks = stat.getBlockCount();
        // The product is computed in long, so large volumes multiply without int overflow.
        return block_size * count_blocks;
    }

    public static long getAvailableStorageBytes() {
        StatFs stat = new StatFs(getStoragePath());
        long block_size = stat.getBlockSize();
        long free_blocks = stat.getAvailableBlocks();
        return block_size * free_blocks;
    }

    /**
     * Falls back to the external storage directory when the string from DeviceInfo.getStoragePath() is null or
     * empty.
     */
    public static File getStorageDirectory() {
        return TextUtils.isEmpty(com.baidu.platform.comapi.util.DeviceInfo.getInstance().getStoragePath()) ? Environment
                .getExternalStorageDirectory() : new File(com.baidu.platform.comapi.util.DeviceInfo.getInstance().getStoragePath());
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static String getStoragePath() {
        String result = null;
        try {
            // Any failure while resolving the directory is swallowed, and callers receive null.
            result = getStorageDirectory().getAbsolutePath();
        } catch (Exception ex) {

        }
        return result;
    }

    public static String getStorageRootPath() {
        return getStoragePath();
    }

    public static boolean isStorageWritable() {
        return isPathWritable(getStoragePath());
    }

    public static boolean isPathWritable(String path) {
        boolean result = false;
        try {
            // Probes by creating and deleting a marker file named test.0 under the path. Any
            // existing copy is removed first so that createNewFile can report true.
            File f = new File(path + "/test.0");
            if (f.exists()) {
                f.delete();
            }

            // The result reflects only whether creation succeeded; the delete that follows does
            // not change it.
            result = f.createNewFile();

            if (f.exists()) {
                f.delete();
            }
        } catch (IOException ex) {

        }
        return result;
    }

    public static String getAppVersionName(Context context) {
        // An empty string and 0 are returned when the package lookup fails.
        String version = "";
        try {
            PackageInfo pkg_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pkg_info.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    public static int getAppVersionCode(Context context) {
        int ver_code = 0;
        try {
            PackageInfo pkg_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver_code = pkg_info.versionCode;
        } catch (Exception e) {

        }
        return ver_code;
    }

    public static int getSdkVersion() {
        // Build.VERSION.SDK holds the SDK level as a string, which is parsed to an int here.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    public static boolean isGpsEnabled(Context context) {
        boolean isOpen = false;
        LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // If the provider query throws, GPS is reported as disabled.
        try {
            isOpen = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        return isOpen;
    }
    
    /** 判断手机是否处于通话状态 */
    public static boolean isCallInProgress(Context context) {
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing and off-hook both count as a call in progress. The idle state and a null
            // context return false.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    return true;
            }
        }
        return false;
    }
}

/*
 * Static helpers for offline map downloads. Status checks read each LocalMapInfo element's status
 * and ratio to decide whether a task is active, downloading, updatable or complete, and
 * setStatusText and setStatusHint render that state as colored text on a TextView. Other helpers
 * check the network and free space before downloading, prompt the user to download the current
 * city or view updates, report import results, and drive notifications through OfflineNotifier.
 * The DownloadTaskManager singleton supplies the task list and holds the Wi-Fi flag. Dialogs and
 * notifications get their Context from getActivityContext, which can block the calling thread for
 * about three seconds.
 */
package com.baidu.baidumaps.base.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.util.StorageUtil;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.ShareFlowConfig;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.OfflineMapImporter;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.navi.util.DialogHelper;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.map.LocalMapInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 离线地图工具类
 *
 */
public class OfflineMapUtils {

    final static long SIZE_3MB = (3 * 1024 * 1024);
    /**
     * Free-space threshold of 15,728,640 bytes; above it, a Wi-Fi connection lets
     * promptOfflineDownload start downloads without asking.
     */
    final static long SIZE_15MB = (15 * 1024 * 1024);
    /**
     * 2,592,000,000 ms; shouldCheckUpdate allows a new update prompt once this much time has
     * passed since the last one.
     */
    private static final long THIRTY_DAYS_MILLIS = 30L * 24 * 60 * 60 * 1000;
    
    /**
     * 
     * 格式化输出大小
     * @param inputSize 单位byte
     */
    public static String formatSize(int inputSize) {

        String ret = "";
        // Below 1 MiB the size is whole kilobytes, truncated: 1536 gives "1K" and 1000 gives "0K".
        // From 1 MiB up it is megabytes with one decimal: 1572864 gives "1.5M".
        if (inputSize < 1024 * 1024) {
            ret = String.format("%dK", inputSize / 1024);
        } else {
            ret = String.format("%.1fM", inputSize / (1024 * 1024.0));
        }
        return ret;
    }

    /**
     * 判断当前任务是否进行中
     */
    public static boolean isTaskActive(LocalMapInfo mapInfo) {

        if (mapInfo == null) {
            return false;
        }

        // A ratio of exactly 100 forces status 4 and writes it back into the element, so this
        // check changes the object it is given. The same write-back appears in isDownloading,
        // hasUpdate, setStatusText and setStatusHint.
        if (mapInfo.element.ratio == 100) {
            mapInfo.element.status = 4;
        }

        // Statuses 1 to 3 and 5 to 9 count as active, which covers waiting, downloading, paused
        // and every error state that setStatusText labels. Status 4, status 0 and any other value
        // do not count.
        switch (mapInfo.element.status) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * 判断当前任务是否正在下载
     */
    public static boolean isDownloading(LocalMapInfo mapInfo) {

        if (mapInfo == null) {
            return false;
        }

        if (mapInfo.element.ratio == 100) {
            mapInfo.element.status = 4;
        }

        // Only statuses 1 and 2 count here; setStatusText shows these as downloading and waiting.
        switch (mapInfo.element.status) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断当前任务是否需要更新
     */
    public static boolean hasUpdate(LocalMapInfo mapInfo) {

        if (mapInfo == null) {
            return false;
        }

        if (mapInfo.element.ratio == 100) {
            mapInfo.element.status = 4;
        }

        boolean hasUpdate = false;
        // Status 5 alone signals an update. Otherwise the hasUpdate flag counts only when the
        // status is not 4. For example, ratio 100 with hasUpdate set is forced to status 4 and
        // returns false.
        if (mapInfo.element.status == 5) {
            hasUpdate = true;
        } else if(mapInfo.element.hasUpdate && mapInfo.element.status != 4) {
            hasUpdate = true;
        }

        return hasUpdate;
    }
    
    /**
     * 判断单个地图下载是否完毕
     */
    public static boolean isDownloadComplete(LocalMapInfo mapInfo) {
        // A null entry counts as complete. A ratio of 100 or more, or status 4, also counts, and
        // unlike the other checks nothing is written back.
        if (mapInfo == null || mapInfo.element.ratio >= 100 || mapInfo.element.status == 4) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * 
     * 检测当前是否是WiFi状态,非WiFi状态弹出连接提示框
     * @return false表示不是wifi，无法下载，true表示可以下载
     */
    public static boolean confirmDownloadOnWifi(Context context,
            OnClickListener okListener, OnClickListener cancelListener) {

        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
        boolean canDownlaod = false;
        
        // With no active or connecting network, the user sees a toast and the method returns false
        // without showing a dialog.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // The Wi-Fi result is stored on the DownloadTaskManager singleton before the branch
            // below reads it back.
            DownloadTaskManager.getInstance().isWifi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        } else {
            DialogHelper.showToast(context, "网络未连接，检查网络后重试");
            return canDownlaod;
        }
        
        if (DownloadTaskManager.getInstance().isWifi) {
            return true;
        } else {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", okListener);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", cancelListener);
            dialog.setTitle("提示");
            // The not_wifi_network string is a format template filled with the Wi-Fi wording from
            // ShareFlowConfig.
            dialog.setMessage(String.format(context.getString(R.string.not_wifi_network), 
                    ShareFlowConfig.getWifiWord(context)));
            dialog.show();
            return false;
        }
    }

    /**
     * Records the first located city. On Wi-Fi with more than 15 MB free, it starts downloads for
     * that city and for city id 1 without asking. Otherwise it offers a dialog, unless a task for
     * the city already exists.
     */
    public static void promptOfflineDownload(int firstLocCityId) {

        // If storage is unusable the method returns before anything happens, including recording
        // the city id.
        if (!StorageUtils.isStorageUsable()) {
            return;
        }

        AppPrefs config = AppPrefs.getInstance();
        if (config != null) {
            config.setFirstLocCityId(firstLocCityId);
        }
        
        if (NetworkUtils.isWifiActive(BaiduMapApplication.getInstance().getApplicationContext())
                && getFreeSpace() > SIZE_15MB) {
            DownloadTaskManager.getInstance().startDownload(firstLocCityId);
            DownloadTaskManager.getInstance().startDownload(1);
            return;
        }

        OnClickListener okButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Passing false makes getActivityContext fall back to the SdkBootstrap context at
                // once instead of waiting.
                TaskManagers.get().startPage(getActivityContext(false), LMMainPage.class.getName());
            }
        };

        boolean hasDownloadTask = false;
        ArrayList<LocalMapInfo> allMapInfo = DownloadTaskManager.getInstance().getAllMapInfo();
        if (allMapInfo != null) {
            for (LocalMapInfo mapInfo : allMapInfo) {
                // Any entry for this city with a nonzero status counts as an existing task and
                // suppresses the dialog.
                if (mapInfo.element.cityId == firstLocCityId && mapInfo.element.status != 0) {
                    hasDownloadTask = true;
                    break;
                }
            }
        }
        
        if (!hasDownloadTask) {
            // This call can wait about three seconds for a task context. A null result, or an
            // Activity that is finishing, skips the dialog.
            Activity activity = (Activity) getActivityContext(true);
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle("离线地图").setMessage("检测到您当前所在的城市可下载离线地图，是否立即下载？ ")
                        .setPositiveButton("立即下载", okButtonListener).setNegativeButton("以后再说", null).show();
            }
        }
    }
    
    public static boolean shouldCheckUpdate(int timeStamp) {
        // A timeStamp of -1 never triggers a check.
        if (timeStamp == -1 || !StorageUtils.isStorageUsable()) {
            return false;
        }

        boolean ret = false;

        AppPrefs configInfo = com.baidu.mapframework.common.prefs.AppPrefs.getInstance();
        int updateTime = (int) configInfo.getOfflineUpdateTime();
        long sysTime = System.currentTimeMillis();
        long lTipTime = configInfo.getOfflineTipTime();

        // The check fires when the stored update time differs from timeStamp by more than 3600, or
        // when more than 30 days have passed since the last tip. Both stored values are then
        // replaced. For example, stored 1000 and timeStamp 5000 differ by 4000, so it returns true
        // and stores 5000; a repeat call with 5000 returns false until 30 days pass.
        if (Math.abs(updateTime - timeStamp) > 60 * 60
                || (sysTime - lTipTime) > THIRTY_DAYS_MILLIS) {
            configInfo.setOfflineUpdateTime(timeStamp);
            configInfo.setOfflineTipTime(sysTime);
            ret = true;
        }

        return ret;
    }
    
    public static void showUpdateDialog(int serverTime) {

        // The statistic is sent on every call, even when no Activity is available and no dialog
        // appears.
        StatisticsManager.getInstance().sendStatAction("offlinemap_version_update");

        OnClickListener okButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                StatisticsManager.getInstance().sendStatAction("offlinemap_verupdate_chick");

                TaskManagers.get().startPage(getActivityContext(false),
                        LMMainPage.class.getName());
            }

        };

        OnClickListener cancelButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                StatisticsManager.getInstance().sendStatAction("offlinemap_verupdate_ignore");
            }
        };

        Activity activity = (Activity) getActivityContext(true);
        if (activity != null && !activity.isFinishing()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
            // serverTime is in seconds. Multiplying by 1000L promotes the value to long, so
            // 1,600,000,000 becomes milliseconds without the int overflow that multiplying by 1000
            // would cause.
            new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage("检测到离线地图包有更新，是否立即查看？\n更新日期: " + sdf.format(new Date(serverTime * 1000L)))
                    .setPositiveButton("立即查看", okButtonListener)
                    .setNegativeButton("以后再说", cancelButtonListener).create().show();
        }
    }

    /**
     * Tries the TaskManagers context up to three times. With isDialog false, the first miss
     * returns the SdkBootstrap context at once. With isDialog true, each miss sleeps one second,
     * including after the last try, so the caller can block about three seconds and then get null.
     * An interrupt is swallowed and the loop continues.
     */
    static public Context getActivityContext(boolean isDialog) {

        Context context = null;
        for (int i = 0; i < 3; i++) {
            context = TaskManagers.get().getContext();
            if (context != null) {
                break;
            } else if(!isDialog) {
                context = SdkBootstrap.getContext();
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        return context;
    }

    /**
     * 检测SDCard空间
     */
    static public void showSdcardError() {
        // Any nonzero result from StorageUtil.checkSpace shows the sdcard_error toast; zero shows
        // nothing.
        int sdcardState = StorageUtil.checkSpace(0, true);
        if (sdcardState != 0) {
            Toast.makeText(getActivityContext(false), R.string.sdcard_error, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 更新通知栏
     */
    static public void updateNotification(int totalCount) {
        // A positive count posts a paused notification with that count. Zero or a negative count
        // posts the all-finished notification.
        if (totalCount > 0) {
            String notifTitle = String.format("[离线地图包]下载已暂停（未完成%d个）", totalCount);
            OfflineNotifier.getInstance(getActivityContext(false)).notifyPaused(notifTitle);
        } else {
            String notifTitle = String.format("[离线地图包]已完成所有下载");
            OfflineNotifier.getInstance(getActivityContext(false)).notifyFinished(notifTitle);
        }
    }

    /**
     * While downloads remain, posts a progress notification named after the city, with dwCounts
     * passed as progress. When none remain, the notification is cleared if some are paused and
     * marked finished otherwise. An unknown cityId does nothing. The remaining count is returned
     * unchanged.
     */
    static public int updateCityNotification(int cityId, int dwCounts, int remainded_downloading,
            int paused_downloading) {

        LocalMapInfo mapInfo = DownloadTaskManager.getInstance()
                .getMapInfo(cityId);
        if (mapInfo != null) {
            if (remainded_downloading > 0) {
                String notifTitle = String.format("[离线地图包]正在下载%s（未下载%d个）", mapInfo.element.cityName,
                        remainded_downloading);
                OfflineNotifier.getInstance(getActivityContext(false)).notifyProgress(notifTitle, dwCounts);
            } else {
                if (paused_downloading > 0) {
                    clearNotification();
                } else {
                    String notifTitle = String.format("[离线地图包]已完成所有下载");
                    OfflineNotifier.getInstance(getActivityContext(false)).notifyFinished(notifTitle);
                }
            }
        }
        return remainded_downloading;
    }

    static public double getDownloadedSize() {
        double downloadedSize = 0.0;
        ArrayList<LocalMapInfo> allMapInfo = DownloadTaskManager.getInstance()
                .getAllMapInfo();
        if (allMapInfo != null) {
            for (LocalMapInfo mapInfo : allMapInfo) {
                // Each map adds its size scaled by its ratio, in floating point. For example, size
                // 2,000,000 at ratio 45 adds 900,000.
                downloadedSize += mapInfo.element.size * (mapInfo.element.ratio / 100.0);
            }
            return downloadedSize;
        } else {
            return downloadedSize;
        }
    }

    /**
     * Sets the manager's state to 0 and then refreshes it, returning the refresh result. It
     * returns true if there is no manager instance.
     */
    static public boolean resetModel() {
        boolean ret = true;
        DownloadTaskManager model = DownloadTaskManager.getInstance();
        if (model != null) {
            model.setState(0);
            ret = model.refresh();
        }
        return ret;
    }

    public static void showImportResult(int totalNum, int successNum) {
        
        if (!StorageUtils.isStorageUsable()) {
            return;
        }

        // Any shortfall of successful imports against the total sends a failure statistic.
        if (totalNum - successNum > 0) {
            StatisticsManager.getInstance().sendStatAction("offlinemap_import_failnumber");
        }

        // With no successful imports, the method starts an asynchronous import if data packages
        // are present. If totalNum is also 0 or less, it stops here with no dialog and no
        // notification.
        if (successNum <= 0) {

            OfflineMapImporter dataUtil = new OfflineMapImporter(getActivityContext(false));
            if (dataUtil.hasDataPackages()) {
                dataUtil.importDataAsync();
            }

            if(totalNum <= 0) {
                return;
            }
        }

        OnClickListener okButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                TaskManagers.get().startPage(getActivityContext(false),
                        LMMainPage.class.getName());

                OfflineNotifier.getInstance(getActivityContext(false)).cancelImportNotification();
            }
        };

        // The dialog appears only for a nonzero success count. The result notification below is
        // still posted with the success, total and failure counts.
        if (successNum != 0) {
            Activity activity = (Activity) getActivityContext(true);
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle("离线地图包导入提醒")
                        .setMessage("恭喜！您已成功导入" + successNum + "个城市的离线地图包。")
                        .setPositiveButton("立即查看", okButtonListener)
                        .setNegativeButton("以后再说", null).create().show();
            }
        }

        OfflineNotifier.getInstance(getActivityContext(false)).notifyImportResult(successNum, totalNum, totalNum - successNum);
    }

    static public void clearNotification(){
        OfflineNotifier.getInstance(getActivityContext(false)).clear();
    }
    
    /**
     * 设置状态文本
     */
    public static void setStatusText(TextView textStatusText, LocalMapInfo mapInfo) {

        // A null view or a null map info leaves the view untouched.
        if (textStatusText == null) {
            return;
        } else if (null == mapInfo) {
            return;
        }

        String ret = "";
        if (mapInfo.element.ratio == 100) {
            mapInfo.element.status = 4;
        }

        switch (mapInfo.element.status) {
            case 2: {
                // For statuses 1 to 3 a negative ratio leaves the text empty. For example, status
                // 1 with ratio 37 shows "正在下载37%" in blue; the %% produces a literal percent sign.
                if (mapInfo.element.ratio >= 0) {
                    ret = String.format("等待下载%d%%", mapInfo.element.ratio);
                }
                textStatusText.setText(ret);
                textStatusText.setTextColor(COLOR_BLUE);
                break;
            }
            case 1: {
                if (mapInfo.element.ratio >= 0) {
                    ret = String.format("正在下载%d%%", mapInfo.element.ratio);
                }
                textStatusText.setTextColor(COLOR_BLUE);
                textStatusText.setText(ret);
                break;
            }
            case 3: {
                if (mapInfo.element.ratio >= 0) {
                    ret = String.format("已暂停%d%%", mapInfo.element.ratio);
                }
                textStatusText.setText(ret);
                textStatusText.setTextColor(COLOR_RED);
                break;
            }
            case 4: {
                if (mapInfo.element.hasUpdate) {
                    // The update label shows element.size formatted by formatSize, such as
                    // "(有更新包-1.5M)" for 1572864.
                    ret = String.format("(有更新包-%s)", formatSize(mapInfo.element.size));
                    textStatusText.setTextColor(COLOR_BLUE);
                } else {
                    ret = "已下载";
                    textStatusText.setTextColor(COLOR_GRAY);
                }
                textStatusText.setText(ret);
                break;
            }
            case 5:
            case 9: {
                ret = "数据异常";
                textStatusText.setText(ret);
                textStatusText.setTextColor(COLOR_GRAY);
                break;
            }
            case 6: {
                ret = "网络异常，已暂停";
                textStatusText.setText(ret);
                textStatusText.setTextColor(COLOR_RED);
                break;
            }
            case 7: {
                ret = "卡异常，已暂停";
                textStatusText.setText(ret);
                textStatusText.setTextColor(COLOR_RED);
                break;
            }
            case 8: {
                ret = "非Wi-Fi，已暂停";
                textStatusText.setText(ret);
                textStatusText.setTextColor(COLOR_RED);
                break;
            }
            // Status 0 and unknown statuses leave the view's existing text and color in place.
            default:
                break;
        }
    }
    
    /**
     * 设置状态提示文本
     */
    public static void setStatusHint(TextView textStatusText, LocalMapInfo mapInfo) {

        if (textStatusText == null) {
            return;
        } else if (null == mapInfo) {
            return;
        }

        if (mapInfo.element.ratio == 100) {
            mapInfo.element.status = 4;
        }

        // Statuses 6, 7 and 8 share status 3's red "(已暂停)" hint. Statuses 5, 9 and 0 fall to the
        // default case and leave the view unchanged.
        switch (mapInfo.element.status) {
            case 1: {
                textStatusText.setText("(正在下载)");
                textStatusText.setTextColor(COLOR_BLUE);
                break;
            }
            case 2: {
                textStatusText.setText("(等待下载)");
                textStatusText.setTextColor(COLOR_BLUE);
                break;
            }
            case 3: {
                textStatusText.setText("(已暂停)");
                textStatusText.setTextColor(COLOR_RED);
                break;
            }
            case 8:
            case 7:
            case 6: {
                textStatusText.setText("(已暂停)");
                textStatusText.setTextColor(COLOR_RED);
                break;
            }
            case 4: {
                textStatusText.setText("(已下载)");
                textStatusText.setTextColor(COLOR_GRAY);
                break;
            }
            default:
                break;
        }
    }
    
    static public String getConfigValue(){
        
        return AppPrefs.getInstance().getConfigValue();
    }
    
    /**
     * 返回剩余存储空间
     * @return 剩余空间（byte）
     */
    static public long getFreeSpace() {

        long freeSpace = 0;
        try {
            StatFs sfs = StorageUtil.getStatFs();
            long blockSize = sfs.getBlockSize();
            long availableBlocks = sfs.getAvailableBlocks();
            // Usable bytes are available blocks times block size: 1000 blocks of 4096 give 4096000.
            // An IllegalArgumentException from StatFs reports 0.
            freeSpace = availableBlocks * blockSize;
        } catch (IllegalArgumentException e) {
            freeSpace = 0;
        }
        return freeSpace;
    }
    
    /**
     * ARGB colors with full alpha, passed directly to setTextColor.
     */
    private final static int COLOR_RED = 0xfff10000;    //红色
    private final static int COLOR_BLUE = 0xff0093ee;   //蓝色
    private final static int COLOR_GRAY = 0xff3b3b3b;   //灰色
}

/*
 * Posts the offline-map status-bar notices through one application-wide instance. Paused, finished
 * and progress notices share one id, so each replaces the last. The import result uses a second id
 * and stays alongside them. On API 26 and later the constructor creates the low-importance channel
 * that builder then posts to.
 */
package com.baidu.baidumaps.base.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.baidu.BaiduMap.fute.R;

/**
 * Status-bar notices of the offline-map downloads (one slot) and of a package import (another).
 */
public class OfflineNotifier {
    /**
     * Shared by the paused, finished and progress notices; clear and reset remove it.
     */
    private static final int DOWNLOAD_ID = 21;
    private static final int IMPORT_ID = 22;
    private static final String CHANNEL = "offline_map";
    private static OfflineNotifier instance;

    private final Context context;
    private final NotificationManager manager;

    public static synchronized OfflineNotifier getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance holds no reference to the
            // calling activity.
            instance = new OfflineNotifier(context.getApplicationContext());
        }
        return instance;
    }

    private OfflineNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "离线地图",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    private Notification.Builder builder(String title) {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        return b.setSmallIcon(R.drawable.app_icon).setContentTitle(title).setAutoCancel(true);
    }

    public void notifyPaused(String title) {
        manager.notify(DOWNLOAD_ID, builder(title).build());
    }

    public void notifyFinished(String title) {
        manager.notify(DOWNLOAD_ID, builder(title).build());
    }

    public void notifyProgress(String title, int progress) {
        // Max is 100, so progress is read as a percent: 40 draws the bar at 40% with the text
        // "40%". Ongoing keeps it from being swiped away until a later download notice replaces
        // it.
        manager.notify(DOWNLOAD_ID, builder(title).setProgress(100, progress, false)
                .setContentText(progress + "%").setOngoing(true).build());
    }

    public void notifyImportResult(int successNum, int totalNum, int failedNum) {
        // The counts are formatted total first: success 4, total 5, failed 1 fill the text as 5,
        // 4, 1 in that order.
        manager.notify(IMPORT_ID, builder("[离线地图包]导入完成")
                .setContentText(String.format("共%d个，成功%d个，失败%d个", totalNum, successNum, failedNum))
                .build());
    }

    public void cancelImportNotification() {
        manager.cancel(IMPORT_ID);
    }

    public void clear() {
        manager.cancel(DOWNLOAD_ID);
    }

    public void reset() {
        manager.cancel(DOWNLOAD_ID);
        manager.cancel(IMPORT_ID);
    }
}

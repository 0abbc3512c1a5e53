/*
 * Checks for newer place and subway modules, downloads each one the server offers, and installs
 * the downloaded zips on a background thread once all downloads have succeeded. requestUpdate
 * starts the check, onUpdateResult starts and counts the downloads, onDownloadResult counts them
 * down, and run installs. readyModules, pendingDownloads and downloadFailed carry one round's
 * state between these calls.
 */
package com.baidu.baidumaps.common.template;

import android.text.TextUtils;

import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.platform.comapi.filesync.OfflineAssetManager;
import com.baidu.platform.comapi.filesync.OnlineUpdater;
import com.baidu.platform.comapi.filesync.OnlineUpdater.ModuleInfo;
import com.baidu.platform.comapi.filesync.OnlineUpdater.UpdateCallback;
import com.baidu.platform.comapi.filesync.PlaceUpdaterItem;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class PlaceSubwayUpdater implements UpdateCallback, Runnable {
    private static final class PlaceSubwayUpdaterHolder {
        public static final PlaceSubwayUpdater INSTANCE = new PlaceSubwayUpdater();
    }

    static final String TAG = PlaceSubwayUpdater.class.getSimpleName();

    private ArrayList<String> readyModules;

    private OnlineUpdater updateEngine;

    /**
     * This counter is only ever incremented, so only the first requestUpdate call on the singleton
     * sends a check.
     */
    private int requestCount = 0;

    private int pendingDownloads = 0;

    private boolean downloadFailed = false;

    private PlaceSubwayUpdater() {
        readyModules = null;
    }

    public static PlaceSubwayUpdater getInstance() {
        return PlaceSubwayUpdaterHolder.INSTANCE;
    }

    @Deprecated
    public void release() {
        OnlineUpdater.releaseInstance();
    }

    public void requestUpdate() {
        if (requestCount == 0) {
            requestCount++;
            // The callback is registered once, with the first engine obtained.
            if (updateEngine == null) {
                updateEngine = OnlineUpdater.getInstance();
                updateEngine.registerCallback(this);
            }
            String placeVersion = OfflineAssetManager.INSTANCE.getLatestVersion("place");
            String subwayVersion = OfflineAssetManager.INSTANCE.getLatestVersion("subway");
            ModuleInfo placeModule = new ModuleInfo("place",
                    placeVersion);
            ModuleInfo subwayModule = new ModuleInfo("subway",
                    subwayVersion);
            updateEngine.checkUpdateModules(placeModule, subwayModule);
        }
    }

    @Override
    public void onUpdateResult(Object obj) {
        // The engine must deliver a PlaceUpdaterItem array here, or the cast throws.
        PlaceUpdaterItem[] moduleInfo = (PlaceUpdaterItem[]) obj;
        if (moduleInfo.length > 0) {
            readyModules = new ArrayList<String>();
            pendingDownloads = 0;
            downloadFailed = false;
            for (PlaceUpdaterItem item : moduleInfo) {
                // An item qualifies only if it names place or subway, has result 1 and carries a
                // non-empty download URL.
                if (("place".equalsIgnoreCase(item.moduleName)
                        || "subway".equalsIgnoreCase(item.moduleName))
                        && item.result == 1
                        && item.detail != null
                        && !TextUtils.isEmpty(item.detail.upUrl)) {
                    readyModules.add(item.moduleName);
                    try {
                        updateEngine.downloadFile(StorageUtils.getCachePath(),
                                item.detail.upUrl, item.moduleName);
                        pendingDownloads++;
                    } catch (Exception e) {
                        // A module whose download could not be started is dropped so run does not
                        // try to install it, and it is never counted as pending.
                        readyModules.remove(item.moduleName);
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadResult(Object obj) {
        boolean result = (Boolean) obj;
        if (!result) {
            downloadFailed = true;
        }
        // Every result counts down, but only the last one of a clean round starts the install.
        // With two downloads, true then true goes 2 to 1 to 0 and starts run; false then true also
        // reaches 0, but the failure flag blocks it. The pendingDownloads > 0 guard ignores
        // results that arrive after the count is already zero.
        if (pendingDownloads > 0 && --pendingDownloads == 0 && !downloadFailed) {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        if (readyModules != null && readyModules.size() > 0) {
            for (String info : readyModules) {
                // install the downloaded module
                File file = new File(StorageUtils.getCachePath(), info
                        + ".zip");
                // Each module is read from the cache path as its name plus .zip.
                OfflineAssetManager.INSTANCE.installModule(file, info);
            }
        }
    }
}

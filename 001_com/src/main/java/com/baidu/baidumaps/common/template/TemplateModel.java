/*
 * Brings one template module up to date. It makes sure a copy exists outside the APK, asks the
 * online updater for a newer version, downloads and installs it when one exists, and then checks
 * the installed copy, switching the module back to the packaged assets if that copy is not valid.
 * File work runs on a background thread at lowest priority; the version check and the final
 * listener call run on the main thread through mainHandler. Each path that does not wait on an
 * updater callback ends in fallbackToAssets, which reports completion to the listener given to
 * setUpdateListener.
 */
package com.baidu.baidumaps.common.template;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;
import com.baidu.platform.comapi.filesync.OnlineUpdater;
import com.baidu.platform.comapi.filesync.OnlineUpdater.ModuleInfo;
import com.baidu.platform.comapi.filesync.OnlineUpdater.UpdateCallback;
import com.baidu.platform.comapi.filesync.PathType;
import com.baidu.platform.comapi.filesync.PlaceUpdaterItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.zip.ZipFile;

import org.json.JSONException;

class TemplateModel implements UpdateCallback {

    private static final boolean LOG_ENABLED = false;
    private static final boolean TRACE_ENABLED = false;

    /**
     * Guards load so the update pass starts at most once per instance.
     */
    private boolean started;
    private ModuleType moduleType;
    private ModuleManager pathManager = ModuleManager.getInstance();
    private OnlineUpdater updateEngine = OnlineUpdater.getInstance();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TemplateUpdateListener updateListener;

    private static final String TAG = "TemplateModel";

    public TemplateModel(ModuleType modName) {
        this.moduleType = modName;
    }

    public void setUpdateListener(TemplateUpdateListener listener) {
        this.updateListener = listener;
    }

    public void load() {
        if (!started) {
            started = true;
            updateEngine.registerCallback(this);

            // copy from assets to cache with lowest priority
            PathType pathType = pathManager.getPathType(moduleType);
            // An unreadable version leaves this empty, which forces a fresh copy from the APK
            // below.
            String version = "";
            try {
                version = pathManager.readVersion(moduleType);
            } catch (IOException e) {
                // invalid version
            }
            // When no version is known or the module is still served from assets, the packaged
            // copy is first placed in the PATHA directory; otherwise the existing copy is
            // version-checked directly.
            if (TextUtils.isEmpty(version) || pathType == PathType.ASSETS) {
                copyAssetsInBackground();
            } else {
                dispatchVersionCheck();
            }
        }
    }

    private void copyAssetsInBackground() {
        // On the main thread this spawns a worker; from a worker it runs inline, so the copy stays
        // off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    copyAssetsToCache();
                }
            }.start();
        } else {
            copyAssetsToCache();
        }
    }

    private void copyAssetsToCache() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            File baseDir = pathManager.getBaseDir(PathType.PATHA); // external cache dir
            // The old cached copy is removed before copying, and the path type switches to PATHA
            // only after the copy succeeds. A failed copy skips the version check and goes
            // straight to validation.
            pathManager.deleteCachedModule(moduleType, baseDir);
            pathManager.copyModuleFromApk(moduleType, baseDir);
            pathManager.setPathType(moduleType, PathType.PATHA);
            dispatchVersionCheck();
        } catch (IOException e) {
            // skip checking version
            fallbackToAssetsInBackground();
        }
    }

    private void dispatchVersionCheck() {
        // The version check always runs on the main thread, and is posted there when called from a
        // worker.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            checkLocalVersion();
        } else {
            mainHandler.post(new Runnable() {
                public void run() {
                    checkLocalVersion();
                }
            });
        }
    }

    private void checkLocalVersion() {
        try {
            String version = pathManager.readVersion(moduleType);
            ModuleInfo moduleInfo = new ModuleInfo(moduleType, version);
            // A true result means the updater will answer through onUpdateResult, so this pass
            // stops here. A false result or a read error ends the pass through validation.
            if (updateEngine.checkUpdateModules(moduleInfo)) {
                return;
            }
        } catch (IOException e) {
            // skip checking version
        }
        fallbackToAssetsInBackground();
    }

    private void fallbackToAssetsInBackground() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                public void run() {
                    fallbackToAssets();
                }
            }.start();
        } else {
            fallbackToAssets();
        }
    }

    private void fallbackToAssets() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            // A module that fails verification, is missing or has unparsable JSON is served from
            // assets again; any other IOException leaves the path type as it was.
            boolean valid = pathManager.verifyModule(moduleType);
            if (!valid) {
                pathManager.setPathType(moduleType, PathType.ASSETS);
            }
        } catch (FileNotFoundException e) {
            pathManager.setPathType(moduleType, PathType.ASSETS);
        } catch (IOException e) {
        } catch (JSONException e) {
            pathManager.setPathType(moduleType, PathType.ASSETS);
        } finally {
            // This runs whatever happened above. The callback is unregistered only while a
            // listener is set, and the listener is told on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // notify the listener
                    if (updateListener != null) {
                        updateEngine.unregisterCallback(TemplateModel.this);
                        updateListener.onTemplateUpdated(TemplateModel.this, moduleType);
                    }
                }
            });
        }
    }

    @Override
    public void onUpdateResult(Object obj) {
        if (obj instanceof PlaceUpdaterItem[]) {
            PlaceUpdaterItem[] moduleInfo = (PlaceUpdaterItem[]) obj;
            // Only the first item is examined, since this model checks a single module.
            if (moduleInfo.length != 0 && moduleInfo[0] != null) {
                String url = moduleInfo[0].detail != null ? moduleInfo[0].detail.upUrl : null;
                if (moduleInfo[0].result == 1
                        && moduleInfo[0].detail != null && !TextUtils.isEmpty(url)
                        && !TextUtils.isEmpty(moduleInfo[0].moduleName)) {
                    try {
                        String version = pathManager.readVersion(moduleType);
                        String versionNew = moduleInfo[0].detail.newVersion;
                        // The module is downloaded only when the local copy is older. An equal or
                        // newer local version, a failed read or any missing field ends in
                        // validation instead.
                        int ret = pathManager.compareVersions(version, versionNew);
                        if (ret < 0) { // old < new
                            updateEngine.downloadFile(StorageUtils.getCachePath(), url,
                                    moduleInfo[0].moduleName);
                            return;
                        }
                    } catch (IOException ignore) {}
                }
            }
        }
        fallbackToAssetsInBackground();
    }

    private String decodeUrl(String url) {
        String result = url;
        try {
            result = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {}
        return result;
    }

    @Override
    public void onDownloadResult(Object obj) {
        // obj must be a Boolean. Success installs the archive; failure goes straight to
        // validation.
        boolean result = (Boolean) obj;
        if (result) {
            unzipInBackground();
        } else {
            fallbackToAssetsInBackground();
        }
    }

    private void unzipInBackground() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                public void run() {
                    unzipModule();
                }
            }.start();
        } else {
            unzipModule();
        }
    }

    private void unzipModule() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

            File moduleFile = new File(StorageUtils.getCachePath(),
                    moduleType.getName() + ".zip");
            if (moduleFile.isFile()) {
                try (ZipFile zipFile = new ZipFile(moduleFile)) {
                    pathManager.installModule(moduleType, zipFile);
                }
            }
        } catch (IOException e) {
            // This return does not skip the finally block, so validation and the listener call
            // follow success, a missing file and an I/O error alike.
            return;
        } finally {
            fallbackToAssetsInBackground();
        }
    }
}

/*
 * Checks in the background whether downloaded offline map packages are older than the version a
 * remote JSON config announces, and if so asks the user to update. checkUpdate gates on network,
 * writable storage, a live Context and an hourly throttle, then starts CheckUpdateTask. Its
 * doInBackground runs fetchNewConfig, which scans local .dat files for versions, pushes them into
 * GridMapRegistry, downloads the config at most once a day into app storage, parses it, applies it
 * to the registry and compares versions. onPostExecute then shows a dialog at most once a week.
 * The parsed config stays in offlineConfig for the public size and version getters, and two
 * timestamps persist in SharedPreferences.
 */
package com.baidu.navi.download.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.local.LMMainPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.navi.AppPaths;
import com.baidu.navi.download.task.GridMapRegistry;
import com.baidu.navi.download.task.OfflinePackageInfo;
import com.baidu.navi.download.task.OfflineUpdateConfig;
import com.baidu.navi.download.util.MapPackageVersionReader;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.widget.NavAlertDialogBuilder;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NetworkUtil;
import com.baidu.navi.util.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线地图更新器类.
 */
public final class OfflineResourceUpdater {

    private static final String TAG = "OfflineResourceUpdater";

    /** Key : 上一次提示用户更新的时间，数据类型 Long. */
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";

    /** Key : 上一次取回配置文件的时间，数据类型 Long. 注意不是每次触发都会取的*/
    private static final String KEY_LAST_FETCH_TIME = "last_fetch_time";

    /** 一周的毫秒数，提示用户更新的最小间隔. */
    private static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;

    /** 一小时的毫秒数，检测更新的最小间隔. */
    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000;

    /** 一天的毫秒数，从网络取回配置文件的最小间隔. */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /** 辅助存放上次更新时间的SharedPreferences */
    private static final String PREFS_NAME = "offline_update";

    /**
     * Held weakly so the singleton does not keep the first caller's Context alive; getContext
     * tears the singleton down once the reference is cleared.
     */
    private WeakReference<Context> contextRef;

    /** 静态单例实例. */
    private volatile static OfflineResourceUpdater instance = null;

    /** 离线地图的配置文件. */
    private volatile OfflineUpdateConfig offlineConfig;

    /** 异步任务实例 */
    private CheckUpdateTask checkTask = null;

    /**
     * Indexed by the same positions GridMapRegistry.indexOfCityId returns, so getCityPackageSize
     * can turn a city id into a package name; reset sets it to null.
     */
    private String[] packageNames = GridMapRegistry.CITY_PINYIN;

    /**
     * In-memory time of the last started check, -1 before any. It is not persisted, so a new
     * instance may check again right away.
     */
    private long lastCheckTime = -1;

    private OfflineResourceUpdater(Context ctx) {
        contextRef = new WeakReference<Context>(ctx);
    }

    /**
     * 创建实例.
     */
    public static OfflineResourceUpdater getInstance(Context ctx) {
        // Double-checked locking on the volatile field. Once an instance exists, the Context
        // passed on later calls is ignored, so the first caller's Context is the one kept.
        if (null == instance) {
            synchronized (OfflineResourceUpdater.class) {
                if (null == instance) {
                    instance = new OfflineResourceUpdater(ctx);
                }
            }
        }

        return instance;
    }

    /**
     * 销毁实例.
     */
    public static void destroy() {
        // Cancels any running check and clears the cached config before dropping the instance, so
        // the next getInstance builds a fresh one with a new Context.
        if (null != instance) {
            synchronized (OfflineResourceUpdater.class) {
                if (null != instance) {
                    instance.reset();
                }
                instance = null;
            }
        }
    }

    /**
     * 在网络和sdcard都可用情况下，后台检测离线包更新，如果更新则提示用户
     */
    public void checkUpdate(Context act) {
        Logger.debug(TAG, "start check nav source update");
        // Each guard returns without touching lastCheckTime, so a failed guard does not use up the
        // hourly slot.
        if (!NetworkUtil.isNetworkConnected(act)) {
            Logger.debug(TAG, "network offline, quit");
            return;
        }

        if (!SystemUtils.isStorageWritable()) {
            Logger.debug(TAG, "network offline, quit");
            return;
        }

        // Preferences and the config path are read from this stored Context, not from act; if it
        // has been collected, getContext also destroys the singleton.
        Context ctx = getContext();
        if (null == ctx) {
            return;
        }

        // 每小时最多检测一次
        long now = System.currentTimeMillis();
        // Example: a check started at 10:00 blocks calls until 11:00; with lastCheckTime at -1 the
        // first call passes this test.
        if (now - lastCheckTime < ONE_HOUR_MILLIS) {
            return;
        }
        
        // Only one task runs at a time; a call made while a task is pending or running is dropped
        // without updating lastCheckTime.
        if (null == checkTask
                || checkTask.getStatus() == AsyncTask.Status.FINISHED
                || checkTask.isCancelled()) {

            checkTask = new CheckUpdateTask(this, act);
            checkTask.execute();
            lastCheckTime = now;
        }
    }

    /**
     * Returns -1 when no prompt was ever recorded, so the weekly check passes. Long.MAX_VALUE when
     * the Context is gone makes now - last negative, so no dialog is shown.
     */
    private long getLastUpdateTime() {
        Context c = getContext();
        if (null == c) {
            return Long.MAX_VALUE;
        }

        SharedPreferences pref
                = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        long last = pref.getLong(KEY_LAST_UPDATE_TIME, -1);
        return last;
    }

    /**
     * Returns -1 when nothing was ever fetched, so the first call downloads; Long.MAX_VALUE with
     * no Context makes the one-day test in fetchNewConfig fail.
     */
    private long getLastFetchTime() {
        Context c = getContext();
        if (null == c) {
            return Long.MAX_VALUE;
        }

        SharedPreferences pref
                = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        long last = pref.getLong(KEY_LAST_FETCH_TIME, -1);
        return last;
    }

    /**
     * Picks one of two URL strings from resources by the navDebugOffResUpdate boolean; a null
     * Context gives null, which makes downloadFile return false.
     */
    public static String getConfigUrl(Context ctx) {
        if (null == ctx) {
            return null;
        }

        boolean isUseTestUrl = ctx.getResources().getBoolean(
                R.bool.navDebugOffResUpdate);
        if (isUseTestUrl) {
            return ctx.getResources().getString(R.string.navOffResTestUrl);
        }

        return ctx.getResources().getString(R.string.navOffResUrl);

    }

    /**
     * commit writes synchronously; this is called on the UI thread from showUpdateDialog.
     */
    private void saveLastUpdateTime(long time) {
        Context c = getContext();
        if (c == null) {
            return;
        }

        SharedPreferences pref
                = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        pref.edit().putLong(KEY_LAST_UPDATE_TIME, time).commit();
    }

    private void saveLastFetchTime(long time) {
        Context c = getContext();
        if (c == null) {
            return;
        }

        SharedPreferences pref
                = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        pref.edit().putLong(KEY_LAST_FETCH_TIME, time).commit();
    }

    /**
     * 取回最新的地图离线包更新信息，判断是否有更新.
     * 
     * @return true -- 有更新
     */
    private boolean fetchNewConfig() {
        // Runs on the AsyncTask worker thread. Local versions go into the registry before the
        // remote config is applied, and the cached config file is parsed even on days when no
        // download happens.
        Context ctx = getContext();
        if (null == ctx) {
            return false;
        }

        // 取回本地离线地图数据
        HashMap<String, Integer> localVer = scanLocalVersions();
        // Having no local packages is only logged; the config is still fetched and applied, but
        // hasUpdateAvailable then returns false.
        if (null == localVer || localVer.size() == 0) {
            Logger.debug(TAG, "No local nav resource.");
        }

        // 拿到本地资源之后，首先同步本地的版本信息到系统
        syncLocalVersions(localVer);

        String localPath = getConfigFilePath(ctx);
        Logger.debug(TAG, "fetchNewConfigFile, localPath=" + localPath);
        File cfg = new File(localPath);

        // 获取远程配置文件，每天最多发送一次请求
        long now = System.currentTimeMillis();
        long lastFetchTime = getLastFetchTime();
        // Example: a last fetch of -1 (never) or more than 24 h ago triggers a download; otherwise
        // the file saved by an earlier fetch is reused. The fetch time is saved only after a
        // successful download, so a failure is retried on the next hourly check.
        if (now - lastFetchTime > ONE_DAY_MILLIS) {
            if (!downloadFile(getConfigUrl(ctx), cfg.getAbsolutePath())) {
                return false;
            }
            // 存储上次从网络获取到配置文件的时间
            saveLastFetchTime(now);
        }

        // 解析配置文件
        offlineConfig = parseConfigFile(cfg);
        // A missing file, bad JSON or a missing key gives null, and the method returns false
        // without touching the registry.
        if (offlineConfig != null && null != offlineConfig.packages) {
            GridMapRegistry.applyResourcePack(offlineConfig);
            return hasUpdateAvailable(offlineConfig, localVer);
        }

        return false;
    }

    /**
     * Compares each local package known to GridMapRegistry against the single remote versionCode
     * and skips unknown names. Example: local versions 7 and 5 with remote 6 give true as soon as
     * the 5 is reached, whatever the map order.
     */
    private boolean hasUpdateAvailable(
            OfflineUpdateConfig res, HashMap<String, Integer> localVer) {
        
        if (null == localVer || 0 == localVer.size()) {
            return false;
        }

        Iterator<Map.Entry<String, Integer>> iter = localVer.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> item = iter.next();
            String py = item.getKey();
            Integer version = item.getValue();

            int index = GridMapRegistry.indexOfPinyin(py);
            Logger.debug(TAG, py + "=" + version + " ----- index=" + index);

            if (index < 0) {
                continue;
            }

            if (version < res.versionCode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes each scanned version into GridMapRegistry by registry index, skipping file names the
     * registry does not know.
     */
    private void syncLocalVersions(HashMap<String, Integer> localVer) {
        if (null == localVer || 0 == localVer.size()) {
            return;
        }

        Iterator<Map.Entry<String, Integer>> iter = localVer.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> item = iter.next();
            String py = item.getKey();
            Integer version = item.getValue();

            int index = GridMapRegistry.indexOfPinyin(py);
            Logger.debug(TAG, py + "=" + version + " ----- index=" + index);

            if (index < 0) {
                continue;
            }
            GridMapRegistry.setCityVersion(index, version);

        }
    }

    /* 计算所有已下载的地图离线包的版本 */
    private HashMap<String, Integer> scanLocalVersions() {
        // Returns null when the directory is missing or cannot be listed, and an empty map when it
        // holds no .dat or .dat.temp files; callers treat both as no local data.
        HashMap<String, Integer> packVerInfo = null;
        File mapDir = new File(AppPaths.PATH_OFFLINE);
        if (!mapDir.exists()) {
            Logger.debug(TAG, "grid map dir not exsits! return.");
            return packVerInfo;
        }

        // 离线包的定义，路径在 PATH_OFFLINE 下，后缀为 .dat，下载过程中的后缀是 dat.temp.
        File[] dats = mapDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return false;
                }

                String name = pathname.getName();
                // Partly downloaded .dat.temp files are counted too, so an unfinished download
                // still reports its version.
                if (name.endsWith(".dat") || name.endsWith(".dat.temp")) {
                    return true;
                }

                return false;
            }
        });

        if (null == dats) {
            Logger.debug(TAG, "not stored grid map. return.");
            return packVerInfo;
        }

        packVerInfo = new HashMap<String, Integer>();
        for (File res : dats) {
            // Files whose version reads as -1 are logged and left out of the map.
            int version = MapPackageVersionReader.readVersion(res.getAbsolutePath());
            if (-1 != version) {
                Logger.debug(TAG, "version is " + version + " ===> " + res);
                String filename = res.getName();
                int end;
                // 去掉所有后缀，以点开头的文件名保留开头的点
                while (true) {
                    end = filename.lastIndexOf('.');
                    // end <= 0 stops at a leading dot: "x.dat.temp" becomes "x.dat" and then "x",
                    // while ".x.dat" stops at ".x".
                    if (-1 == end || end <= 0) {
                        break;
                    }
                    
                    filename = filename.substring(0, end);
                }
                Logger.debug(TAG, "packageName=" + filename);
                // A .dat file and its .dat.temp share one key, so whichever listFiles returns last
                // wins.
                packVerInfo.put(filename, version);
            } else {
                Logger.debug(TAG, "version of file is invalid" + res);
            }
        }

        return packVerInfo;
    }

    /**
     * A cleared reference also destroys the singleton, so callers must handle null and should not
     * go on using this instance.
     */
    private Context getContext() {
        Context ctx = contextRef.get();
        if (null == ctx) {
            destroy();
        }
        return ctx;
    }

    /**
     * 将城市的版本号设置为远程最新版本号.
     */
    public void saveCurrentCityVersion(int cityId) {
        // Does nothing until a config has been parsed; after that the remote versionCode is
        // recorded as the city's version.
        if (null != offlineConfig) {
            saveCityVersion(cityId, offlineConfig.versionCode);
        }
    }

    /**
     * Keyed by city id, unlike syncLocalVersions, which writes by registry index.
     */
    private void writeCityVersion(int id, int version) {
        GridMapRegistry.setCityVersionById(id, version);
    }

    public void onCityChanged(int cityID) {
        if (null == offlineConfig) {
            return;
        }
    }

    /** 设置某城市的离线包版本号 */
    public void saveCityVersion(int cityId, int version) {
        // Guarded on offlineConfig, so no version can be set before the first successful parse.
        if (null != offlineConfig) {
            writeCityVersion(cityId, version);
        }
    }

    /**
     * Returns -1 if the city id is unknown, no config is loaded, or no package in it has the
     * matching name; the match is exact against the trimmed JSON name.
     */
    public long getCityPackageSize(int cityId) {
        int index = GridMapRegistry.indexOfCityId(cityId);
        if (-1 == index) {
            return -1;
        }

        long size = -1;
        if (null != offlineConfig && null != offlineConfig.packages) {
            for (OfflinePackageInfo prb : offlineConfig.packages) {
                if (packageNames[index].equals(prb.packageName)) {
                    size = prb.packageSize;
                    break;
                }
            }
        }

        return size;
    }

    /**
     * Returns -1 before a config is parsed or after reset.
     */
    public int getRemoteVersion() {
        if (null != offlineConfig) {
            return offlineConfig.versionCode;
        }

        return -1;
    }

    /**
     * Lives in the app's private files directory; downloadFile writes it through a .tmp sibling.
     */
    public static String getConfigFilePath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath() + "/grid_map_info.dat";
    }

    /**
     * cancel(true) also requests interruption of the worker thread; checkTask itself is kept.
     */
    private void reset() {
        if (null != checkTask) {
            checkTask.cancel(true);
        }
        offlineConfig = null;
        packageNames = null;
    }

    /**
     * 下载文件到指定路径
     * 
     * @param url 文件下载url
     * @param downloadPath 文件下载路径
     * @return true:下载成功， false:下载失败
     */
    public static boolean downloadFile(String url, String downloadPath) {
        Logger.debug(TAG, "Get Offline Update Info! url=" + url + ", download path="
                + downloadPath);

        if (null == url || null == downloadPath) {
            Logger.debug(TAG, "input para is null! url=" + url
                    + ", download path=" + downloadPath);
            return false;
        }

        boolean isSuccess = false;
        InputStream in = null;
        BufferedOutputStream out = null;
        // Data goes to a .tmp file first and replaces downloadPath only after the whole body was
        // read, so a failed download leaves the previous file in place.
        String tempPath = downloadPath + ".tmp";
        File fTmp = new File(tempPath);
        if (fTmp.exists()) {
            fTmp.delete();
        }

        try {
            URL myURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myURL
                    .openConnection();
            // Only the connect phase is bounded, at 10 s.
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            out = new BufferedOutputStream(new FileOutputStream(fTmp));
            
            int len = -1;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();

            isSuccess = true;

        } catch (Exception e) {
            isSuccess = false;
            Logger.error(TAG, "get offline update package failed!", e);
            // On any exception the partial temp file is removed and false is returned.
            fTmp.delete();
        } finally {

            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(TAG, "close input stream failed!", e);
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.error(TAG, "close output stream failed!", e);
                }
            }

            // Runs after both streams are closed, so the rename sees the complete file.
            if (isSuccess == true) {
                File fDownload = new File(downloadPath);
                if (fDownload.exists()) {
                    fDownload.delete();
                }
                fTmp.renameTo(fDownload);
            }
        }

        return isSuccess;
    }

    /**
     * Returns null for a null or missing file, a read error or any parse failure; FileReader
     * decodes with the platform default charset.
     */
    public static OfflineUpdateConfig parseConfigFile(File cfg) {
        if (null != cfg && cfg.exists()) {
            Logger.debug(TAG, "parse update file:" + cfg.getAbsolutePath());
        } else {
            Logger.debug(TAG, "input file is null or not exsits!");
            return null;
        }

        StringBuilder jsonText = new StringBuilder();
        BufferedReader file = null;
        try {
            file = new BufferedReader(new FileReader(cfg));
            int ch;
            while ((ch = file.read()) != -1) {
                jsonText.append((char) ch);
            }
            // Returning inside try still runs the finally block that closes the reader.
            return parseConfigJson(jsonText.toString());

        } catch (Exception ex) {
            Logger.error(TAG, "parse failed!", ex);
        } finally {
            if (null != file) {
                try {
                    file.close();
                } catch (IOException ignore) {
                }
            }
        }

        return null;
    }

    public static OfflineUpdateConfig parseConfigPath(String path) {
        Logger.debug(TAG, "parse update file:" + path);

        return parseConfigFile(new File(path));
    }

    /**
     * Expects an object with a "version" string and a "province" array whose items carry "name",
     * "package" and "size". Any missing key or wrong type makes the whole parse return null rather
     * than a partial config.
     */
    public static OfflineUpdateConfig parseConfigJson(String json) {
        try {

            JSONObject root = new JSONObject(json);
            OfflineUpdateConfig res = new OfflineUpdateConfig();

            // 解析版本号
            res.versionName = root.getString("version").trim();
            // versionCode, not versionName, is what hasUpdateAvailable compares the local file
            // versions against.
            res.versionCode = MapPackageVersionReader.parseVersion(res.versionName);
            Logger.error(TAG, "[OfflinePackageResource]version ===> "
                    + res.versionCode);

            // 解析省级数据
            JSONArray provinces = root.getJSONArray("province");
            res.packages = new ArrayList<OfflinePackageInfo>();
            for (int i = 0; i < provinces.length(); ++i) {
                JSONObject provi = provinces.getJSONObject(i);
                OfflinePackageInfo prov = new OfflinePackageInfo();
                prov.provinceName = provi.getString("name").trim();
                prov.packageName = provi.getString("package").trim();
                prov.packageSize = provi.getLong("size");
                res.packages.add(prov);
            }

            return res;
        } catch (Exception ex) {
            Logger.error(TAG, "parse failed! content ===> " + json, ex);
            return null;
        }
    }

    /**
     * 检测更新的异步任务类.
     */
    private static class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Both references are weak, so a pending task keeps neither the updater nor the calling
         * Activity alive.
         */
        private WeakReference<OfflineResourceUpdater> updaterRef;
        private WeakReference<Context> contextRef;

        public CheckUpdateTask(OfflineResourceUpdater updater,
                Context act) {
            updaterRef = new WeakReference<OfflineResourceUpdater>(
                    updater);
            contextRef = new WeakReference<Context>(act);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            OfflineResourceUpdater updater = updaterRef.get();
            if (null != updater) {
                // True only when the config was parsed and some local package is older than the
                // remote version.
                boolean ret = updater.fetchNewConfig();
                return ret;
            }
            return false;
        }

        /**
         * Runs on the UI thread after doInBackground; a cancelled task does not reach it.
         */
        @Override
        protected void onPostExecute(Boolean needProompt) {
            showUpdateDialog(needProompt);
        }

        protected void showUpdateDialog(Boolean needProompt) {
            if (needProompt == null || !needProompt) {
                Logger.debug(TAG, "fetch config file failed, quit");
                return;
            }
            
            OfflineResourceUpdater updater = updaterRef.get();
            if (null == updater) {
                return;
            }

            Context act = contextRef.get();
            // The dialog needs an Activity; a null or non-Activity Context ends the flow here, and
            // no prompt time is saved.
            if (!(act instanceof Activity)) {
                Logger.debug(TAG,
                        "passed Context is not Activity! should never happened!"
                                + act);
                return;
            }

            long now = System.currentTimeMillis();
            long last = updater.getLastUpdateTime();
            Logger.debug(TAG, "current time = " + now + ", last notify time = " + last
                    + ", diff = " + (now - last));
            // Example: a last prompt of -1 passes, while a prompt six days ago does not, and the
            // update stays unannounced until the full week has gone by.
            if (now - last > ONE_WEEK_MILLIS) {
                Logger.debug(TAG, "show update notify");

                NaviStatistics.recordBehaviour("offlineres_version_update");

                // 满足提示更新条件，则提示用户是否需要更新
                NavAlertDialogBuilder builder = new NavAlertDialogBuilder(
                        act);
                // Cancel only records a statistic; OK records one and starts LMMainPage with three
                // download-related arguments in a Bundle.
                builder.setCancelable(true)
                        .setNegativeButton(R.string.dlg_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                        NaviStatistics
                                                .recordBehaviour("offlineres_verupdate_ignore");

                                        dialog.dismiss();

                                    }
                                })
                        .setPositiveButton(R.string.dlg_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                        NaviStatistics
                                                .recordBehaviour("offlineres_verupdate_check");

                                        Bundle args = new Bundle();
                                        args.putInt("nav_offres_download", 1);
                                        args.putInt("start_nav_download", 1);
                                        args.putBoolean("ARG_IS_NAV", true);
                                        TaskManagers.get().startPage(
                                                act,
                                                LMMainPage.class.getName(),
                                                args);

                                    }
                                }).setTitle("更新提示")
                        .setMessage("导航路口放大图有更新，是否进入下载新版？");
                // Saved before showing, so if the Activity is finishing the dialog is skipped but
                // still counts as this week's prompt.
                updater.saveLastUpdateTime(now);

                if (!((Activity) act).isFinishing()) {
                    builder.create().show();
                }
            }
        }

    }

}

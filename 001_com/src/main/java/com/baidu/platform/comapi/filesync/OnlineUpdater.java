/*
 * Wraps a native OnlineUpData handle to ask which template modules have newer versions and to
 * download their packages. The instance is a soft-referenced singleton: it is rebuilt after being
 * collected, and it gets a new handle if releaseInstance has set the handle to 0. finalize frees
 * the handle of a collected instance. The query and download methods return the native call's
 * result, and outcomes are delivered through UpdateMessageHandler to registered UpdateCallbacks.
 */
package com.baidu.platform.comapi.filesync;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.map.onlineupdata.OnlineUpData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;

/**
 * 模板离线数据包的管理类
 *
 */
public class OnlineUpdater {
    /**
     * The soft reference lets the instance be collected under memory pressure; the next
     * getInstance then builds a fresh one with a new handler and no callbacks.
     */
    private static SoftReference<OnlineUpdater> instance = null;

    /**
     * Native handle: 0 after release, while -1 is treated as a failed init by the query, download
     * and info methods.
     */
    private int handle = 0;
    private UpdateMessageHandler messageHandler;

    /**
     * 获取此类的实例
     *
     */
    public synchronized static OnlineUpdater getInstance() {
        OnlineUpdater updater = null;
        if (instance == null) {
            updater = new OnlineUpdater();
            instance = new SoftReference<OnlineUpdater>(updater);
        } else {
            updater = instance.get();
            if (updater == null) {
                updater = new OnlineUpdater();
                instance = new SoftReference<OnlineUpdater>(updater);
            } else if (updater.handle == 0) {
                updater.handle = OnlineUpData.init();
            }
        }
        return updater;
    }

    /**
     * This frees the native handle but keeps the instance. The handle is then 0 until the next
     * getInstance gives the instance a new one.
     */
    public synchronized static void releaseInstance() {
        if (instance == null) {
            return;
        }

        OnlineUpdater updater = instance.get();
        if (updater == null) {
            return;
        }
        updater.releaseHandle();
    }

    /**
     * 注册一个用来监听在线更新离线资源包进度的回调
     *
     */
    public boolean registerCallback(UpdateCallback callback) {
        // Callbacks are stored in this instance's handler, and registering a duplicate returns
        // false.
        return messageHandler.addCallback(callback);
    }

    /**
     * 注销一个用来监听在线更新离线资源包进度的回调
     *
     */
    public boolean unregisterCallback(UpdateCallback callback) {
        return messageHandler.removeCallback(callback);
    }

    /**
     * 检查某个模板资源包是否有更新
     *
     * @deprecated 此方法已过时
     * @see #checkUpdateModules(ModuleInfo...)
     */
    @Deprecated
    public boolean checkUpdate(String name, String version){
        // Sends the single pair through the same path as checkUpdateModules.
        return checkUpdateModules(new ModuleInfo(name, version));
    }

    /**
     * 检查模板资源包是否有更新
     *
     */
    public boolean checkUpdateModules(ModuleInfo... moduleInfos) {
        if (moduleInfos == null || moduleInfos.length == 0) {
            return false;
        }

        // Each module is sent as name_version, e.g. place with 1.0.2 becomes place_1.0.2; a single
        // null or incomplete entry aborts the whole query with false before anything is sent.
        int length = moduleInfos.length;
        String[] queries = new String[length];
        for (int i = 0; i < length; ++i) {
            if (moduleInfos[i] == null || moduleInfos[i].isIncomplete()) {
                return false;
            } else {
                queries[i] = moduleInfos[i].name + "_" + moduleInfos[i].version;
            }
        }

        // The network type, OS version and software version from DeviceInfo are sent together with
        // the module list.
        DeviceInfo sysOSAPIv2 = DeviceInfo.getInstance();
        Bundle bundle = new Bundle();
        bundle.putStringArray("module_ver", queries);
        bundle.putString("net", sysOSAPIv2.getNetworkType());
        bundle.putString("os", sysOSAPIv2.getOsVersion());
        bundle.putString("sv", sysOSAPIv2.getSoftVersion());

        return queryUpdateInfo(bundle);
    }

    private boolean queryUpdateInfo(Bundle bundle) {
        if (-1 == handle) {
            throw new IllegalStateException("OnlineUpData 对象初始化失败");
        }

        if (bundle == null) {
            throw new IllegalArgumentException("参数 bundle 为 null");
        }

        return OnlineUpData.getUpDataInfo(handle, bundle);
    }

    /**
     * 下载某个模板资源包
     *
     * @param filePath 存储资源包的本地目录
     * @param url 模板资源包的 URL 地址
     * @param moduleName 资源包的名字
     * @deprecated 此方法已过时
     * @see #downloadModule(java.lang.String, java.lang.String, ModuleType)
     */
    @Deprecated
    public boolean downloadFile(String filePath, String url, String moduleName) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("cacheDirPath, moduleName or url is empty");
        }

        // Ensures a trailing slash, e.g. /sdcard/cache becomes /sdcard/cache/.
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }
        try {
            // The URL is percent-decoded once before it is passed on; if UTF-8 were unsupported,
            // the original string would be kept.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        bundle.putString("fileurl", url);
        bundle.putString("modulename", moduleName);

        return startDownload(bundle);
    }

    /**
     * Passes the module's name on; a null type throws NullPointerException.
     */
    public boolean downloadModule(String filePath, String url, ModuleType type) {
        return downloadFile(filePath, url, type.getName());
    }

    private boolean startDownload(Bundle bundle) {
        if (-1 == handle) {
            throw new IllegalStateException("OnlineUpData 对象初始化失败");
        }

        if (bundle == null) {
            throw new IllegalArgumentException("参数 bundle 为 null");
        }

        return OnlineUpData.downLoadUpDataFile(handle, bundle);
    }

    /**
     * 获得目前最新的在线数据包的版本等信息
     *
     */
    public void getOnlineInfo(Bundle bundle) {
        if (-1 == handle) {
            throw new IllegalStateException("OnlineUpData 对象初始化失败");
        }

        if (bundle == null) {
            throw new IllegalArgumentException("参数 bundle 为 null");
        }

        OnlineUpData.getOnlineDataInfo(handle, bundle);
    }

    /**
     * 取消下载任务
     *
     */
    public void cancel() {
        OnlineUpData.cancel(handle);
    }

    /**
     * Each new instance gets its own native handle and its own handler, which registers itself
     * with MessageProxy.
     */
    private OnlineUpdater() {
        handle = OnlineUpData.init();
        messageHandler = new UpdateMessageHandler(this);
    }

    private void releaseHandle() {
        // The guard makes a repeated release, such as releaseInstance followed by finalize, call
        // unInit only once per handle.
        if (handle != 0) {
            OnlineUpData.unInit(handle);
            handle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
            // super.finalize still runs if unInit throws.
            try {
                releaseHandle();
            } finally {
                super.finalize();
            }
    }

    /**
     * 模板资源包更新查询与下载结果的回调
     *
     */
    public static interface UpdateCallback {
        /**
         * 查询到模板资源包的更新信息时调用此方法
         *
         * @param result 参数类型为 {@code PlaceUpdaterItem[]}
         * @see PlaceUpdaterItem
         */
        void onUpdateResult(Object result);

        /**
         * 资源包下载结束时调用此方法
         * @param done {@code true} 为下载成功
         */
        void onDownloadResult(Object done);
    }

    /**
     * 这个类用来封装所要获得模板的名字和对应的版本号
     *
     */
    public static class ModuleInfo {
        private String name;
        private String version;

        /**
         * Leaves both fields null, so isIncomplete is true and checkUpdateModules rejects the
         * object.
         */
        public ModuleInfo() {

        }

        /**
         * @deprecated 此方法已过时
         * @see #ModuleInfo(ModuleType, String)
         */
        @Deprecated
        public ModuleInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        /**
         * 构造某个模板资源包的实例，通过这个实例可以知道此模板是否更新以及下载资源包到本地
         *
         */
        public ModuleInfo(ModuleType moduleType, String version) {
            this(moduleType.getName(), version);
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
        /**
         * 判断模板资源的名字或版本号是否为 null 或者 长度为 0
         *
         */
        public boolean isIncomplete() {
            return TextUtils.isEmpty(name) || TextUtils.isEmpty(version);
        }
    }

}

/*
 * Resolves the two cache directories: each getter prefers an explicitly set output path and
 * otherwise falls back to a directory read from the context at init. Before init, with nothing
 * set, both getters return "".
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.text.TextUtils;

/**
 * 缓存路径：存储选择后由setOutputCache/setOutputSecondCache设定，未设定(或为空)时用应用自身目录
 */
public class CachePaths implements DeviceInfoCollector.Item {
    private String appCache = "";
    private String appFiles = "";
    private String sdcardPath = "";
    private String outputCache = "";
    private String outputSecondCache = "";

    /**
     * Must run before the getters for the fallback paths to be real directories.
     */
    @Override
    public void init(Context context) {
        appCache = context.getCacheDir().getAbsolutePath();
        appFiles = context.getFilesDir().getAbsolutePath();
    }

    public String getCachePath() {
        // Null or "" both count as unset, so setOutputCache("") brings back the app cache
        // directory rather than an empty path.
        return TextUtils.isEmpty(outputCache) ? appCache : outputCache;
    }

    public String getSecondCache() {
        // Falls back to the app files directory, not the cache directory.
        return TextUtils.isEmpty(outputSecondCache) ? appFiles : outputSecondCache;
    }

    public String getOutputCache() {
        // Returns the raw setting without any fallback, so it can be "" or null.
        return outputCache;
    }

    public String getOutputSecondCache() {
        return outputSecondCache;
    }

    /**
     * Takes no part in either fallback; it holds only what setSdcardPath last stored.
     */
    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public void setOutputCache(String outputCache) {
        this.outputCache = outputCache;
    }

    public void setOutputSecondCache(String outputSecondCache) {
        this.outputSecondCache = outputSecondCache;
    }
}

/*
 * Loads one component for ComponentLoadRunnable: unzipComponent extracts the component's zip into
 * the matching com directory, passing the config file name along, and getComponentInfo builds a
 * ComponentConfig from that directory's config.txt. shouldUpdate always answers false.
 */
package com.baidu.components.platform.manager.component;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Logger;

public class LoadComponentConfigTask extends ComponentLoadRunnable {
    private final String loggerTag = "LoadComponentConfigRunnable";
    private final String configFileName = ComponentConfig.configFileName;

    public LoadComponentConfigTask(String id, String filePath, String md5, boolean internally, boolean checkMd5, CountDownLatch countDownLatch, LoadCallback callback) {
        super(id, filePath, md5, internally, checkMd5, countDownLatch, callback);
    }

    @Override
    protected boolean shouldUpdate() {
        return false;
    }

    @Override
    protected ComponentConfig getComponentInfo(String id) throws JSONException {
        return new ComponentConfig().loadFromConfig(id);
    }

    /**
     * The destination comes from zipToComPath, for example .../abc/com.zip becoming .../abc/com.
     * The callback is notified with the zip path and the elapsed milliseconds are logged. The
     * method returns true in every case.
     */
    @Override
    protected boolean unzipComponent() {
        long start = System.currentTimeMillis();
        FileUtils.unzipFile(filePath, ComponentRegistry.zipToComPath(filePath), configFileName);
        callback.onUnzipped(filePath);
        long interval = System.currentTimeMillis() - start;
        Logger.logWithTag(loggerTag, "filePath:" + filePath + ",interval:" + interval + "ms");
        return true;
    }
}

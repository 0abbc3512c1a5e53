/*
 * Wraps one native cloud-control instance as a lazily created singleton. Construction registers a
 * CloudHandler for native messages and opens the native side on the device's second cache
 * directory. The returned handle gates every later native call. Listeners are passed straight to
 * the handler, which delivers the start, ready and error events.
 */
package com.baidu.platform.comapi.cloud;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.map.cloudcontrol.JNICloudControl;

public class CloudControl {

    /**
     * Native handle from init; -1 means init failed or destroy has run, and every native call
     * below is skipped in that state.
     */
    private int cloudHandle = -1;
    private CloudHandler dispatcher;

    /**
     * 单例实现，首次访问该方法时会调用init()
     */
    public static CloudControl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CloudControl() {
        dispatcher = new CloudHandler();
        init();
    }

    /**
     * The JVM loads InstanceHolder only when getInstance first reads INSTANCE, so the constructor
     * runs once, lazily, under class-initialisation locking.
     */
    private static class InstanceHolder {
        private static CloudControl INSTANCE = new CloudControl();
    }

    private boolean init() {
        dispatcher.register();
        String appCachePath = DeviceInfo.getInstance().getSecondCache();
        String strRoot;
        // Ensures the path ends with a slash, e.g. "/a/cache" becomes "/a/cache/" while
        // "/a/cache/" is passed unchanged.
        if (appCachePath.endsWith("/")) {
            strRoot = appCachePath;
        } else {
            strRoot = appCachePath + "/";
        }
        cloudHandle = JNICloudControl.init(strRoot);
        return cloudHandle != -1;
    }

    /**
     * Nothing recreates the singleton, so after destroy getCloudControlData returns null and start
     * does nothing.
     */
    public void destroy() {
        if (cloudHandle != -1) {
            JNICloudControl.unInit(cloudHandle);
            cloudHandle = -1;
            dispatcher.unregister();
        }
    }

    public void addListener(CloudListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeListener(CloudListener listener) {
        dispatcher.removeListener(listener);
    }

    public String getCloudControlData() {
        if (cloudHandle != -1) {
            return JNICloudControl.getCloudControlData(cloudHandle);
        }
        return null;
    }

    public void start() {
        if (cloudHandle != -1) {
            JNICloudControl.startup(cloudHandle);
        }
    }
}

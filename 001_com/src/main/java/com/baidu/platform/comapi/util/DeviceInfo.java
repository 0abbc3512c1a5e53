/*
 * Collects device and app details in one process-wide object and feeds them to a native common
 * memory cache. Construction chains the collectors into DeviceInfoCollector and initializes them
 * with the SDK context, and most getters delegate to those collectors. start creates the native
 * cache and network detector once and pushes the current parameters, and stop releases them. The
 * setters for GL info and net type also write into the cache. Channel, OEM and net type are plain
 * fields that keep their values until set again.
 */
package com.baidu.platform.comapi.util;

import android.os.Bundle;

import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.util.device.AppVersionInfo;
import com.baidu.platform.comapi.util.device.CachePaths;
import com.baidu.platform.comapi.util.device.CuidInfo;
import com.baidu.platform.comapi.util.device.DeviceInfoCollector;
import com.baidu.platform.comapi.util.device.HardwareInfo;
import com.baidu.platform.comapi.util.device.ImeiInfo;
import com.baidu.platform.comapi.util.device.LocationStateInfo;
import com.baidu.platform.comapi.util.device.ScreenInfo;
import com.baidu.platform.comjni.base.networkdetect.NetworkDetect;
import com.baidu.platform.comjni.map.commonmemcache.CommonMemCacheWrapper;

public class DeviceInfo {
    /**
     * create is called in start and release in stop. setGlInfo writes to it only while
     * initialized, but setNetType writes regardless.
     */
    private CommonMemCacheWrapper memCache = new CommonMemCacheWrapper();

    private NetworkDetect networkDetect = new NetworkDetect();
    private DeviceInfoCollector deviceInfo = new DeviceInfoCollector();
    private AppVersionInfo androidInfo = new AppVersionInfo();
    private ScreenInfo screenInfo = new ScreenInfo();
    private CuidInfo macInfo = new CuidInfo();
    private HardwareInfo hardwareInfo = new HardwareInfo();
    private ImeiInfo imeiInfo = new ImeiInfo();
    private LocationStateInfo netInfo = new LocationStateInfo();
    private CachePaths cacheDirs = new CachePaths();
    private String	netType = "";
    private String	channel = "";
    private String	oem = "";
    private String	glRenderer = "";
    private String	glVersion = "";
    /**
     * True between start and stop; it blocks a repeated start and gates the GL writes to the
     * cache.
     */
    private boolean initialized;

    static {
        // Runs once when the class is first used, so the native library is loaded before any
        // instance of this class is built.
        SdkBootstrap.loadNativeLibrary();
    }

    /**
     * The holder class is initialized on the first getInstance call, which builds the one
     * DeviceInfo instance.
     */
    private static class SingletonHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return DeviceInfo.SingletonHolder.INSTANCE;
    }

    private DeviceInfo() {
        // Each add returns the collector, which allows the chain; init then receives the SDK
        // context.
        deviceInfo.add(androidInfo).add(screenInfo).add(hardwareInfo).add(macInfo).add(imeiInfo).add(netInfo).add(cacheDirs);
        deviceInfo.init(SdkBootstrap.getContext());
    }

    /**
     * A second start without stop returns at once. Both native objects must exist before
     * pushInitParams, which initializes the cache with the current values.
     */
    public void start() {
        if (initialized)
            return;

        memCache.create();
        networkDetect.create();

        pushInitParams();

        initialized = true;
    }

    /**
     * Clearing the flag lets a later start create and initialize them again. stop does not check
     * whether start ran.
     */
    public void stop() {
        memCache.release();
        networkDetect.release();

        initialized = false;
    }

    public String getGlRenderer() {
        return glRenderer;
    }

    /**
     * A null argument, or two unchanged values, leaves everything as is. Before start only the
     * fields change, and pushInitParams later sends them as glr and glv. After start both go to
     * the cache right away.
     */
    public void setGlInfo(String mGLRenderer, String mGLVersion) {
        if (mGLRenderer == null || mGLVersion == null)
            return;

        if (mGLRenderer.equals(glRenderer) && mGLVersion.equals(glVersion))
            return;

        glRenderer = mGLRenderer;
        glVersion = mGLVersion;

        if (initialized) {
            memCache.setStringValue("glv", glVersion);
            memCache.setStringValue("glr", glRenderer);
        }
    }

    public String getGlVersion() {
        return glVersion;
    }

    public int	getGpsState() { return netInfo.getGpsState(); }
    public int getNetLocState() { return netInfo.getNetLocState(); }

    /**
     * Queries the live network on each call and returns the numeric string from NetworkUtils, such
     * as "1" for wifi. getNetType instead returns whatever was last passed to setNetType.
     */
    public String getNetworkType() {
        return NetworkUtils.getNetworkType(SdkBootstrap.getContext());
    }
    public	String	getImei() { return imeiInfo.getImei(); }
    public	String	getCuid() { return macInfo.getCuid(); }
    public	String	getSoftVersion() { return androidInfo.getSoftVersion(); }
    public	int	getSoftVersionCode() { return androidInfo.getSoftVersionCode(); }
    public	int getScreenWidth() {
        return screenInfo.getScreenWidth();
    }
    public	int getScreenHeight() {
        return screenInfo.getScreenHeight();
    }
    public	float getDensity() { return screenInfo.getDensity(); }
    public	int getScreenWidthDp() { return screenInfo.getScreenWidthDp(); }
    public	int getScreenHeightDp() { return screenInfo.getScreenHeightDp(); }
    public	int getDpi() { return screenInfo.getDpi(); }
    public	double getDensityDouble() { return screenInfo.getDensityDouble(); }
    public	String getMbModel() { return hardwareInfo.getMbModel(); }
    public	String getOsVersion() { return hardwareInfo.getOsVersion(); }

    /**
     * Stores the value, writes it to the cache under net and notifies the network detector,
     * whether or not start has run.
     */
    public void setNetType(String netType) {
        this.netType = netType;

        if (memCache != null)
            memCache.setStringValue("net", this.netType);

        if (networkDetect != null)
            networkDetect.onNetTypeChanged();
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String mOem) {
        oem = mOem;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String mChannel) {
        channel = mChannel;
    }

    public String getNetType() {
        return netType;
    }

    public String getCpu() {
        return "";
    }

    /**
     * Builds the same twelve keys as pushInitParams from the current values, so it reflects
     * changes made after start.
     */
    public Bundle getCommonParams() {
        Bundle bundle = new Bundle();
        bundle.putString("cpu", "");
        bundle.putString("resid", "01");
        bundle.putString("channel", channel);
        bundle.putString("glr", getGlRenderer());
        bundle.putString("glv", getGlVersion());
        bundle.putString("mb", getMbModel());
        bundle.putString("sv", getSoftVersion());
        bundle.putString("os", getOsVersion());
        bundle.putInt("dpi_x", getDpi());
        bundle.putInt("dpi_y", getDpi());
        bundle.putString("net", netType);
        bundle.putString("cuid", getCuid());
        return bundle;
    }

    /**
     * Returns null when there is no cache, or when a valid location comes with a null point. An
     * invalid location passes -1, -1 instead of coordinates.
     */
    public String getLocationString(boolean bValidLocation, Point pt) {
        String desc = null;

        if (memCache == null)
            return desc;

        if (bValidLocation) {
            if (pt != null)
                desc = memCache.getSataInfo(bValidLocation, pt.x, pt.y);
        } else {
            desc = memCache.getSataInfo(bValidLocation, -1, -1);
        }

        return desc;
    }

    public String getLocationData() {
        return memCache.getPhoneInfoUrl();
    }

    /**
     * channel is sent only here, so a setChannel after start does not reach the cache. net changes
     * do reach it later through setNetType.
     */
    private void pushInitParams() {
        Bundle bundle = new Bundle();
        bundle.putString("cuid", getCuid());
        bundle.putString("cpu", "");
        bundle.putString("resid", "01");
        bundle.putString("channel", channel);
        bundle.putString("glr", getGlRenderer());
        bundle.putString("glv", getGlVersion());
        bundle.putString("mb", getMbModel());
        bundle.putString("sv", getSoftVersion());
        bundle.putString("os", getOsVersion());
        bundle.putInt("dpi_x", getDpi());
        bundle.putInt("dpi_y", getDpi());
        bundle.putString("net", netType);

        if (memCache != null)
            memCache.init(bundle);
    }

    /**
     * Cache and storage paths live in CachePaths; these methods only delegate, and getStoragePath
     * reads its sdcard path.
     */
    public String getCachePath() { return cacheDirs.getCachePath(); }
    public String getOutputCache() { return cacheDirs.getOutputCache(); }
    public void setSdcardPath(String sdcardPath) {
        cacheDirs.setSdcardPath(sdcardPath);
    }
    public String getStoragePath() { return cacheDirs.getSdcardPath(); }
    public String getSecondCache() { return cacheDirs.getSecondCache(); }
    public void setOutputCache(String outputCache) {
        cacheDirs.setOutputCache(outputCache);
    }
    public String getOutputSecondCache() { return cacheDirs.getOutputSecondCache(); }
    public void setOutputSecondCache(String outputSecondCache) {
        cacheDirs.setOutputSecondCache(outputSecondCache);
    }
}

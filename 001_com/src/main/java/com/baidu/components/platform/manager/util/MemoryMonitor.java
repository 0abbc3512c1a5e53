/*
 * Holds the switch and the sampling routine for memory logging. setEnabled sets the flag that
 * MonitorRunnable polls. logMemoryUsage reads the native heap allocation plus this process's
 * private dirty and PSS totals and passes them to Logger. start and stop have empty bodies.
 */
package com.baidu.components.platform.manager.util;

import android.app.ActivityManager;
import android.os.Debug;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.components.platform.manager.ComponentConstants;

public class MemoryMonitor implements ComponentConstants {
	private static final int INTERVAL_MS = 1000;
	private static Thread monitorThread;
	/**
	 * Resolved when the class loads, so BaiduMapApplication must already have an instance by then.
	 */
	private static ActivityManager activityManager = (ActivityManager) BaiduMapApplication.getInstance().getSystemService("activity");
	private static final String TAG = "memory_record";
	static boolean enabled = false;

    public static void start() {
    }
    
    public static void setEnabled(boolean memoryRecordOn) {
        enabled = memoryRecordOn;
    }
    public static void stop() {
    }
	static void logMemoryUsage() {
		long nativeAlloc = Debug.getNativeHeapAllocatedSize();
        Debug.MemoryInfo info[] = activityManager.getProcessMemoryInfo(new int[] {android.os.Process.myPid()});
        // Only this process's pid is passed, so index 0 is the one entry returned.
        int pdirty = info[0].getTotalPrivateDirty();
        int pPss = info[0].getTotalPss();
        Logger.logWithTag(TAG, "nativeAllco: " + nativeAlloc + ", pdirty: " + pdirty + ", pPss: " + pPss);
	}


}

/*
 * Logging facade whose output methods all have empty bodies, so a call costs only the building of
 * its string arguments. logMessage just forwards to logWithTag under the default tag.
 */
package com.baidu.components.platform.manager.util;

import com.baidu.components.platform.manager.ComponentConstants;

/**
 * Tiny class for Logging.
 * 
 * <p>All output methods are no-ops.
 */
public class Logger implements ComponentConstants{
	private static final String DEFAULT_TAG = "com_manager";
	public static long startTime = 0;
	@Deprecated
	public static void startTimer() {
		// startTime is a single static value, so a second start overwrites the first and
		// elapsedTime measures from the latest start.
		Logger.startTime = System.currentTimeMillis();
	}
	@Deprecated
	public static long elapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	public static void logMessage(String msg) {
		logWithTag(DEFAULT_TAG, msg);
	}
	public static void logWithTag(String TAG, String msg) {
    }
	public static void logDebug(String msg) {
    }

    public static void logInfo(String msg) {
    }
    
    public static void logWarning(String msg) {
    }
    
    public static void logError(String log) {
    }
    
    public static void logVerbose(String message) {
    }
    
    public static void logException(Throwable ex) {
    }
}

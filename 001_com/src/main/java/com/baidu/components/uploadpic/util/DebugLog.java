/*
 * Static logging helpers that pass a tag and any object, turned into a string, to Android's Log at
 * error, info or debug level, all gated by one enabled flag.
 */
package com.baidu.components.uploadpic.util;

import android.util.Log;

/**
 * Debug Log工具类。
 * 
 */
public class DebugLog {
	private static boolean enabled = true;

	public static void error(String tag, Object obj) {
		if (enabled) {
			Log.e(tag, "" + obj);
		}
	}

	public static void info(String tag, Object obj) {
		if (enabled) {
			Log.i(tag, "" + obj);
		}
	}

	public static void debug(String tag, Object obj) {
		if (enabled) {
			Log.d(tag, "" + obj);
		}
	}
}

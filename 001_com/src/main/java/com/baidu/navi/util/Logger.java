/*
 * Static wrappers over android.util.Log. Each one passes the message through String.valueOf, so a
 * null message logs as "null" instead of failing. The one-argument debug, info, log and print use
 * the "Navi" tag; warn, error and trace always need a tag. log and trace write at verbose level,
 * and print writes at debug level.
 */
package com.baidu.navi.util;

import android.util.Log;

/** Log helper of the navigation module; tag "Navi" when none is given. */
public class Logger {
	private static final String TAG = "Navi";

	public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void debug(String tag, String msg, Throwable t) { Log.d(tag, String.valueOf(msg), t); }
	public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void info(String tag, String msg, Throwable t) { Log.i(tag, String.valueOf(msg), t); }
	public static void log(String msg) { Log.v(TAG, String.valueOf(msg)); }
	public static void log(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
	public static void log(String tag, String msg, Throwable t) { Log.v(tag, String.valueOf(msg), t); }
	public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
	public static void warn(String tag, String msg, Throwable t) { Log.w(tag, String.valueOf(msg), t); }
	public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void error(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
	public static void print(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void trace(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
}

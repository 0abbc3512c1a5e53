/*
 * Static logging helpers that prefix each message and write to android.util.Log under one tag,
 * each gated by a compile-time flag. With DEBUG and VERBOSE both false every method is a no-op, so
 * a call costs only building its argument string.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import android.util.Log;

public final class BtLog {

	private static final String TAG = "MyLog";

	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false;

	private BtLog() {
	}

	private static String format(String msg) {
		return "() ] _____ " + msg;
	}

	public static void debug(String msg) {
		if (DEBUG) {
			Log.d(TAG, format(msg));
		}
	}

	public static void info(String msg) {
		if (DEBUG) {
			Log.i(TAG, format(msg));
		}
	}

	public static void warn(String msg) {
		if (DEBUG) {
			Log.w(TAG, format(msg));
		}
	}

	public static void verbose(String msg) {
		if (VERBOSE) {
			Log.v(TAG, format(msg));
		}
	}

	public static void debugException(String msg, Exception e) {
		if (DEBUG) {
			Log.d(TAG, format(msg), e);
		}
	}

	public static void error(String msg) {
		if (DEBUG) {
			Log.e(TAG, format(msg));
		}
	}

	public static void infoException(String msg, Exception e) {
		if (DEBUG) {
			Log.i(TAG, format(msg), e);
		}
	}

}

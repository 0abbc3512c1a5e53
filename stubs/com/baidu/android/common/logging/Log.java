// Stand-in for the Baidu common logging utility (com.baidu.android.common.logging.Log):
// writes to android.util.Log.
package com.baidu.android.common.logging;

/**
 * Forwards every call to android.util.Log; e(tag, tr) logs an empty message.
 */
public final class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        android.util.Log.e(tag, "", tr);
    }
}

// Stand-in for the native map engine entry (libapp_BaiduMapApplib): init succeeds, the rest are no-ops.
package com.baidu.platform.comjni.engine;

import android.content.Context;
import android.os.Bundle;

public class AppEngine {
    public static boolean InitEngine(Context context, Bundle params) {
        return true;
    }

    public static void UnInitEngine() {
    }

    public static void GetFlaxLength(Bundle out) {
    }

    public static void SetProxyInfo(String host, int port) {
    }

    public static void StopLongLink() {
    }

    public static void RestartLongLink() {
    }

    public static void StartSocketProc(String path) {
    }
}

// Stand-in for the native statistics log engine: accepts logs and keeps none (no log server).
package com.baidu.platform.comjni.base.logstatistics;

import android.os.Bundle;

public class LogStatistics {
    public int create(String path, Bundle params) {
        return 1;
    }

    public boolean addLog(int eventId, int eventLevel, String netType, String event, String trigger) {
        return true;
    }

    public boolean isReady() {
        return true;
    }

    public void release() {
    }
}

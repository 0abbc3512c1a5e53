// Stand-in for the native statistics log engine: there is no log server, so each log it is given
// is kept as one line (event id, level, net type, event, trigger, tab-separated) in stat.log under
// the directory it was created with.
package com.baidu.platform.comjni.base.logstatistics;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogStatistics {
    private File log;

    public int create(String path, Bundle params) {
        File dir = new File(path);
        dir.mkdirs();
        log = new File(dir, "stat.log");
        return 1;
    }

    public synchronized boolean addLog(int eventId, int eventLevel, String netType, String event, String trigger) {
        if (log == null) {
            return false;
        }
        String line = eventId + "\t" + eventLevel + "\t" + netType + "\t" + event + "\t" + trigger + "\n";
        try (OutputStream out = new FileOutputStream(log, true)) {
            out.write(line.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isReady() {
        return log != null;
    }

    public void release() {
        log = null;
    }
}

/*
 * Process-wide download settings held in static fields: a storage path, enabled and paused flags,
 * and a nested group of status constants.
 */
package com.baidu.navi.download;

public class DownloadSettings {
    public static String path;

    public static boolean enabled;
    public static boolean paused = false;

    public class Status {
        public static final int NOT_SET = -1;
        public static final int WAITING = 0;
        public static final int ACTIVE = 1;
    }

}

/*
 * Holds shared constants: an Android intent URI string, a timeout in milliseconds, and two small
 * sets of integer codes, levels 1 to 3 and modes 1 to 2.
 */
package com.baidu.test.ford.sync;

public class MapIntentConstants {
    public static final String MAP_INTENT_URL = "intent://map/component?comName=simple&comVer=1.0.0&param={'command':4}#Intent;scheme=bdapp;package=com.baidu.BaiduMap.fute;end";

    public static final int DEFAULT_TIMEOUT_MS = 5000;

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
}

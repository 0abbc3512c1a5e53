package com.baidu.ar.system;

public class ArSettings {
    /**
     * Set when the points must be placed again around the current location.
     */
    public static boolean needRefresh = false;
}

package com.baidu.platform.comapi.map;

/**
 * One offline-map package: its city and download state.
 */
public class LocalMapInfo {
    public LocalMapElement element;
}

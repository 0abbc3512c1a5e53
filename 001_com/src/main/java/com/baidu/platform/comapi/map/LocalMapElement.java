package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.Point;

/**
 * City and download state of an offline-map package. status: 1 downloading, 2 waiting, 3 paused,
 * 4 done, 5/9 data error, 6-8 paused by network/card/non-Wi-Fi; ratio is the percentage done.
 */
public class LocalMapElement {
    public int cityId;
    public String cityName;
    public String pinyin;
    public int type;
    public int level;
    public int size;
    public int ratio;
    public int status;
    public boolean hasUpdate;
    public Point center;
}

/*
 * Mutable city record with public fields, where center and the strings start null. DEFAULT is one
 * shared instance, so any write to its fields is seen by every user of it.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

/**
 * 城市信息，由JsonResultParser从检索结果中填充
 */
public class CityInfo {
    /** 没有城市信息时使用的空城市 */
    public static final CityInfo DEFAULT = new CityInfo();

    public int type;
    public int resultType;
    public int cityCode;
    public String cityName;
    public String name;
    public int level;
    public String uid;
    public boolean supportBus;
    public boolean supportSubway;
    public boolean supportTraffic;
    public Point center;
}

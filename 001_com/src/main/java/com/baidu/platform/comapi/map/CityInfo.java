/*
 * Plain mutable record with public fields; childCities stays null until assigned.
 */
package com.baidu.platform.comapi.map;

import java.util.ArrayList;

/** 离线地图城市：cityType 88 为省份，childCities 为其下城市；size 为数据包字节数 */
public class CityInfo {
    public int cityId;
    public int cityType;
    public String cityName;
    public int size;
    public ArrayList<CityInfo> childCities;
}

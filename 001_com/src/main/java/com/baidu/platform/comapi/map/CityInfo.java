package com.baidu.platform.comapi.map;

import java.util.ArrayList;

/**
 * A city of the offline-map catalogue; a province (cityType 88) lists its cities in childCities.
 */
public class CityInfo {
    public int cityId;
    public String cityName;
    public int cityType;
    public int size;
    public ArrayList<CityInfo> childCities;
}

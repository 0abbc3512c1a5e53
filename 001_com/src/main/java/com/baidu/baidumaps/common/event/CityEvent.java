/*
 * Map item carrying a city code and name, fixed at construction and read back through getters.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class CityEvent extends BaseMapItem {

    private int cityCode;
    private String cityName;

    public CityEvent(int mCityCode, String mCityName) {
        cityCode = mCityCode;
        cityName = mCityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

}

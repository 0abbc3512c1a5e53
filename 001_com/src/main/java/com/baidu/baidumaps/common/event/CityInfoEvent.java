/*
 * Map item wrapping one CityInfo set at construction and returned unchanged by its getter.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;
import com.baidu.platform.comapi.parser.CityInfo;

public class CityInfoEvent extends BaseMapItem {

    private CityInfo cityInfo;

    public CityInfoEvent(CityInfo mCityInfo) {
        cityInfo = mCityInfo;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

}

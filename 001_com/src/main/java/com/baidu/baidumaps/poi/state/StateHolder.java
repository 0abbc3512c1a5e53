/*
 * Mutable holder for a POI or transit line lookup: the POI, the transit result, location and city,
 * and loading flags, all as public fields.
 */
package com.baidu.baidumaps.poi.state;

import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.TransitDetail;

public class StateHolder {

    public BusResult poi;
    public TransitDetail result;
    public String name;
    public String address;
    public String searchKey;
    public int locX, locY;
    public int cityId;
    public int lineType;
    
    public boolean isFromPoiList;
    public boolean fromMap;
    public boolean isAccFlags;
    public boolean isLoading;
    public boolean isResultReady = false;
    public boolean isCancelled = false;
    
    
    public int index = 0;

    @Override
    public String toString() {
        // Lists only part of the state; poi, name, address, fromMap, isLoading, isResultReady and
        // isCancelled are left out.
        return "StateHolder [result=" + result + ", lineType=" + lineType
                + ", index=" + index + ", locX=" + locX + ", locY=" + locY
                + ", cityID=" + cityId + ", isFromPoiList=" + isFromPoiList
                + ", isAccFlags=" + isAccFlags + ", searchKey=" + searchKey
                + "]";
    }

}

package com.baidu.baidumaps.common.jump;

/**
 * One row of the poi result list: the list adapter reads the SearchParams fields, the list page
 * keeps the rest for favourites and detail hand-off.
 */
public class PoiItem extends SearchParams {
    public String uid;
    public int poiCityId;
    public int displayType;
    public int extraFlag;
    public int extraType;
    public String extraData;
    public int searchType;
    public String searchFrom;
}

package com.baidu.baidumaps.ugc.favourite;

import com.baidu.platform.comapi.geo.Point;

/**
 * The details kept with a favourite place (stored as JSON by FavPoiJsonCodec): resultData is the
 * raw search result, content the address, poiName the title.
 */
public class FavPoiInfo {
    public String resultData;
    public String placeName;
    public String placeRate;
    public String placePrice;
    public int resultType;
    public String tel;
    public String poiName;
    public Point geoPoint;
    public String content;
    public int cityId;
    public String poiUid;
    public int poiType;
    public int poiStyle;
    public int commentNum;
    public String imageUrl;
    public String title;
    public String district;
    public String searchUid;
}

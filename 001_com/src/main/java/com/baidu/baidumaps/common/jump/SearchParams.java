/*
 * A mutable set of public search parameters with no behaviour: callers set and read the fields
 * directly, including text filters, a location Point, paging numbers, a route PlaceDetail and a
 * PlaceResult display flag set.
 */
package com.baidu.baidumaps.common.jump;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;

import java.util.ArrayList;

/**
 * 搜索参数类
 *
 */
public class SearchParams
{
    public String name;
    public String distance;
    public String business;
    public int poiType;
    public String city;
    public Point location;
    public String tag;
    public int markIcon;
    public int pageNum;
    public int pageSize;
    public String placeName;
    public String endName;

    public PlaceDetail route;

    public int pageIndex;
    public int mapLevel;

    public boolean selected;

    public PlaceResult.PlaceFlags showTemplate;

    public String phone;

    public ArrayList<String> tags;

    public String extra;
}

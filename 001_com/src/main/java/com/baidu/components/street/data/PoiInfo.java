/*
 * Plain holder of a map status, a name, an indoor id, several numeric values, and four int edges:
 * left, top, right and bottom.
 */
package com.baidu.components.street.data;

import com.baidu.platform.comapi.map.MapStatus;

public class PoiInfo {
    public MapStatus mapStatus;
    public String name;
    public String indoorId;
    public int bookType;
    public int movieCount;
    public double bookTel;
    public int bookWeb;
    public int left;
    public int top;
    public int right;
    public int bottom;
}

package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * It is used to express structure data indicating location point.
 */
public class PointInfo implements ResponseModel{
    /**
     * Public mutable fields. Latitude and longitude read 0.0 until assigned.
     */
    public String address;
    public int type;
    public int level;
    public double latitude;
    public double longitude;
    public String name;
}

package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain mutable holder. Unset ints read as zero and strings as null.
 */
public class UrsInfo implements ResponseModel {
    public String url;
    public int ursStatus;
    public int ursCount;
    public int ursPort;
    public int ursType;
    public String ursText;
}

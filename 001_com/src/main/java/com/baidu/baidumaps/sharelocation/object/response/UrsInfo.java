/*
 * Mutable record of one URS entry: id, name, status, type, and integer x and y.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

public class UrsInfo implements ResponseModel {
    public String id;
    public int ursStatus;
    public int x;
    public int y;
    public int ursType;
    public String name;
}

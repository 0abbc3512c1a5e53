/*
 * Mutable holder of three independent strings, all null until assigned.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

public class TripleStringInfo implements ResponseModel {
    public String first;
    public String second;
    public String third;
}

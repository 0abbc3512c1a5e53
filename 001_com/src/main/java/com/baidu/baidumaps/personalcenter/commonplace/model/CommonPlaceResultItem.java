/*
 * Plain data holder for one place entry, filled field by field by a JSON parser; any field left
 * unset stays null, or zero for poiType.
 */
package com.baidu.baidumaps.personalcenter.commonplace.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class CommonPlaceResultItem implements ResponseModel {
    public int poiType;
    public String addr;
    public String name;
    public String geo;

    public CommonPlaceResultItem() {
    }


}

/*
 * Wraps a single ThemeMapIndex in a field named data.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class ThemeMapWrapper implements ResponseModel {

    /** 主题图索引*/
    public ThemeMapIndex data;

}

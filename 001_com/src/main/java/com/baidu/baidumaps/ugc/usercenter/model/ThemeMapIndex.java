package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * 主题图索引
 */
public class ThemeMapIndex implements ResponseModel {

    /** 主题图索引*/
    public int index;

}

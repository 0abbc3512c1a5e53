package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * 主题地图列表项
 */
public class ThemeMapListItem implements ResponseModel {

    /** 主题图id */
    public long itemId;

    /** 主题图名称 */
    public String name;

    /** 地图url*/
    public String url;

    /** 地图描述*/
    public String description;

    /** 主图列表*/
    public String[] images;

    /** 主题图类型*/
    public int category;

    /** 主题图样式*/
    public int style;

    /** 创建时间*/
    public long createTime;

    /** 更新时间*/
    public long updateTime;

    /** 浏览量*/
    public int viewCount;

    /** 评论量*/
    public int commentCount;

    /** 用户自身数据等级*/
    public int level;

    /** 时间戳*/
    public long timestamp;

}

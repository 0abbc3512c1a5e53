package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * 主题地图列表项
 */
public class ThemeMapListItem implements ResponseModel {

    /** 主题图id */
    public long itemId;

    /** 创建者 */
    public String creator;

    /** 地图描述*/
    public String description;

    /** 主题图标题*/
    public String title;

    /** 主图列表*/
    public String[] images;

    /** 地点数*/
    public int poiCount;

    /** 主题图样式*/
    public int style;

    /** 创建时间*/
    public long createTime;

    /** 更新时间*/
    public long updateTime;

    /** 收藏量*/
    public int favoriteCount;

    /** 评论量*/
    public int commentCount;

    /** 主题图id(int)*/
    public int themeId;

    /** 时间戳*/
    public long timestamp;

}

/*
 * Top-level user-center response that combines profile, theme map index, comments and paging info
 * with an integer error code.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class UserCenterResponse implements ResponseModel {

    /** 个人信息*/
    public UserCenterUserProfile profile;

    /** 主题图列表*/
    public ThemeMapWrapper themeMap;

    /** 评论列表*/
    public UserCenterComments comments;

    /** 分页信息*/
    public UserCenterPageInfo pageInfo;
    public int errorCode;

}

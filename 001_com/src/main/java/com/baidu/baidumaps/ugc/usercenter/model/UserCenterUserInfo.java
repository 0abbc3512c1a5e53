package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Author details attached to each comment list entry.
 */
public class UserCenterUserInfo implements ResponseModel {

    /**
     * 用户账号
     */
    public String userId;

    /**
     * 用户头像
     */
    public String avatarUrl;

    /**
     * 用户昵称
     */
    public String nickname;

    /**
     * 用户等级
     */
    public int level;
    public String comment;
    /** Time of the footmark, epoch seconds as text. */
    public String time;
    public int price;
    public String recomType;
}

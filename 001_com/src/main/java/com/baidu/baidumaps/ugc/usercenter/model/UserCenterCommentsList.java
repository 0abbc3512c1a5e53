/*
 * One comment entry: the posting user, a title pair and a list of shared items added through
 * addShare.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import java.util.ArrayList;

import com.baidu.mapframework.util.json.ResponseModel;

public class UserCenterCommentsList implements ResponseModel {
    
    /** 用户信息*/
    public UserCenterUserInfo user;

    /**
     * 分享内容
     */
    private ArrayList<UserCenterCommentsListShare> shares = new ArrayList<>();

    /**
     * 获取分享列表
     */
    public ArrayList<UserCenterCommentsListShare> getShares() {
        // Returns the backing list itself, so callers can modify it directly.
        return shares;
    }

    /**
     * 添加分享列表
     */
    public void addShare(UserCenterCommentsListShare share) {
        shares.add(share);
    }

    /** 标题*/
    public UserCenterCommentTitle title;

}

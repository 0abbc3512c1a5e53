package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Profile strings for one user: avatar URL, nickname and personal signature.
 */
public class UserCenterUserProfile implements ResponseModel {

    /**
     * 用户头像
     */
	public String avatarUrl;

    /**
     * 用户昵称
     */
	public String nickname;

    /**
     * 个人签名
     */
	public String signature;

}

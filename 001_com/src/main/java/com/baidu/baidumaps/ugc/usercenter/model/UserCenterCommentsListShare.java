package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Share data for one comment entry; any unset field is null.
 */
public class UserCenterCommentsListShare implements ResponseModel {

    /**
     * 分享标题
     */
    public String shareTitle;

    /**
     * 分享内容
     */
    public String shareContent;

    /**
     * 分享url
     */
    public String shareUrl;

    /**
     * 分享主图
     */
    public String shareImage;
}

/*
 * Holds one shared item: its text, an image URL, and recommendation text with its note.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class UserCenterCommentsListShare implements ResponseModel {

    /**
     * 内容文字
     */
    public String content;

    /**
     * 图片url
     */
    public String imageUrl;

    /**
     * 推荐说明
     */
    public String recommendationNote;

    /**
     * 推荐
     */
    public String recommendation;
}

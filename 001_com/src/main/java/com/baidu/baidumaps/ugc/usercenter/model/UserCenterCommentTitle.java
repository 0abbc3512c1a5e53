/*
 * Main and secondary title strings; UserCenterCommentsList uses it as its title.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class UserCenterCommentTitle implements ResponseModel {

    /** 主标题*/
    public String mainText;
    /** 子标题*/
    public String subText;

}

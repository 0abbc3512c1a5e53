/*
 * Paging state from a response: page number, query cursor string and total.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class UserCenterPageInfo implements ResponseModel {

    /** 当前页*/
    public int pageNumber;

    /** 查询游标*/
    public String cursor;
    public int total;

}

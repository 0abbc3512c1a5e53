/*
 * Paging fields: total count and requested page number; ThemeMapList inherits them.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class PagedResponse implements ResponseModel {

    /** 分页时：总个数*/
    public int totalCount;

    /** 分页时：当前请求第几页*/
    public int pageNo;

}

/*
 * String constants used as tag keys for requests and actions.
 */
package com.baidu.baidumaps.sharelocation.util;

public class ShareKeys {
    
    // 请求的tag
    public static final String TAG_REQUEST = "tagRequest";
    // 操作的tag
    public static final String TAG_ACTION = "tagAction";
    
}

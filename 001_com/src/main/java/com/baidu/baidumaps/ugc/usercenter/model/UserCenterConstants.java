/*
 * Integer limits for user-center code: page size 20, content length cap, request count and two
 * timeouts.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

public class UserCenterConstants {

    public static final int PAGE_LIMIT = 20;
    public static final int MAX_CONTENT_LENGTH = 2000;
    public static final int REQUEST_COUNT = 10;
    public static final int TIMEOUT_SHORT = 30;
    public static final int TIMEOUT_LONG = 40;

}

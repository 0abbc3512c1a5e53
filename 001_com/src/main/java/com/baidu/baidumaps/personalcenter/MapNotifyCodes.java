/*
 * Codes that PersonalCenterManager passes to its observers, naming what changed or that an error
 * arrived.
 */
package com.baidu.baidumaps.personalcenter;

public class MapNotifyCodes {
    public static final int NOTIFY_ERROR = 2000;
    public static final int NOTIFY_COMMON_PLACE = 10;
    public static final int NOTIFY_THEME_LIST = 20;
    public static final int NOTIFY_THEME_DETAILS = 30;
    public static final int NOTIFY_THEME_MY_LIST = 40;
}

/*
 * Holds the bundle keys and member limit of the share-location pages, plus dismissDialog, which
 * closes a dialog only when it is non-null and showing, so callers may pass one never created or
 * already closed.
 */
package com.baidu.baidumaps.sharelocation;

import android.app.Dialog;

/**
 * Bundle keys shared by the share-location pages.
 */
public class ShareLocConstants {
    public static final int MAX_ACTIVITY_MEMBERS = 30;
    public static final String KEY_AID = "com.baidu.BaiduMap.SHARELOC_AID";
    public static final String KEY_FLAG = "com.baidu.BaiduMap.SHARELOC_HAS_ACTIVITY";
    public static final String KEY_COUNT = "com.baidu.BaiduMap.SHARELOC_MEMBER_COUNT";
    public static final String KEY_CONTACTS = "com.baidu.BaiduMap.SHARELOC_CONTACTS";
    public static final String KEY_URL = "com.baidu.BaiduMap.SHARELOC_URL";

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

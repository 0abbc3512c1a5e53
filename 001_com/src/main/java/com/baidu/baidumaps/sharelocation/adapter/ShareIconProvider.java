package com.baidu.baidumaps.sharelocation.adapter;

import com.baidu.BaiduMap.fute.R;

/**
 * Marker icon of a share member by member index; every member uses the default photo.
 */
public class ShareIconProvider {
    public static int getIconRes(int index) {
        return R.drawable.chat_photo2;
    }
}

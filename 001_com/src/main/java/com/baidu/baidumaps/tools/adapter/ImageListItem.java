/*
 * A list entry that adds an icon resource id and a red-dot flag, which the adapter binds into
 * single-line rows.
 */
package com.baidu.baidumaps.tools.adapter;

public class ImageListItem extends ListItem {
    public int imageResId;
    public boolean showRedPoint;
    public ImageListItem(String text, int type, int resId, boolean isShow) {
        super(text, type);
        this.imageResId = resId;
        this.showRedPoint = isShow;
    }
}

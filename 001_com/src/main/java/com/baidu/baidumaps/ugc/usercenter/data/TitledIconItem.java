/*
 * Abstract base for an item with a title string resource id and an icon drawable resource id,
 * resolved against the caller's Context on every call.
 */
package com.baidu.baidumaps.ugc.usercenter.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 带有标题和图标的条目。
 */
public abstract class TitledIconItem {
    public final int nameRes;// 标题资源id
    /**
     * Package-private; code outside the package reads it through getIconId.
     */
    final int iconRes;// 图标资源id

    protected TitledIconItem(final int name, final int icon) {
        nameRes = name;
        iconRes = icon;
    }

    public String getName(final Context context) {
        return context.getString(nameRes);
    }

    public Drawable getIcon(final Context context) {
        return context.getResources().getDrawable(iconRes);
    }

    public final int getIconId() {
        return iconRes;
    }
}

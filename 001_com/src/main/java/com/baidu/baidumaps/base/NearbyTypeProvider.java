package com.baidu.baidumaps.base;

import android.content.Context;

/** A nearby-menu entry that supplies its own label and icon. */
public interface NearbyTypeProvider {
    String getName(Context context);

    int getIconRes();
}

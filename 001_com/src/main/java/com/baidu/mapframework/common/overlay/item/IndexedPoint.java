/*
 * Immutable tap result: the index of the hit item, its GeoPoint and a count, all public final
 * fields.
 */
package com.baidu.mapframework.common.overlay.item;

import com.baidu.platform.comapi.geo.GeoPoint;

/** 点中了覆盖物的第 index 项 */
public class IndexedPoint {
    public final int index;
    public final GeoPoint point;
    public final int count;

    public IndexedPoint(int index, GeoPoint point, int count) {
        this.index = index;
        this.point = point;
        this.count = count;
    }
}

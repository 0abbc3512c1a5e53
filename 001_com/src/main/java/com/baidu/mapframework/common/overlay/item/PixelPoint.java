/*
 * Immutable pixel pair used for a size or an offset.
 */
package com.baidu.mapframework.common.overlay.item;

/** 像素尺寸/偏移 */
public class PixelPoint {
    public final int x;
    public final int y;

    public PixelPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

/*
 * Mutable camera and viewport state whose public fields are written directly; clone yields a copy
 * that shares no mutable parts with the original.
 */
package com.baidu.platform.comapi.map;

/**
 * 地图状态：级别、旋转、俯视角、中心点（墨卡托坐标）、渲染区域与地理范围。
 */
public class MapStatus implements Cloneable {
    /**
     * A newly constructed status starts at level 12.
     */
    public float level = 12;
    public int rotation;
    public int overlooking;
    public double centerPtX;
    public double centerPtY;
    public double centerZ;
    public long xOffset;
    public long yOffset;
    public float levelScale;
    /** 动画时长（毫秒），0 为直接设置 */
    public int animationTime;
    public String panoId;
    public String streetId;
    /** 屏幕渲染区域 */
    public WinRound winRound = new WinRound();
    /** 当前可见的地理范围 */
    public GeoRound bound = new GeoRound();

    public static class WinRound {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class GeoRound {
        public long left;
        public long top;
        public long right;
        public long bottom;
    }

    @Override
    public MapStatus clone() {
        MapStatus s;
        try {
            // super.clone copies the primitive and String fields but shares the two nested
            // rectangle objects, which is why those are rebuilt below.
            s = (MapStatus) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; the AssertionError spares
            // callers from catching a checked exception.
            throw new AssertionError(e);
        }
        // With fresh rectangles, changing the clone's winRound or bound leaves this status
        // untouched, and the reverse also holds.
        s.winRound = new WinRound();
        s.winRound.left = winRound.left;
        s.winRound.top = winRound.top;
        s.winRound.right = winRound.right;
        s.winRound.bottom = winRound.bottom;
        s.bound = new GeoRound();
        s.bound.left = bound.left;
        s.bound.top = bound.top;
        s.bound.right = bound.right;
        s.bound.bottom = bound.bottom;
        return s;
    }
}

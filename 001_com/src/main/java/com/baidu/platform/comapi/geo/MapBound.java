/*
 * Serializable rectangle given by a bottom-left and a top-right Point, compared and hashed by
 * value.
 */
package com.baidu.platform.comapi.geo;

import java.io.Serializable;

/**
 * MapBound表示地图坐标系下的一个范围，在地图上叠加覆盖物的时候，需要使用此类计算覆盖物以及点在地图坐标系统下的信息，如坐标、距离等，以便在屏幕上绘制 
 */
public class MapBound implements Serializable {
    /**
     * Fixed so serialized MapBound data stays readable after recompiling; changing it makes older
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = 9060448268138558778L;
    /** 坐标的左下角 */
    public Point leftBottomPt = new Point();
    /** 坐标的右上角 */
    public Point rightTopPt = new Point();

    /**
     * 设置左下角的坐标
     * 
     * @param x
     * @param y
     */
    public void setLeftBottom(int x, int y) {
        // The setters copy into the existing Point objects instead of replacing them, so other
        // holders of leftBottomPt or rightTopPt see the change.
        leftBottomPt.set(x, y);
    }

    /**
     * 设置右上角的坐标
     * 
     * @param x
     * @param y
     */
    public void setRightTop(int x, int y) {
        rightTopPt.set(x, y);
    }

    /**
     * 设置左下角的坐标
     * 
     * @param pt
     */
    public void setLeftBottom(Point pt) {
        // Point.set ignores null, so a null argument leaves the corner unchanged.
        leftBottomPt.set(pt);
    }

    /**
     * 设置右上角的坐标
     * 
     * @param pt
     */
    public void setRightTop(Point pt) {
        rightTopPt.set(pt);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o){

			return true;
		}
        // instanceof, unlike Point's exact-class test, lets a subclass compare equal.
        if (!(o instanceof MapBound)){

			return false;
		}

        MapBound mapBound = (MapBound) o;

		// The fields are public and may be set to null, so each corner is compared
		// null-tolerantly; both must match.
		return (leftBottomPt != null ? leftBottomPt.equals(mapBound.leftBottomPt) : mapBound.leftBottomPt == null) &&
				(rightTopPt != null ? rightTopPt.equals(mapBound.rightTopPt) : mapBound.rightTopPt == null);

	}
    
    @Override
    public int hashCode() {
        int result;
        result = (leftBottomPt != null ? leftBottomPt.hashCode() : 0);
        // E.g. corner hashes 5 and 7 give 31*5+7 = 162.
        result = 31 * result + (rightTopPt != null ? rightTopPt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MapBound{" +
                "leftBottomPt=" + leftBottomPt +
                ", rightTopPt=" + rightTopPt +
                '}';
    }

}

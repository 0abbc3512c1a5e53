/*
 * Single layer instance that keeps a locate flag, a style flag and an optional locate point, and
 * serialises them into a Bundle through toBundle.
 */
package com.baidu.platform.comapi.map;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;

public class PoiOverlay extends LayerBase {
    private static PoiOverlay instance;

    public static synchronized PoiOverlay getInstance() {
        if (instance == null) {
            instance = new PoiOverlay();
        }
        return instance;
    }

    /**
     * Both flags default to 0, and toBundle writes them even when they were never set.
     */
    private int locateFlag;
    private int styleFlag;
    /**
     * May stay null; toBundle then leaves out the point keys.
     */
    private Point locatePoint;

    public void setLocateFlag(int flag) {
        locateFlag = flag;
    }

    public void setLocatePoint(Point pt) {
        locatePoint = pt;
    }

    public void setStyleFlag(int flag) {
        styleFlag = flag;
    }

    @Override
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("locateFlag", locateFlag);
        b.putInt("styleFlag", styleFlag);
        // Readers must check whether locateX and locateY are present, because they are missing
        // rather than zeroed when there is no point.
        if (locatePoint != null) {
            b.putInt("locateX", locatePoint.x);
            b.putInt("locateY", locatePoint.y);
        }
        return b;
    }
}

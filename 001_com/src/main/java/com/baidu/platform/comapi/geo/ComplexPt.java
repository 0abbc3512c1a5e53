/*
 * Holds a bounding box, a type and nested point lists; toString prints them under the labels
 * eType, mLL, mRu and mGeoPt.
 */
package com.baidu.platform.comapi.geo;

import java.util.ArrayList;

public class ComplexPt {
    public Point leftBottomPt;
    public Point rightTopPt;
    public int type;
    public ArrayList<ArrayList<Point>> geoPoints;

    @Override
    public String toString() {
        return "ComplexPt [eType=" + type + ", mLL=" + leftBottomPt + ", mRu="
            + rightTopPt + ", mGeoPt=" + geoPoints + "]";
    }
}

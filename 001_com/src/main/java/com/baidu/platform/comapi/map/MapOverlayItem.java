/*
 * Holds one overlay item's geographic point, title and snippet as given to the constructor, plus
 * an optional marker drawable supplied afterwards.
 */
package com.baidu.platform.comapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.geo.GeoPoint;

/** ItemOverlay 中的一项：位置、标题、说明和可选的图标 */
public class MapOverlayItem {
    protected GeoPoint point;
    protected String title;
    protected String snippet;
    /**
     * Stays null unless setMarker is called, because the constructor never sets it.
     */
    protected Drawable marker;

    public MapOverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}

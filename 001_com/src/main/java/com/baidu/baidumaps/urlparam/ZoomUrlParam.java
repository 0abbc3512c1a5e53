/*
 * Interprets a map view request using only the base class's parsed fields. getType prefers valid
 * bounds, then a valid center point, and returns null when neither is valid, so callers must
 * handle a null type.
 */
package com.baidu.baidumaps.urlparam;

import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

public class ZoomUrlParam extends UrlParamBase {

    public enum ViewType {
        MAP_BOUND, ZOOM_POINT
    }

    public ZoomUrlParam(String arg) {
        super(arg);
    }

    public ViewType getType() {
        return UrlParamUtils.isValidBounds(bounds) ? ViewType.MAP_BOUND
                : UrlParamUtils.isValidPoint(center) ? ViewType.ZOOM_POINT
                        : null;
    }

    public MapBound getBounds() {
        return bounds;
    }

    public int getZoom() {
        return zoom;
    }

    public Point getCenter() {
        return center;
    }

    public String getTraffic() {
        return traffic;
    }
}

/*
 * Parses a URL argument string for a centered-map request, reading the center parameter as a
 * composite point with latlng and name parts. A valid point gives CENTER_POINT with that location
 * and a title. Otherwise the request falls back to MY_LOCATION, and location stays null.
 */
package com.baidu.baidumaps.urlparam;

import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.platform.comapi.geo.Point;

public class CenterUrlParam extends UrlParamBase {

    public enum PointType {
        MY_LOCATION, CENTER_POINT
    }

    private Point location;
    private String title;
    private PointType pointType;

    public CenterUrlParam(String arg) {
        super(arg);

        UrlParamUtils.CompositePoint point = UrlParamUtils.parseCompositePoint(
                params.get("center"), coordType, "latlng", "name");

        if (UrlParamUtils.isValidPoint(point.point)) {
            location = point.point;
            // A missing name falls back to a default title for the center point.
            title = UrlParamUtils.defaultIfEmpty(point.name, "中心点位置");
            pointType = PointType.CENTER_POINT;
        } else {
            title = "我的位置";
            pointType = PointType.MY_LOCATION;
        }
    }

    public Point getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public PointType getPointType() {
        return pointType;
    }
}

/*
 * Parses a place search request, reading the query, radius, location and URL-encoded region here
 * and taking the bounds from the base class. getType picks the search form in priority order:
 * valid bounds first, then a valid location for a center-and-radius search, and otherwise a region
 * search.
 */
package com.baidu.baidumaps.urlparam;

import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

public class SearchUrlParam extends UrlParamBase {

    public enum SearchType {
        MAP_BOUND, CENTER_RADIUS, REGION
    }

    private String query;
    private String region;
    private Point location;
    private int radius;

    public SearchUrlParam(String arg) {
        super(arg);

        query = params.get("query");
        // The parsed double is cast to int, which truncates toward zero, so 1500.9 becomes 1500.
        radius = (int) UrlParamUtils.parseDoubleOrZero(params.get("radius"));
        // Only the point part of the composite location is kept, and its name is dropped.
        location = UrlParamUtils.parseCompositePoint(params.get("location"), coordType,
                "latlng", "name").point;
        region = UrlParamUtils.urlEncode(params.get("region"));
    }

    public SearchType getType() {
        return UrlParamUtils.isValidBounds(bounds) ? SearchType.MAP_BOUND
                : UrlParamUtils.isValidPoint(location) ? SearchType.CENTER_RADIUS
                        : SearchType.REGION;
    }

    public String getQuery() {
        return query;
    }

    public MapBound getBounds() {
        return bounds;
    }

    public String getRegion() {
        return region;
    }

    public Point getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }
}

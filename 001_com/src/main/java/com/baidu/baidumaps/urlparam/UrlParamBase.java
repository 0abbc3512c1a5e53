/*
 * Shared parsing for URL-parameter requests: the argument string is split into a parameter map,
 * and the coordinate type is normalized before bounds and center are parsed with it. Subclasses
 * read further keys from params after this constructor has run.
 */
package com.baidu.baidumaps.urlparam;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

import java.util.Map;

public class UrlParamBase {

    protected final Map<String, String> params;
    protected final String coordType;
    protected String traffic;
    protected MapBound bounds;
    protected Point center;
    protected int zoom;

    public UrlParamBase(String arg) {
        params = LaunchModeHelper.parseParams(arg);
        // coordType has to be set here, before the bounds and center lines that parse with it.
        coordType = UrlParamUtils.normalizeCoordType(params.get("coord_type"));

        traffic = params.get("traffic");
        bounds = UrlParamUtils.parseBounds(params.get("bounds"), coordType);
        center = UrlParamUtils.parsePoint(params.get("center"), coordType);
        zoom = (int) UrlParamUtils.parseDoubleOrZero(params.get("zoom"));
        // The cast truncates toward zero, and a result of 0, including a missing zoom, becomes 15.
        zoom = (zoom == 0) ? 15 : zoom;
    }

    public String getParam(String param) {
        return params.get(param);
    }
}

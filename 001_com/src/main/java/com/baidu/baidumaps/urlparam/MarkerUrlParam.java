/*
 * Parses a marker request from a URL argument string, reading location, title, content, level,
 * price and uid from named parameters. The location is parsed with the base class's normalized
 * coordinate type, and traffic and zoom are also taken from the base class.
 */
package com.baidu.baidumaps.urlparam;

import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.platform.comapi.geo.Point;

public class MarkerUrlParam extends UrlParamBase {

    private Point location;
    private String title;
    private String content;
    private double level;
    private double price;
    private String uid;

    public MarkerUrlParam(String arg) {
        super(arg);
        location = UrlParamUtils.parsePoint(params.get("location"), coordType);
        title = params.get("title");
        content = params.get("content");
        // Level and price go through parseDoubleOrZero, while title, content and uid stay raw
        // strings and may be null when the key is absent.
        level = UrlParamUtils.parseDoubleOrZero(params.get("level"));
        price = UrlParamUtils.parseDoubleOrZero(params.get("price"));
        uid = params.get("uid");
    }

    public Point getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public double getLevel() {
        return level;
    }

    public double getPrice() {
        return price;
    }

    public String getUid() {
        return uid;
    }

    public String getTraffic() {
        return traffic;
    }

    public int getZoom() {
        return zoom;
    }
}

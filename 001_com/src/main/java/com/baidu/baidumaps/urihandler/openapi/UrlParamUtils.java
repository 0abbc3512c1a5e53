/*
 * Static helpers that read open-API URL parameters and apply simple map changes. The parsing
 * helpers turn comma-separated number pairs and "key:value|key:value" lists into points, bounds
 * and named points. They convert each pair through NativeCoordConverter for the given coordinate
 * type and return null or defaults instead of throwing on bad numbers. Others take the command
 * name from a URL path, normalise coordinate types and post traffic or zoom changes as sticky
 * events delayed by 300 ms.
 */
package com.baidu.baidumaps.urihandler.openapi;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.baidumaps.common.event.MapStatusEvent;
import com.baidu.baidumaps.common.event.overlay.OverlayFeature;
import com.baidu.baidumaps.common.event.overlay.OverlayMarker;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.coord.NativeCoordConverter;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParamUtils {

    public static MapBound parseBounds(String bounds, String coordType) {
        MapBound mapBound = null;
        if (!TextUtils.isEmpty(bounds)) {
            // Four values give two corners, the first pair for left-bottom and the second for
            // right-top, each using its second number as x and first as y. Example:
            // "39.9,116.3,40.0,116.5" gives x 116.3, y 39.9 and x 116.5, y 40.0 before conversion.
            // Any other count returns null.
            String[] strs = bounds.split(",");
            if (strs.length == 4) {
                Point leftBottom = toGeoPoint((float) parseDoubleOrZero(strs[1]),
                        (float) parseDoubleOrZero(strs[0]),
                        coordType);
                Point rightTop = toGeoPoint((float) parseDoubleOrZero(strs[3]),
                        (float) parseDoubleOrZero(strs[2]),
                        coordType);

                mapBound = new MapBound();
                mapBound.setLeftBottom(leftBottom);
                mapBound.setRightTop(rightTop);
            }
        }
        return mapBound;
    }

    public static Point parsePoint(String centerStr, String coordType) {
        Point point = null;
        if (!TextUtils.isEmpty(centerStr)) {
            String[] strs = centerStr.split(",");
            // Exactly two parts are needed, the second becoming x; otherwise the result is null.
            if (strs.length == 2) {
                point = toGeoPoint((float) parseDoubleOrZero(strs[1]),
                        (float) parseDoubleOrZero(strs[0]),
                        coordType);
            }
        }
        return point;
    }

    /**
     * Starts with an empty Point and empty name; parseCompositePoint may replace either with null
     * when a key is missing or a pair is malformed.
     */
    public static class CompositePoint {
        public Point point = new Point();
        public String name = "";
    }

    public static CompositePoint parseCompositePoint(String value, String coordType, String pointName, String nameName) {
        CompositePoint compositePoint = new CompositePoint();
        if (!TextUtils.isEmpty(value)) {
            // Example with nameName "name" and pointName "loc": "name:Park|loc:39.9,116.4" sets
            // both. A bare "39.9,116.4" sets only the point, and plain text only the name.
            if (value.contains("|")) {
                Map<String, String> paramMap = parseParamMap(value);
                compositePoint.name = paramMap.get(nameName);
                compositePoint.point = parsePoint(paramMap.get(pointName), coordType);
            } else if (value.contains(",")) {
                compositePoint.point = parsePoint(value, coordType);
            } else {
                compositePoint.name = value;
            }
        }
        return compositePoint;
    }

    private static Map<String, String> parseParamMap(String value) {
        Map<String, String> paramMap = new HashMap<>();
        if (value.isEmpty())
            return paramMap;
        String[] strings = value.split("\\|");
        for (String entryValue : strings) {
            // Entries without exactly one colon are skipped, so values containing ":" are dropped;
            // a repeated key keeps its last value.
            String[] values = entryValue.split(":");
            if (values.length == 2) {
                paramMap.put(values[0], values[1]);
            }
        }
        return paramMap;
    }

    public static String normalizeCoordType(String coordType) {
        if (TextUtils.isEmpty(coordType)) {
            return "bd09ll";
        }

        // Any of the four types matches in any letter case and is returned as given; any other
        // value becomes "bd09ll".
        if (coordType.equalsIgnoreCase("bd09ll") || coordType.equalsIgnoreCase("bd09mc")
                || coordType.equalsIgnoreCase("wgs84") || coordType.equalsIgnoreCase("gcj02")) {
            return coordType;
        }

        return "bd09ll";
    }

    public static String getCommandName(String url) {
        String path = Uri.parse(url).getPath();
        return stripLeadingSlash(path);

    }

    private static String stripLeadingSlash(String path) {
        if (!TextUtils.isEmpty(path) && path.length() > 1) {
            return path.substring(1, path.length());
        } else {
            return path;
        }
    }

    public static boolean isValidBounds(MapBound mapBound) {
        return mapBound != null && isValidPoint(mapBound.leftBottomPt) && isValidPoint(mapBound.rightTopPt);
    }

    public static boolean isValidPoint(Point point) {
        // Both coordinates must be strictly positive, so a point with a zero or negative
        // coordinate fails.
        return point != null && point.x > 0 && point.y > 0;
    }

    public static Point toGeoPoint(float x, float y, String coordType) {
        return NativeCoordConverter.getInstance().convert(x, y, coordType);
    }

    public static void postTrafficState(String trafficState) {
        if (!TextUtils.isEmpty(trafficState)) {
            // Only the exact lower-case "on" and "off" post an event; other values are ignored.
            if (trafficState.equals("on")) {
                de.greenrobot.event.EventBus.getDefault().postStickyDelayed(new OverlayMarker(), 300L);
            } else if (trafficState.equals("off")) {
                de.greenrobot.event.EventBus.getDefault().postStickyDelayed(new OverlayFeature(), 300L);
            }
        }
    }

    public static void setMapZoom(int zoom) {
        final MapStatus status = MapStatusSourceImpl.getInstance().getMapStatus();
        status.level = zoom;
        // The same 300 ms goes into the event and the posting delay.
        final MapStatusEvent rightBtnEvent = new MapStatusEvent(status, 300L);
        de.greenrobot.event.EventBus.getDefault().postStickyDelayed(rightBtnEvent, 300L);
    }

    public static double parseDoubleOrZero(String str) {
        double d = 0;
        // Null, empty or non-numeric text gives 0.
        if (!TextUtils.isEmpty(str))
            try {
                d = Double.parseDouble(str);
            } catch (NumberFormatException ignored) {
            }
        return d;
    }

    public static String defaultIfEmpty(String str, String defaultValue) {
        return !TextUtils.isEmpty(str) ? str : defaultValue;
    }

    public static String urlEncode(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // Encodes as UTF-8 form data, so a space becomes "+"; null or empty input comes
                // back unchanged.
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return str;
    }

}

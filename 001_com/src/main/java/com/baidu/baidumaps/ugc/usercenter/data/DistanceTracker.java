/*
 * Keeps an ordered list of points and a running total of the distances between consecutive points.
 * addPoint and removeLastPoint update the list and total together, and reset empties both. The
 * constructor calls reset, so the list exists before any other call. The points can be serialized
 * to JSON and the total formatted for display.
 */
package com.baidu.baidumaps.ugc.usercenter.data;

import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistanceTracker {
    /**
     * Created once by the first reset; later resets clear it in place rather than replacing it.
     */
    private List<Point> points = null;
    /**
     * Sum of GeoUtils.getDistance over each adjacent pair in points, e.g. segments 3 and 4 give 7.
     */
    private double totalDistance;
    private static final int MAX_DISTANCE = 5000000;

    public DistanceTracker() {
        reset();
    }

    public void reset() {
        if (points == null) {
            points = new ArrayList<Point>();
        }
        points.clear();
        totalDistance = 0;
    }

    public void addPoint(final Point pt) {
        if (points.size() < Integer.MAX_VALUE) {
            points.add(pt); // 加入当前点
            if (points.size() > 1) {
                // The new point has just been appended, so size()-2 is the point before it, and
                // only that one segment is added to the total.
                final Point lastPt = points.get(points.size() - 2);
                final double distance = GeoUtils.getDistance(lastPt, pt);
                // 总距离将超出上限时丢弃当前点
                if (totalDistance >= 9.223372036854776E18 - distance) {
                    points.remove(points.size() - 1);
                } else {
                    totalDistance += distance;
                }
            }
        }
    }

    public void removeLastPoint() {
        // Subtracts only the last segment, e.g. total 7 from segments 3 and 4 becomes 3. With one
        // or zero points there is no segment, so the total is set to 0.
        if (points.size() > 1) {
            final Point lastPt = points.get(points.size() - 1);
            final Point pt2 = points.get(points.size() - 2);
            totalDistance -= GeoUtils.getDistance(lastPt, pt2);
        } else {
            totalDistance = 0;
        }

        if (points.size() > 0) {
            points.remove(points.size() - 1);
        }
    }

    public int getPointCount() {
        return points.size();
    }

    public double getTotalDistance() {
        return totalDistance;
    }


    public String toJson() {
        // An empty tracker gives null rather than an empty dataset; callers use this to tell that
        // there is nothing to draw.
        if (points.size() == 0) {
            return null;
        }
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Builds {"dataset":[{"x":..,"y":..},...]} in insertion order, one object per point.
        for (int i = 0; i < points.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("x", points.get(i).x);
                obj.put("y", points.get(i).y);
            } catch (JSONException e) {
            }
            jsonArray.put(obj);
        }
        try {
            jsonObj.put("dataset", jsonArray);
        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    public String formatDistance() {
        // The total is truncated, so 0.7 shows "0米" and 1234.9 is formatted as 1234. At 5000000 or
        // more the text is ">" followed by MAX_DISTANCE formatted.
        final int dis = (int) totalDistance;
        return dis == 0 ? "0米" : totalDistance >= 5000000 ? ">" + ColorUtil.formatDistance(MAX_DISTANCE)
                : ColorUtil.formatDistance(dis);
    }
}

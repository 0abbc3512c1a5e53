// Stand-in for the engine's geo helpers. Geo strings are "x,y" for a point and "x,y;x,y;..." for a
// line, several lines joined by '|' (coordinates in map units, as JNITools writes them). Map units
// are spherical Mercator metres of longitude/latitude.
package com.baidu.platform.comjni.tools;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class GeoUtils {
    private static final double R = 6378137.0;

    /** Longitude/latitude in degrees to map units {x, y}. */
    public static double[] toMapUnits(double lon, double lat) {
        double phi = Math.toRadians(Math.max(-85.0, Math.min(85.0, lat)));
        return new double[] {R * Math.toRadians(lon), R * Math.log(Math.tan(Math.PI / 4 + phi / 2))};
    }

    /** Map units to {longitude, latitude} in degrees. */
    public static double[] toLonLat(double x, double y) {
        return new double[] {Math.toDegrees(x / R), Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2)};
    }

    /** Great-circle distance in metres between two points in map units. */
    public static double getDistance(Point a, Point b) {
        double[] p = toLonLat(a.x, a.y);
        double[] q = toLonLat(b.x, b.y);
        double dLat = Math.toRadians(q[1] - p[1]);
        double dLon = Math.toRadians(q[0] - p[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p[1]))
                * Math.cos(Math.toRadians(q[1])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * R * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static double distance(Point a, Point b) {
        return getDistance(a, b);
    }

    /** First point of a geo string, or null when it holds none. */
    public static Point parsePoint(String geo) {
        ArrayList<ArrayList<Point>> lines = parseLines(geo);
        return lines.isEmpty() ? null : lines.get(0).get(0);
    }

    public static Point parseGeo(String geo) {
        return parsePoint(geo);
    }

    public static Point stringToPoint(String geo) {
        return parsePoint(geo);
    }

    /** All lines of a geo string with their bounding box; null when it holds no point. */
    public static ComplexPt parsePath(String geo) {
        ArrayList<ArrayList<Point>> lines = parseLines(geo);
        if (lines.isEmpty()) {
            return null;
        }
        ComplexPt c = new ComplexPt();
        c.geoPoints = lines;
        c.type = lines.size() == 1 && lines.get(0).size() == 1 ? 1 : 2;
        Point first = lines.get(0).get(0);
        c.leftBottomPt = new Point(first.x, first.y);
        c.rightTopPt = new Point(first.x, first.y);
        for (ArrayList<Point> line : lines) {
            for (Point p : line) {
                c.leftBottomPt.x = Math.min(c.leftBottomPt.x, p.x);
                c.leftBottomPt.y = Math.min(c.leftBottomPt.y, p.y);
                c.rightTopPt.x = Math.max(c.rightTopPt.x, p.x);
                c.rightTopPt.y = Math.max(c.rightTopPt.y, p.y);
            }
        }
        return c;
    }

    /** Map units to a Bundle of double "x" (longitude) and "y" (latitude) in degrees. */
    public static Bundle transformPoint(Point pt) {
        double[] ll = toLonLat(pt.x, pt.y);
        Bundle b = new Bundle();
        b.putDouble("x", ll[0]);
        b.putDouble("y", ll[1]);
        return b;
    }

    static ArrayList<ArrayList<Point>> parseLines(String geo) {
        ArrayList<ArrayList<Point>> lines = new ArrayList<ArrayList<Point>>();
        if (geo == null) {
            return lines;
        }
        for (String part : geo.replace("(", "").replace(")", "").split("\\|")) {
            ArrayList<Point> line = new ArrayList<Point>();
            String[] nums = part.split("[,;]");
            for (int i = 0; i + 1 < nums.length; i += 2) {
                try {
                    line.add(new Point((int) Double.parseDouble(nums[i].trim()),
                            (int) Double.parseDouble(nums[i + 1].trim())));
                } catch (NumberFormatException e) {
                    line.clear();
                    break;
                }
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}

// Stand-in for the native base map. It is a renderer and draws nothing here (the map surface stays
// plain), but it keeps what the Java side sets: the map status (level held to the engine's 3..19),
// the screen size, the layers with their shown/clickable state and JSON data, the satellite,
// traffic, street-road and indoor-layer switches, the popup bubble, indoor mode and floor. It
// answers the map code's queries from that: the status comes back as set, query() names the city of
// the map's centre (the search engine's nearest city, within 100 km), and pick() turns a tap
// point into the popup bubble, an item of a shown clickable layer, a place of its own map data
// (mapdata.txt beside this file: POIs and indoor buildings) or a plain point.
package com.baidu.platform.comjni.map.basemap;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.map.search.JNISearch;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppBaseMap extends BaseMap {
    /** Map data file, read from the working directory the program runs in. */
    static final String MAP_DATA = "stubs/com/baidu/platform/comjni/map/basemap/mapdata.txt";
    /** Tap tolerance around a point item, in pixels. */
    static final int TAP_PX = 24;
    /** How far from its centre (metres) the map still counts as in a city. */
    static final int CITY_RADIUS = 100000;

    static class Layer {
        String name;
        boolean shown, clickable, primary;
        String data;
    }

    /** A place of the map data: a POI, or an indoor building with its half size in map units. */
    static class Place {
        String kind, name, uid;
        double x, y, halfSize;
        int groundFloors, undergroundFloors;
    }

    private final Map<Integer, Layer> layers = new LinkedHashMap<Integer, Layer>();
    private int lastLayerId;
    private final List<Place> places = new ArrayList<Place>();
    private float level = 12;
    private int rotation, overlooking;
    private double centerX, centerY;
    private int screenWidth, screenHeight;
    private boolean satellite, traffic, streetRoad, indoorLayer, indoorMode;
    private short floor;
    private Bundle popup;
    private Place building;

    public AppBaseMap() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(MAP_DATA), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (line.startsWith("#") || f.length < 5) {
                    continue;
                }
                Place p = new Place();
                p.kind = f[0];
                p.name = f[1];
                p.uid = f[2];
                double[] mc = GeoUtils.toMapUnits(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                p.x = mc[0];
                p.y = mc[1];
                if (f.length >= 8) {
                    p.halfSize = Double.parseDouble(f[5]);
                    p.groundFloors = Integer.parseInt(f[6]);
                    p.undergroundFloors = Integer.parseInt(f[7]);
                }
                places.add(p);
            }
        } catch (Exception e) {
            // no map data: only the layers the Java side sets can be tapped
        }
    }

    public int addLayer(int type, int interval, String name) {
        Layer layer = new Layer();
        layer.name = name;
        layers.put(++lastLayerId, layer);
        return lastLayerId;
    }

    public void showLayer(int id, boolean show) {
        Layer l = layers.get(id);
        if (l != null) {
            l.shown = show;
        }
    }

    public void showLayer(int id) {
        showLayer(id, true);
    }

    public void hideLayer(int id) {
        showLayer(id, false);
    }

    public boolean isLayerShown(int id) {
        Layer l = layers.get(id);
        return l != null && l.shown;
    }

    public void setLayerClickable(int id, boolean clickable) {
        Layer l = layers.get(id);
        if (l != null) {
            l.clickable = clickable;
        }
    }

    public void setLayerPrimary(int id, boolean primary) {
        Layer l = layers.get(id);
        if (l != null) {
            l.primary = primary;
        }
    }

    /** The JSON data the Java layer bound to id holds; the next updateLayer draws it. */
    public void setLayerData(int id, String json) {
        Layer l = layers.get(id);
        if (l != null) {
            l.data = json;
        }
    }

    public String getLayerData(int id) {
        Layer l = layers.get(id);
        return l == null ? null : l.data;
    }

    public void updateLayer(int id) {
    }

    public void clearLayer(int id) {
        setLayerData(id, null);
    }

    public void removeLayer(int id) {
        layers.remove(id);
    }

    public void setSatelliteEnabled(boolean on) {
        satellite = on;
    }

    public boolean isSatelliteEnabled() {
        return satellite;
    }

    public void setTrafficEnabled(boolean on) {
        traffic = on;
    }

    public boolean isTrafficEnabled() {
        return traffic;
    }

    /** The street-road layer. */
    public void setIndoorEnabled(boolean on) {
        streetRoad = on;
    }

    /** The indoor map layer: indoor buildings answer taps only while it is on. */
    public void setFollowEnabled(boolean on) {
        indoorLayer = on;
    }

    public boolean isFollowEnabled() {
        return indoorLayer;
    }

    public void applyBundle(Bundle bundle) {
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Sets level, rotation, overlooking and centre (map units); the level is held to 3..19. */
    public void setMapStatus(Bundle status) {
        level = Math.max(3, Math.min(19, status.getFloat("level", level)));
        rotation = status.getInt("rotation", rotation);
        overlooking = status.getInt("overlooking", overlooking);
        centerX = status.getDouble("centerptx", centerX);
        centerY = status.getDouble("centerpty", centerY);
    }

    /**
     * "querytype" "map": the city of the map's centre ("code", "name"), the search engine's nearest
     * city when the centre lies within CITY_RADIUS of it; nothing when the centre is in no city.
     */
    @Override
    public void query(Bundle bundle) {
        Point centre = new Point((int) centerX, (int) centerY);
        JSONObject city = JNISearch.nearestCity(centre);
        if ("map".equals(bundle.getString("querytype")) && GeoUtils.getDistance(centre, JNISearch.point(city)) <= CITY_RADIUS) {
            bundle.putInt("code", city.optInt("code"));
            bundle.putString("name", city.optString("name"));
        }
    }

    public Bundle getMapStatus() {
        Bundle b = new Bundle();
        b.putFloat("level", level);
        b.putInt("rotation", rotation);
        b.putInt("overlooking", overlooking);
        b.putDouble("centerptx", centerX);
        b.putDouble("centerpty", centerY);
        return b;
    }

    /** The bubble image and where it stands: "x"/"y" anchor, "imgW"/"imgH", "yoffset" pixels. */
    public void setPopupData(Bundle bundle) {
        popup = bundle;
    }

    public void onSurfaceReady() {
    }

    public void enableIndoorMode() {
        indoorMode = true;
    }

    public void disableIndoorMode() {
        indoorMode = false;
    }

    public boolean isIndoorMode() {
        return indoorMode;
    }

    /** Floors and extent (map units) of the indoor building tapped last; null before any. */
    public String getIndoorDetail() {
        if (building == null) {
            return null;
        }
        try {
            JSONObject rect = new JSONObject();
            rect.put("leftpos", (int) (building.x - building.halfSize));
            rect.put("rightpos", (int) (building.x + building.halfSize));
            rect.put("toppos", (int) (building.y + building.halfSize));
            rect.put("bottompos", (int) (building.y - building.halfSize));
            JSONObject o = new JSONObject();
            o.put("name", building.name);
            o.put("ongroundfloor", building.groundFloors);
            o.put("undergroundfloor", building.undergroundFloors);
            o.put("curfloor", floor);
            o.put("rangerect", rect);
            return o.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void switchIndoorFloor(short floor) {
        this.floor = floor;
    }

    public short getIndoorFloor() {
        return floor;
    }

    /**
     * What lies under the screen point (x, y): "kind" is "popup" (with "part": 0 body, 1 left
     * button, 2 right button), "item" (with "layer", "layername", "index", "name", "uid", "x", "y"),
     * "poi" or "indoor" (with "name", "uid", "x", "y") or "none"; "geox"/"geoy" give the point in
     * map units.
     */
    public Bundle pick(int x, int y) {
        double mpp = Math.pow(2, 18 - level);
        double gx = centerX + (x - screenWidth / 2.0) * mpp;
        double gy = centerY - (y - screenHeight / 2.0) * mpp;
        double tolerance = TAP_PX * mpp;
        Bundle out = new Bundle();
        out.putString("kind", "none");
        out.putDouble("geox", gx);
        out.putDouble("geoy", gy);
        Integer popupLayer = popup == null ? null : popup.getInt("layeraddr");
        if (popupLayer != null && isLayerShown(popupLayer)) {
            double w = popup.getInt("imgW") * mpp;
            double h = popup.getInt("imgH") * mpp;
            double left = popup.getInt("x") - w / 2;
            double bottom = popup.getInt("y") + popup.getInt("yoffset") * mpp;
            if (gx >= left && gx <= left + w && gy >= bottom && gy <= bottom + h) {
                double icon = popup.getInt("iconwidth") * mpp;
                int part = popup.getInt("showLR") == 0 ? 0 : gx < left + icon ? 1 : gx > left + w - icon ? 2 : 0;
                out.putString("kind", "popup");
                out.putInt("part", part);
                return out;
            }
        }
        List<Integer> ids = new ArrayList<Integer>(layers.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            Layer l = layers.get(ids.get(i));
            if (l.shown && l.clickable && l.data != null && pickItem(ids.get(i), l, gx, gy, tolerance, out)) {
                return out;
            }
        }
        for (Place p : places) {
            boolean hit = "indoor".equals(p.kind)
                    ? indoorLayer && Math.abs(gx - p.x) <= p.halfSize && Math.abs(gy - p.y) <= p.halfSize
                    : Math.hypot(gx - p.x, gy - p.y) <= tolerance;
            if (hit) {
                if ("indoor".equals(p.kind)) {
                    building = p;
                }
                out.putString("kind", p.kind);
                out.putString("name", p.name);
                out.putString("uid", p.uid);
                out.putInt("x", (int) p.x);
                out.putInt("y", (int) p.y);
                return out;
            }
        }
        return out;
    }

    /** Items are the points of the layer's JSON: "data"/"dataset" entries or "favcontents". */
    private static boolean pickItem(int id, Layer l, double gx, double gy, double tolerance, Bundle out) {
        try {
            JSONObject o = new JSONObject(l.data);
            JSONArray items = o.optJSONArray("data");
            if (items == null) {
                items = o.optJSONArray("dataset");
            }
            if (items == null) {
                items = o.optJSONArray("favcontents");
            }
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                JSONObject pt = it.optJSONObject("pt");
                double px = pt != null ? pt.optDouble("x") : it.has("ptx") ? it.optDouble("ptx") : it.optDouble("x");
                double py = pt != null ? pt.optDouble("y") : it.has("pty") ? it.optDouble("pty") : it.optDouble("y");
                if (Math.hypot(gx - px, gy - py) <= tolerance) {
                    out.putString("kind", "item");
                    out.putInt("layer", id);
                    out.putString("layername", l.name);
                    out.putInt("index", i);
                    // a favourite is known by its key (the add time), other items by their name
                    out.putString("name", it.optString("addtimesec", it.optString("name", it.optString("uscontent"))));
                    out.putString("uid", it.optString("uid", it.optString("uspoiuid")));
                    out.putInt("x", (int) px);
                    out.putInt("y", (int) py);
                    return true;
                }
            }
        } catch (Exception e) {
            // data that is not a point list has nothing to tap
        }
        return false;
    }
}

// Stand-in for the native search engine. There is no search server: the engine answers from a small
// data file beside it (citydata.json: cities, places, bus/subway stations and lines, bd09ll degrees,
// turned into map units with GeoUtils). Each request is searched in that data by its keyword, city,
// bounds, point or uid, with paging; the answer is kept under its result type and announced as the
// engine does (message 2000, arg1 = type, arg2 = error), after which the Java side calls
// GetSearchResult(h, type). A keyword naming an offer list (优惠, 团购) finds the places flagged with that
// offer (premium, groupon) as a list of that type (discount, groupon); a place's flags come with it in
// each list, a group-buy with its page on the place server, and its first offer and deal from the
// place server's data (stubs/shadows/host/place_deep.txt). The current-city search (type 16)
// answers the city nearest the bound's centre. Map and point share-urls, route-suggest and polygon searches are not answered. Route
// plans (types 3, 8, 9, 10) are computed by RoutePlanner from the same data. Short
// links: LongUrlSearch asks the short-link server (the local j.map.example, under the link's path) for
// the long URL it redirects to, and reports result type 7 ({"result_type":508,"url":...}; type 0 and
// no url when the server knows no such link). Share urls (bus and car plans, street view):
// shareUrl makes the long link from what the request carries, has the short-link server keep it under
// a new code and reports type 7 with the short link on the host the app's short-link entry opens; a place's
// (PoiDetailShareUrlSearch) is its page on the map site, for a place in the data. A shared point's id
// (PoiRGCByShortUrlSearch) is looked up on the short-link server, whose link for it holds the point.
// A line's first and last bus, its fare (as RoutePlanner prices a ride) and each station's next bus
// (as RoutePlanner times a bus plan's ride, at the engine's clock) come from the line's timetable.
package com.baidu.platform.comjni.map.search;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JNISearch {
    /** Error codes the Java side knows (SearchResultHolder.getErrorMessage). */
    static final int ERROR_NO_RESULT = 11;

    private static JSONObject data;
    private final Map<Integer, String> results = new HashMap<Integer, String>();

    public int Create() {
        return 1;
    }

    public int QueryInterface(int h) {
        return 0;
    }

    public int Release(int h) {
        return 0;
    }

    public String GetSearchResult(int h, int type) {
        if (type == 7) {
            return urlResult;
        }
        String plan = RoutePlanner.getResult(type);
        if (plan != null) {
            return plan;
        }
        synchronized (results) {
            return results.get(type);
        }
    }

    public void CancelRequest(int h) {
    }

    /** Keeps the answer under its type and sends the engine message; a null answer is "no result". */
    void deliver(int type, String result) {
        synchronized (results) {
            results.put(type, result);
        }
        MessageProxy.post(2000, type, result == null ? ERROR_NO_RESULT : 0);
    }

    /** Sends the engine message of a failed request of this type with the error code. */
    void fail(int type, int error) {
        MessageProxy.post(2000, type, error);
    }

    public boolean OneSearch(int h, Bundle b) {
        String key = b.getString("keyword");
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        key = key.trim();
        JSONObject city = cityOf(b);
        JSONObject named = cityNamed(key);
        if (named != null) {
            deliver(5, area(named));
            return true;
        }
        List<JSONObject> found = find(key, city.optInt("code"), null);
        if (found.isEmpty()) {
            Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
            for (JSONObject c : list("cities")) {
                int n = find(key, c.optInt("code"), null).size();
                if (n > 0) {
                    counts.put(c.optInt("code"), n);
                }
            }
            if (counts.size() > 1) {
                deliver(2, cityList(city, counts));
                return true;
            }
            if (counts.size() == 1) {
                city = cityByCode(counts.keySet().iterator().next());
                found = find(key, city.optInt("code"), null);
            }
        }
        sortIfAsked(found, b);
        deliver(1, page(11, key, city, found, b, null));
        return true;
    }

    /** The list's sort filter: "distance" puts the places nearest the request's location first. */
    private static void sortIfAsked(List<JSONObject> found, Bundle b) {
        Bundle ext = b.getBundle("extparams");
        if (ext != null && "distance".equals(ext.getString("pl_sort_type")) && b.getInt("loc_x") != 0) {
            sortByDistance(found, new Point(b.getInt("loc_x"), b.getInt("loc_y")));
        }
    }

    public boolean ForceSearch(int h, Bundle b) {
        String key = b.getString("keyword");
        JSONObject city = cityByCode(b.getInt("cityid"));
        if (key == null || city == null) {
            return false;
        }
        List<JSONObject> found = find(key.trim(), city.optInt("code"), null);
        sortIfAsked(found, b);
        deliver(1, page(11, key.trim(), city, found, b, null));
        return true;
    }

    public boolean AreaSearch(int h, Bundle b) {
        return boundSearch(b);
    }

    public boolean MapBoundSearch(int h, Bundle b) {
        return boundSearch(b);
    }

    private boolean boundSearch(Bundle b) {
        String key = b.getString("keyword");
        if (key == null || key.trim().isEmpty() || !b.containsKey("ll_x")) {
            return false;
        }
        int[] box = {b.getInt("ll_x"), b.getInt("ll_y"), b.getInt("ru_x"), b.getInt("ru_y")};
        Point center = new Point((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
        JSONObject city = nearestCity(center);
        List<JSONObject> found = find(key.trim(), 0, box);
        sortByDistance(found, center);
        // The list's distance filter: metres around the search centre.
        Bundle ext = b.getBundle("extparams");
        if (ext != null && ext.getString("distance", "").matches("\\d+")) {
            int metres = Integer.parseInt(ext.getString("distance"));
            found.removeIf(p -> GeoUtils.getDistance(center, point(p)) > metres);
        }
        deliver(1, page(21, key.trim(), city, found, b, center));
        return true;
    }

    public boolean GeneralPOISearch(int h, Bundle b) {
        return false;
    }

    public boolean RoutePlanByBus(int h, Bundle b) {
        return RoutePlanner.planBus(b);
    }

    public boolean RoutePlanByCar(int h, Bundle b) {
        return RoutePlanner.planCar(b);
    }

    public boolean RoutePlanByFoot(int h, Bundle b) {
        return RoutePlanner.planFoot(b);
    }

    public boolean POIDetailSearch(int h, String uid, Bundle b) {
        JSONObject place = byUid("places", uid);
        deliver(6, place == null ? null : detail(place));
        return true;
    }

    public boolean BusLineDetailSearch(int h, String cityId, String uid, Bundle b) {
        JSONObject line = byUid("lines", uid);
        deliver(12, line == null ? null : lineDetail(line));
        return true;
    }

    public boolean SuggestionSearch(int h, Bundle b) {
        String key = b.getString("keyword");
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        int cityId = b.getInt("cityid");
        List<JSONObject> found = findPlaces(key.trim(), cityId);
        final String prefix = key.trim();
        // The name equal to the keyword first, then names that begin with it.
        Collections.sort(found, (a, c) -> Integer.compare(rank(a.optString("name"), prefix),
                rank(c.optString("name"), prefix)));
        try {
            JSONObject out = new JSONObject().put("result_type", 13).put("keyword", key.trim());
            JSONArray names = new JSONArray(), addrs = new JSONArray(), cities = new JSONArray(),
                    districts = new JSONArray(), roads = new JSONArray(), ids = new JSONArray();
            for (JSONObject p : found.subList(0, Math.min(10, found.size()))) {
                JSONObject c = cityByCode(p.optInt("city"));
                names.put(p.optString("name"));
                addrs.put(p.optString("addr"));
                cities.put(c.optString("name"));
                districts.put(district(p.optString("addr")));
                roads.put("");
                ids.put(String.valueOf(c.optInt("code")));
            }
            deliver(13, out.put("poiname", names).put("poiaddr", addrs).put("cityname", cities)
                    .put("districtname", districts).put("roadname", roads).put("cityid", ids).toString());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public boolean ReverseGeocodeSearch(int h, int x, int y, Bundle b) {
        Point at = new Point(x, y);
        JSONObject city = nearestCity(at);
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject p : list("places")) {
            if (GeoUtils.getDistance(at, point(p)) <= 2000) {
                near.add(p);
            }
        }
        sortByDistance(near, at);
        try {
            // The nearest place whose address names a district: a station's addr holds its lines.
            String street = "";
            for (JSONObject p : near) {
                if (!district(p.optString("addr")).isEmpty()) {
                    street = p.optString("addr");
                    break;
                }
            }
            JSONObject out = new JSONObject().put("result_type", 44)
                    .put("address", city.optString("name") + street)
                    .put("point", new JSONObject().put("x", x).put("y", y))
                    .put("addr_detail", new JSONObject().put("city_code", city.optInt("code"))
                            .put("city", city.optString("name")).put("province", city.optString("name"))
                            .put("district", district(street)).put("street", street.substring(district(street).length()))
                            .put("street_number", ""));
            JSONArray surround = new JSONArray();
            for (JSONObject p : near.subList(0, Math.min(5, near.size()))) {
                Point pt = point(p);
                surround.put(new JSONObject().put("uid", p.optString("uid")).put("name", p.optString("name"))
                        .put("addr", p.optString("addr")).put("tel", p.optString("tel"))
                        .put("distance", (int) GeoUtils.getDistance(at, pt))
                        .put("point", new JSONObject().put("x", pt.x).put("y", pt.y)));
            }
            deliver(11, out.put("surround_poi", surround).toString());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public boolean MapShareUrlSearch(int h, int x, int y, int level) {
        return false;
    }

    public boolean PoiRGCShareUrlSearch(int h, int x, int y, String name, String address) {
        return false;
    }

    /** A place of the data: its page on the map site as the share link (result type 7). */
    public boolean PoiDetailShareUrlSearch(int h, String uid) {
        if (uid == null || byUid("places", uid) == null) {
            return false;
        }
        report(508, "http://map.example/mobile/?qt=inf&uid=" + uid);
        return true;
    }

    public boolean BusRouteShareUrlSearch(int h, Bundle b) {
        return shareUrl("qt=bt&s=bt", b);
    }

    public boolean CarRouteShareUrlSearch(int h, Bundle b) {
        return shareUrl("qt=nav&s=nav", b);
    }

    public boolean LongUrlSearch(int h, String url) {
        return resolveShortUrl(url);
    }

    private volatile String urlResult;

    /**
     * A share-url request: the long link holds the kind's query and what the request carries (an end
     * {x, y, name, cityid} under st_pt or en_pt as the route node sn or en with its city sc or ec, the
     * request's cityid as c, any other value under its own name), as the app's short-link entry reads
     * it back. The short-link server keeps it under a code, on a worker thread, and type 7 reports
     * the short link (no url when the server takes none).
     */
    private boolean shareUrl(String kind, Bundle b) {
        final StringBuilder query = new StringBuilder(kind);
        for (String key : new java.util.TreeSet<String>(b.keySet())) {
            Object value = b.get(key);
            if (value instanceof Bundle) {
                Bundle end = (Bundle) value;
                String side = "st_pt".equals(key) ? "s" : "e";
                query.append('&').append(side).append("n=").append(encode("1$$$$" + end.getInt("x") + ","
                        + end.getInt("y") + "$$" + (end.getString("name") == null ? "" : end.getString("name")) + "$$"));
                if (end.containsKey("cityid")) {
                    query.append('&').append(side).append("c=").append(end.getInt("cityid"));
                }
            } else if (value != null) {
                query.append('&').append("cityid".equals(key) ? "c" : key).append('=').append(encode(String.valueOf(value)));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String shortUrl = "";
                try {
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                            new java.net.URL("http://j.map.example/").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.getOutputStream().write(("http://map.example/mobile/?" + query)
                            .getBytes(StandardCharsets.UTF_8));
                    if (connection.getResponseCode() == 200) {
                        String code = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                        shortUrl = code.isEmpty() ? "" : "http://" + shortLinkHost() + "/" + code;
                    }
                    connection.disconnect();
                } catch (java.io.IOException | ReflectiveOperationException e) {
                    shortUrl = "";
                }
                report(shortUrl.isEmpty() ? 0 : 508, shortUrl);
            }
        }).start();
        return true;
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host whose links the app's short-link entry (JMapRouteHandler) takes. */
    private static String shortLinkHost() throws ReflectiveOperationException {
        java.lang.reflect.Field host = com.baidu.baidumaps.b.intent.JMapRouteHandler.class.getDeclaredField("J_MAP_HOST");
        host.setAccessible(true);
        return (String) host.get(null);
    }

    /** Keeps a url result (type 7) and sends its engine message. */
    private void report(int resultType, String url) {
        try {
            urlResult = new JSONObject().put("result_type", resultType).put("url", url).toString();
        } catch (JSONException e) {
            urlResult = null;
        }
        MessageProxy.post(2000, 7, 0);
    }

    /** Resolves the short link on a worker thread, as the engine does, and reports type 7. */
    private boolean resolveShortUrl(final String shortUrl) {
        final String path = android.net.Uri.parse(shortUrl).getEncodedPath();
        if (path == null || path.length() < 2) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String longUrl = longUrl(path);
                report(longUrl.isEmpty() ? 0 : 508, longUrl);
            }
        }).start();
        return true;
    }

    /** The long URL the short-link server redirects the path to; "" when it holds none. */
    private static String longUrl(String path) {
        String longUrl = "";
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL("http://j.map.example" + path).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                longUrl = connection.getHeaderField("Location");
            }
            connection.disconnect();
        } catch (java.io.IOException e) {
            longUrl = "";
        }
        return longUrl;
    }

    /**
     * A shared point (poiShareId): the short-link server keeps the share under its id, as a link whose
     * query holds the point (x, y in map units), its name and address; answered on a worker thread as
     * result type 14 ({"x", "y", "name", "address"}), no result when the server holds no such point.
     */
    public boolean PoiRGCByShortUrlSearch(int h, final String shareId) {
        if (shareId == null || shareId.trim().isEmpty()) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.net.Uri share = android.net.Uri.parse(longUrl("/" + encode(shareId.trim())));
                String x = share.isHierarchical() ? share.getQueryParameter("x") : null;
                String y = share.isHierarchical() ? share.getQueryParameter("y") : null;
                String point = null;
                try {
                    if (x != null && y != null && x.matches("\\d+") && y.matches("\\d+")) {
                        point = new JSONObject().put("result_type", 14).put("x", Integer.parseInt(x)).put("y", Integer.parseInt(y))
                                .put("name", share.getQueryParameter("name")).put("address", share.getQueryParameter("address")).toString();
                    }
                } catch (JSONException e) {
                    point = null;
                }
                deliver(14, point);
            }
        }).start();
        return true;
    }

    public boolean RecommandLinkSearch(int h) {
        return false;
    }

    /** The city of the bound's centre (result type 16, {"result_type":4,"code":...,"name":...}). */
    public boolean CurrentCitySearch(int h, Bundle b) {
        if (!b.containsKey("ll_x")) {
            return false;
        }
        JSONObject city = nearestCity(new Point((b.getInt("ll_x") + b.getInt("ru_x")) / 2, (b.getInt("ll_y") + b.getInt("ru_y")) / 2));
        try {
            deliver(16, currentCity(city).put("result_type", 4).toString());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public boolean StreetScapeShareUrlSearch(int h, Bundle b) {
        return shareUrl("qt=pano", b);
    }

    /**
     * Places of the data whose name, address or tag holds the keyword, those of the city first
     * (0: any city): what the personal-centre engine's common-place search answers from.
     */
    public static List<JSONObject> findPlaces(String key, int city) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : find(key, 0, null)) {
            if (!p.has("stops")) {
                out.add(p.optInt("city") == city ? out.size() - countOtherCities(out, city) : out.size(), p);
            }
        }
        return out;
    }

    private static int countOtherCities(List<JSONObject> places, int city) {
        int n = 0;
        for (JSONObject p : places) {
            n += p.optInt("city") == city ? 0 : 1;
        }
        return n;
    }

    private static int rank(String name, String key) {
        return name.equals(key) ? 0 : name.startsWith(key) ? 1 : 2;
    }

    /** Map-unit geo string ("x,y") of a place of the data. */
    public static String geoOf(JSONObject place) {
        return geo(place);
    }

    // ---- the data ----

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                InputStream in = JNISearch.class.getResourceAsStream("citydata.json");
                byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(
                        new File("stubs/com/baidu/platform/comjni/map/search/citydata.json").toPath());
                data = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("search data not readable", e);
            }
        }
        return data;
    }

    public static List<JSONObject> list(String name) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray array = data().optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    public static JSONObject byUid(String listName, String uid) {
        for (JSONObject o : list(listName)) {
            if (o.optString("uid").equals(uid)) {
                return o;
            }
        }
        return null;
    }

    static JSONObject cityByCode(int code) {
        for (JSONObject c : list("cities")) {
            if (c.optInt("code") == code) {
                return c;
            }
        }
        return null;
    }

    /** The city a keyword names ("上海" or "上海市"), else null. */
    static JSONObject cityNamed(String key) {
        for (JSONObject c : list("cities")) {
            String name = c.optString("name");
            if (key.equals(name) || key.equals(name.replaceFirst("市$", ""))) {
                return c;
            }
        }
        return null;
    }

    /** Map units of a place or city. */
    public static Point point(JSONObject o) {
        double[] m = GeoUtils.toMapUnits(o.optDouble("lng"), o.optDouble("lat"));
        return new Point((int) m[0], (int) m[1]);
    }

    static String geo(JSONObject o) {
        Point p = point(o);
        return p.x + "," + p.y;
    }

    public static JSONObject nearestCity(Point at) {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject c : list("cities")) {
            double d = GeoUtils.getDistance(at, point(c));
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * The request's city: its id or name (URL-encoded as the app hands a region, or plain), else the
     * city of the map's centre, else of the location.
     */
    static JSONObject cityOf(Bundle b) {
        String given = b.get("cityid") == null ? "" : android.net.Uri.decode(String.valueOf(b.get("cityid")));
        JSONObject city = given.matches("\\d+") ? cityByCode(Integer.parseInt(given)) : cityNamed(given);
        if (city == null && b.containsKey("ll_x")) {
            city = nearestCity(new Point((b.getInt("ll_x") + b.getInt("ru_x")) / 2,
                    (b.getInt("ll_y") + b.getInt("ru_y")) / 2));
        }
        if (city == null && b.getInt("loc_x") != 0) {
            city = nearestCity(new Point(b.getInt("loc_x"), b.getInt("loc_y")));
        }
        return city != null ? city : list("cities").get(0);
    }

    /**
     * Places and lines whose name, address or tag holds the keyword, in the city (0: any city) and
     * the box {llx, lly, rux, ruy} (null: anywhere).
     */
    static List<JSONObject> find(String key, int city, int[] box) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : list("places")) {
            Point pt = point(p);
            if ((city == 0 || p.optInt("city") == city)
                    && (box == null || pt.x >= box[0] && pt.x <= box[2] && pt.y >= box[1] && pt.y <= box[3])
                    && (p.optString("name").contains(key) || p.optString("addr").contains(key)
                    || p.optString("tag").contains(key) || OFFER_LISTS.containsKey(key)
                    && p.optString("flag").contains("\"" + OFFER_LISTS.get(key)[0] + "\""))) {
                out.add(p);
            }
        }
        for (JSONObject l : list("lines")) {
            if ((city == 0 || l.optInt("city") == city) && box == null && l.optString("name").contains(key)) {
                out.add(l);
            }
        }
        return out;
    }

    /** The offer lists a keyword asks for: the place flag each lists and the list's type (placeparam). */
    static final Map<String, String[]> OFFER_LISTS = Map.of("优惠", new String[] {"premium", "discount"},
            "团购", new String[] {"groupon", "groupon"});

    /** A place's kind (its first tag) in the app's place-type vocabulary; "" for a kind it has no type for. */
    static String placeType(String tag) {
        return PLACE_TYPES.getOrDefault(tag.replaceFirst(";.*", ""), "");
    }

    static final Map<String, String> PLACE_TYPES = Map.of("美食", "cater", "酒店", "hotel", "景点", "scope", "旅游景点", "scope");

    /** The place server's rows (place_deep.txt); none when it can't be read. */
    static List<String> placeServerRows() {
        try {
            return Files.readAllLines(new File("stubs/shadows/host/place_deep.txt").toPath(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // no place server data: the rows show no offer
            return Collections.emptyList();
        }
    }

    /** The first of a place's offers (sale) or deals (groupon) among the place server's rows. */
    static String[] firstOffer(List<String> rows, String kind, String uid) {
        for (String line : rows) {
            if (line.startsWith(kind + "|" + uid + "|")) {
                return line.split("\\|");
            }
        }
        return null;
    }

    static void sortByDistance(List<JSONObject> places, final Point center) {
        Collections.sort(places, (a, b) -> Double.compare(GeoUtils.getDistance(center, point(a)),
                GeoUtils.getDistance(center, point(b))));
    }

    /** "东城区..." -> "东城区"; "" when the address names no district. */
    static String district(String addr) {
        int i = addr.indexOf('区');
        return i < 0 ? "" : addr.substring(0, i + 1);
    }

    /** Poi type the parsers' callers use: 0 place, 1 bus stop, 2 bus line, 3 subway stop, 4 subway line. */
    static int poiType(JSONObject o) {
        switch (o.optString("kind")) {
        case "bus_station": return 1;
        case "bus": return 2;
        case "subway_station": return 3;
        case "subway": return 4;
        default: return 0;
        }
    }

    static JSONObject currentCity(JSONObject city) throws JSONException {
        return new JSONObject().put("type", 2).put("code", city.optInt("code")).put("name", city.optString("name"))
                .put("level", 12).put("sup_bus", true).put("sup_subway", true).put("sup_lukuang", true)
                .put("geo", geo(city));
    }

    /** One page of a place search (result type 1). */
    static String page(int resultType, String key, JSONObject city, List<JSONObject> found, Bundle b, Point center) {
        int size = b.getInt("count", 10) > 0 ? b.getInt("count", 10) : 10;
        int from = Math.max(0, b.getInt("pagenum")) * size;
        if (found.isEmpty() || from >= found.size()) {
            return null;
        }
        Point loc = b.getInt("loc_x") != 0 ? new Point(b.getInt("loc_x"), b.getInt("loc_y")) : center;
        // the accurate matches (acc_flag 1) first, as the list shows them before the hidden ones
        found.sort(java.util.Comparator.comparingInt(p -> p.optString("name").contains(key) ? 0 : 1));
        try {
            JSONArray pois = new JSONArray();
            List<String> offers = placeServerRows();
            for (JSONObject p : found.subList(from, Math.min(found.size(), from + size))) {
                boolean line = p.has("stops");
                JSONObject at = line ? byUid("places", p.optJSONArray("stops").optString(0)) : p;
                String tag = p.optString("tag");
                JSONObject poi = new JSONObject().put("uid", p.optString("uid")).put("sep_char", p.optString("uid"))
                        .put("name", p.optString("name")).put("type", poiType(p)).put("geo", geo(at))
                        .put("addr", line ? stopNames(p) : p.optString("addr")).put("tel", p.optString("tel"))
                        .put("detail", 1).put("acc_flag", p.optString("name").contains(key) ? 1 : 0)
                        .put("distance", loc == null ? 0 : (int) GeoUtils.getDistance(loc, point(at)));
                if (!line && poiType(p) == 0) {
                    JSONObject place = new JSONObject().put("src_name", placeType(tag)).put("tag", tag);
                    // its offers: the flags, and a group-buy's page on the place server
                    if (p.has("flag")) {
                        place.put("flag", p.optJSONArray("flag"));
                        for (String[] offer : OFFER_LISTS.values()) {
                            if (p.optString("flag").contains("\"" + offer[0] + "\"")) {
                                place.put(offer[0] + "_flag", "1");
                            }
                        }
                    }
                    if (place.has("groupon_flag")) {
                        place.put("groupon_url_mobile", "http://client.map.example/place/v4/groupon?uid=" + p.optString("uid"));
                    }
                    // the first offer and deal that the place server holds, as the list rows show them
                    String[] sale = firstOffer(offers, "sale", p.optString("uid"));
                    if (place.has("premium_flag") && sale != null) {
                        place.put("discount_content", sale[2]).put("discount_dl", sale[5]);
                    }
                    String[] deal = firstOffer(offers, "groupon", p.optString("uid"));
                    if (place.has("groupon_flag") && deal != null) {
                        place.put("groupon_title", deal[2]).put("groupon_price", deal[3]).put("regular_price", deal[4])
                                .put("groupon_num", deal[5]);
                    }
                    poi.put("place", place);
                }
                pois.put(poi);
            }
            JSONObject out = new JSONObject().put("result_type", resultType).put("total", found.size())
                    .put("count", pois.length()).put("loc_attr", from / size).put("keyword", key)
                    .put("current_city", currentCity(city)).put("pois", pois)
                    .put("placeparam", new JSONObject().put("type", OFFER_LISTS.containsKey(key) ? OFFER_LISTS.get(key)[1]
                            : placeType(found.get(0).optString("tag"))));
            if (center != null) {
                out.put("radius", (b.getInt("ru_x") - b.getInt("ll_x")) / 2);
            }
            // a general result (op_gel): the page holds places or stations of their own, not only lines
            out.put("op_gel", found.subList(from, Math.min(found.size(), from + size)).stream().anyMatch(p -> !p.has("stops")));
            return out.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    static String stopNames(JSONObject line) {
        JSONArray stops = line.optJSONArray("stops");
        JSONObject first = byUid("places", stops.optString(0));
        JSONObject last = byUid("places", stops.optString(stops.length() - 1));
        return first.optString("name") + "-" + last.optString("name");
    }

    /** Cities holding results for a keyword the request's city lacks (result type 2). */
    static String cityList(JSONObject city, Map<Integer, Integer> counts) {
        try {
            JSONArray citys = new JSONArray();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                citys.put(new JSONObject().put("code", e.getKey()).put("num", e.getValue())
                        .put("name", cityByCode(e.getKey()).optString("name")));
            }
            return new JSONObject().put("result_type", 2).put("count", counts.size()).put("current_null", true)
                    .put("current_city", currentCity(city)).put("citys", citys).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** A city the keyword names (result type 5). */
    static String area(JSONObject city) {
        try {
            return new JSONObject().put("result_type", 5).put("type", 2).put("code", city.optInt("code"))
                    .put("name", city.optString("name")).put("level", 12).put("uid", String.valueOf(city.optInt("code")))
                    .put("sup_bus", true).put("sup_subway", true).put("sup_lukuang", true).put("geo", geo(city)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** A place's or station's detail (result type 6); a station lists the lines that stop there. */
    static String detail(JSONObject place) {
        try {
            Point pt = point(place);
            JSONObject base = new JSONObject().put("uid", place.optString("uid")).put("name", place.optString("name"))
                    .put("type", poiType(place)).put("address", place.optString("addr")).put("tel", place.optString("tel"))
                    .put("cityid", place.optInt("city")).put("geo", geo(place))
                    .put("point", new JSONObject().put("x", pt.x).put("y", pt.y));
            JSONArray lines = new JSONArray();
            for (JSONObject l : list("lines")) {
                if (l.optJSONArray("stops").toString().contains("\"" + place.optString("uid") + "\"")) {
                    lines.put(new JSONObject().put("addr", l.optString("name")).put("name", stopNames(l))
                            .put("uid", l.optString("uid")).putOpt("rt_info", nextVehicle(l, place.optString("uid"))));
                }
            }
            JSONObject out = new JSONObject().put("result_type", 6).put("baseinfo", base.put("buslines", lines));
            if ("subway_station".equals(place.optString("kind"))) {
                // A subway station's deep detail (type 5): each line with its terminal, first and
                // last train and a colour told apart by the line's uid.
                JSONArray subway = new JSONArray();
                for (JSONObject l : list("lines")) {
                    JSONArray stops = l.optJSONArray("stops");
                    if (stops.toString().contains("\"" + place.optString("uid") + "\"")) {
                        subway.put(new JSONObject().put("name", l.optString("name")).put("uid", l.optString("uid"))
                                .put("abb", l.optString("name").replaceAll("[^0-9A-Za-z]", ""))
                                .put("terminal", byUid("places", stops.optString(stops.length() - 1)).optString("name"))
                                .put("firsttime", l.optString("first")).put("lasttime", l.optString("last"))
                                .put("clr", String.format("0x%06X", l.optString("uid").hashCode() & 0xFFFFFF)));
                    }
                }
                out.put("deepdetail", new JSONObject().put("type", 5).put("lines", subway));
            }
            return out.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The line's next bus at the station now, as RoutePlanner times a bus plan's ride from the
     * line's timetable ({"next_vehicle":{remain_time, remain_stops, remain_dist}}); null when none runs.
     */
    static JSONObject nextVehicle(JSONObject line, String station) throws JSONException {
        JSONArray stops = line.optJSONArray("stops");
        int at = 0;
        while (at < stops.length() && !stops.optString(at).equals(station)) {
            at++;
        }
        int[] next = RoutePlanner.nextBus(line, new int[] {at, stops.length()}, RoutePlanner.now());
        return next == null ? null : new JSONObject().put("next_vehicle", new JSONObject().put("remain_time", next[0])
                .put("remain_stops", next[1]).put("remain_dist", next[2]));
    }

    /** A bus or subway line with its stations and path (result type 12), its times and fare from its data. */
    static String lineDetail(JSONObject line) {
        try {
            JSONArray stations = new JSONArray();
            StringBuilder path = new StringBuilder();
            JSONArray stops = line.optJSONArray("stops");
            for (int i = 0; i < stops.length(); i++) {
                JSONObject s = byUid("places", stops.optString(i));
                stations.put(new JSONObject().put("uid", s.optString("uid")).put("name", s.optString("name"))
                        .put("geo", geo(s)).putOpt("rt_info", nextVehicle(line, s.optString("uid"))));
                path.append(i == 0 ? "" : ";").append(geo(s));
            }
            JSONObject one = new JSONObject().put("uid", line.optString("uid")).put("name", line.optString("name"))
                    .put("starttime", line.optString("first")).put("endtime", line.optString("last"))
                    .put("maxprice", 100 * RoutePlanner.fare(line, RoutePlanner.rideLength(line, new int[] {0, stops.length() - 1})))
                    .put("ismonticket", true)
                    .put("geo", path.toString()).put("stations", stations);
            return new JSONObject().put("result_type", 12).put("count", 1).put("total", 1)
                    .put("details", new JSONArray().put(one)).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}

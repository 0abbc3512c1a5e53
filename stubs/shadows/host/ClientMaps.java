/*
 * Stand-in for the tour recommendation server (client.maps.example/?qt=event&event_type=LYZS):
 * event_cmd=list pages through the city's feature recommendations (c, rn, pn) of tourdata.json
 * beside this file; event_cmd=detail lists the places of one recommendation (rid) or of a
 * category (category: 著名景点, 特色美食, ...; matched to the places' tags) in the city, nearest to
 * the caller's location first (loc "(x,y)" in map units). Places come from the route and search
 * data (stubs/com/baidu/platform/comjni/map/search/citydata.json). The my-location page's nearby
 * places (event_type=my_loc&event_cmd=detail) are the places of that data within 5000 m of loc, nearest
 * first, up to 10 a tab, each tab (cater, fastfood, hotel, life, busstop) holding the places whose
 * tag or kind names it.
 */
package host;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.GeoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ClientMaps implements HttpHandler {
    private static final String TOURS = "stubs/shadows/host/tourdata.json";
    private static final String PLACES = "stubs/com/baidu/platform/comjni/map/search/citydata.json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Exchanges.form(exchange.getRequestURI().getRawQuery());
        byte[] body = new byte[0];
        int status = 404;
        try {
            if ("sbcomadd".equals(q.get("qt"))) {
                ClientMapPlace.postComment(exchange);
                return;
            }
            if ("event".equals(q.get("qt")) && "list".equals(q.get("event_cmd"))) {
                body = list(q).toString().getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if ("event".equals(q.get("qt")) && "detail".equals(q.get("event_cmd"))) {
                body = ("my_loc".equals(q.get("event_type")) ? nearby(q) : detail(q)).toString().getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject list(Map<String, String> q) throws JSONException, IOException {
        int city = number(q.get("c"));
        JSONArray all = read(TOURS).getJSONArray("recommendations");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("city") == city) {
                found.add(all.getJSONObject(i));
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject r : page(found, q)) {
            items.put(new JSONObject().put("rid", r.optString("rid")).put("title", r.optString("title"))
                    .put("description", r.optString("description")).put("pic_url", "")
                    .put("numberOfPOI", r.getJSONArray("pois").length()));
        }
        return answer(new JSONObject().put("total_num", found.size()).put("list", items), found.isEmpty());
    }

    private JSONObject detail(Map<String, String> q) throws JSONException, IOException {
        int city = number(q.get("c"));
        JSONObject tours = read(TOURS);
        JSONArray places = read(PLACES).getJSONArray("places");
        String title = q.get("category") == null ? "" : q.get("category");
        String description = "";
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONObject tour = find(tours.getJSONArray("recommendations"), "rid", q.get("rid"));
        if (tour != null) {
            title = tour.optString("title");
            description = tour.optString("description");
            JSONArray uids = tour.getJSONArray("pois");
            for (int i = 0; i < uids.length(); i++) {
                JSONObject p = find(places, "uid", uids.getString(i));
                if (p != null) {
                    found.add(p);
                }
            }
        } else {
            JSONArray tags = tours.getJSONObject("categories").optJSONArray(title);
            for (int i = 0; tags != null && i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                if (p.optInt("city") == city && tags.toString().contains("\"" + p.optString("tag") + "\"")) {
                    found.add(p);
                }
            }
        }
        final Point loc = location(q.get("loc"));
        if (loc != null) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distance(loc, a), distance(loc, b));
                }
            });
        }
        JSONArray pois = new JSONArray();
        for (JSONObject p : page(found, q)) {
            double[] m = GeoUtils.toMapUnits(p.optDouble("lng"), p.optDouble("lat"));
            pois.put(new JSONObject().put("name", p.optString("name")).put("uid", p.optString("uid"))
                    .put("addr", p.optString("addr")).put("tel", p.optString("tel")).put("city_id", p.optInt("city"))
                    .put("geo", Math.round(m[0]) + "," + Math.round(m[1]))
                    .put("dis", loc == null ? 0 : (int) Math.round(distance(loc, p)))
                    .put("show", new JSONObject().put("name", 1).put("address", 1).put("distance", loc == null ? 0 : 1))
                    .put("ext", new JSONObject().put("detail_info", new JSONObject().put("tag", p.optString("tag")))));
        }
        JSONObject list = new JSONObject().put("title", title).put("description", description)
                .put("numberOfPOI", found.size()).put("total_num", found.size()).put("pois", pois);
        return answer(new JSONObject().put("total_num", found.size()).put("list", list), found.isEmpty());
    }

    /** The words of a place's tag or kind that put it under each of the my-location page's tabs. */
    private static final String[][] TABS = {{"cater", "美食"}, {"fastfood", "小吃", "快餐"}, {"hotel", "酒店"},
            {"life", "景点", "购物", "休闲娱乐"}, {"busstop", "bus_station", "subway_station"}};

    /**
     * The my-location page's nearby places (event_type=my_loc): per tab, the places within 5000 m of
     * loc, nearest first, at most 10, as the page's parsers read them ("pois" an object by tab).
     */
    private JSONObject nearby(Map<String, String> q) throws JSONException, IOException {
        final Point loc = location(q.get("loc"));
        List<JSONObject> near = new ArrayList<JSONObject>();
        JSONArray places = read(PLACES).getJSONArray("places");
        for (int i = 0; loc != null && i < places.length(); i++) {
            if (distance(loc, places.getJSONObject(i)) <= 5000) {
                near.add(places.getJSONObject(i));
            }
        }
        near.sort(Comparator.comparingDouble(p -> distance(loc, p)));
        JSONObject tabs = new JSONObject();
        int total = 0;
        for (String[] tab : TABS) {
            JSONArray pois = new JSONArray();
            for (JSONObject p : near) {
                for (int w = 1; w < tab.length && pois.length() < 10; w++) {
                    if ((p.optString("tag") + ";" + p.optString("kind")).contains(tab[w])) {
                        double[] m = GeoUtils.toMapUnits(p.optDouble("lng"), p.optDouble("lat"));
                        int type = "bus_station".equals(p.optString("kind")) ? 1 : "subway_station".equals(p.optString("kind")) ? 3 : 0;
                        pois.put(new JSONObject().put("uid", p.optString("uid")).put("name", p.optString("name"))
                                .put("addr", p.optString("addr")).put("tel", p.optString("tel")).put("poiType", type)
                                .put("geo", Math.round(m[0]) + "," + Math.round(m[1])).put("dis", (int) Math.round(distance(loc, p)))
                                .put("show", new JSONObject().put("name", 1).put("address", 1).put("distance", 1))
                                .put("ext", new JSONObject().put("src_name", tab[0]).put("detail_info", new JSONObject()
                                        .put("tag", p.optString("tag").replace(';', ','))
                                        .put("premium_flag", p.optString("flag").contains("premium") ? 1 : 0)
                                        .put("groupon_flag", p.optString("flag").contains("groupon") ? 1 : 0))));
                        break;
                    }
                }
            }
            tabs.put(tab[0], pois);
            total += pois.length();
        }
        JSONObject list = new JSONObject().put("title", "").put("description", "").put("numberOfPOI", total).put("pois", tabs);
        return answer(new JSONObject().put("total_num", total).put("list", list), total == 0);
    }

    private static JSONObject answer(JSONObject result, boolean empty) throws JSONException {
        return new JSONObject().put("errorCode", empty ? 11 : 0).put("type", 0)
                .put("err_msg", empty ? "未搜索到结果" : "").put("result", result);
    }

    /** The rn items of page pn. */
    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> q) {
        int size = q.get("rn") == null ? 10 : Math.max(1, number(q.get("rn")));
        int from = Math.min(all.size(), number(q.get("pn")) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static double distance(Point loc, JSONObject p) {
        double[] m = GeoUtils.toMapUnits(p.optDouble("lng"), p.optDouble("lat"));
        return GeoUtils.getDistance(loc, new Point((int) m[0], (int) m[1]));
    }

    private static Point location(String loc) {
        Point p = loc == null ? null : GeoUtils.parsePoint(loc);
        return p == null || p.x <= 0 || p.y <= 0 ? null : p;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject read(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}

// Stand-in for the route server behind the native search engine (JNISearch's RoutePlanByBus,
// RoutePlanByCar, RoutePlanByFoot). It resolves the request's start and end (a point, a place uid, or
// a keyword looked up in citydata.json beside this file), plans bus plans from that file's lines
// (direct rides and one transfer at a shared station, walks to and from the stops) and car and
// walking routes along the streets' grid between the two points, with distances and times from the
// geometry, and answers as the engine does: engine message 2000 (arg1 the result type, arg2 an
// error code), after which GetSearchResult returns the result JSON for that type. The server's clock
// (now; a chosen departure, exptype "depall" with "exptime" "YYYY-MM-DD%20hh:mm" China time, instead
// when the request carries one, answered back as the plans' "exptime") gives each ride the line's
// next bus at the boarding stop from the line's timetable in the file (first and last departure from
// the terminal, a bus every N minutes, China time): seconds, stops and metres away. Types: 3 the
// start/end choices when an end is not yet one place, 8 car, 9 walk, 10 bus; errors: 11 nothing
// found, 13 bus across cities, 14 start and end too close.
package com.baidu.platform.comjni.map.search;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Works out every route answer in the calling thread from the local city data file, where Baidu's
 * search engine sends the request to its servers. Each plan call that has both ends resolves them,
 * then picks one answer: the address choices, an error, bus plans, or a car or walking route. It
 * stores that answer under a lock as the last result and posts message 2000 before returning true.
 * Only the latest answer is kept, so getResult for an earlier type gives null once a request of
 * another type has been answered. The data file is read once, on first use, from a path relative
 * to the working directory, and a read or parse failure comes out as IllegalStateException rather
 * than as an error code. The bus clock and chosen departure sit in static fields shared by all
 * requests and set without the lock, so bus requests running at the same time can read each
 * other's time.
 */
final class RoutePlanner {
    static final int TYPE_ADDRESS = 3;
    static final int TYPE_CAR = 8;
    static final int TYPE_FOOT = 9;
    static final int TYPE_BUS = 10;
    static final int ERR_NOT_FOUND = 11;
    static final int ERR_CROSS_CITY = 13;
    static final int ERR_TOO_CLOSE = 14;

    private static final String DATA = "stubs/com/baidu/platform/comjni/map/search/citydata.json";
    private static final double WALK_SPEED = 1.2;        // m/s
    private static final double CAR_SPEED = 8.3;         // m/s, 30 km/h in town
    private static final double BUS_SPEED = 4.5;         // m/s with its stops
    private static final double SUBWAY_SPEED = 9.0;      // m/s with its stops
    private static final int WAIT = 180;                 // s at each boarding
    private static final double STOP_REACH = 1200;       // m walked to or from a stop at most
    private static final double BUS_MIN = 300;           // m below which a bus plan is refused

    private static JSONObject data;
    private static long asked;                          // the time the bus plans are for
    private static String askedDeparture = "";          // its chosen departure, "": none
    private static int lastType;
    private static String lastResult;

    private RoutePlanner() {
    }

    /** The last answer, for GetSearchResult, when it is of that type. */
    static synchronized String getResult(int type) {
        return type == lastType ? lastResult : null;
    }

    static boolean planBus(Bundle b) {
        int city = cityOf(b.getString("cityid"));
        Bundle s = b.getBundle("start");
        Bundle e = b.getBundle("end");
        if (s == null || e == null) {
            return false;
        }
        End start = resolve(s.getInt("type"), s.containsKey("x"), s.getInt("x"), s.getInt("y"),
                s.getString("keyword"), s.getString("uid"), city);
        End end = resolve(e.getInt("type"), e.containsKey("x"), e.getInt("x"), e.getInt("y"),
                e.getString("keyword"), e.getString("uid"), city);
        Bundle ext = b.getBundle("extparams");
        asked = now();
        askedDeparture = "";
        if (ext != null && "depall".equals(ext.getString("exptype")) && ext.getString("exptime") != null) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
            format.setLenient(false);
            try {
                asked = format.parse(ext.getString("exptime").replace("%20", " ")).getTime();
                askedDeparture = format.format(asked);
            } catch (java.text.ParseException ex) {
                // no such time: planned for now
            }
        }
        return plan(TYPE_BUS, start, end, b.getInt("strategy", 3));
    }

    static boolean planCar(Bundle b) {
        return plan(TYPE_CAR, end(b, "start", "st_cityid"), end(b, "end", "en_cityid"), b.getInt("strategy"));
    }

    static boolean planFoot(Bundle b) {
        return plan(TYPE_FOOT, end(b, "start", "st_cityid"), end(b, "end", "en_cityid"), 0);
    }

    private static End end(Bundle b, String side, String cityKey) {
        int city = cityOf(b.getString(cityKey));
        return resolve(b.getInt(side + "type"), b.containsKey(side + "ptx"), b.getInt(side + "ptx"),
                b.getInt(side + "pty"), b.getString(side + "keyword"), b.getString(side + "uid"),
                city > 0 ? city : cityOf(b.getString("cityid")));
    }

    /** One end of a request: resolved to a single place or point, or the places it may mean. */
    private static final class End {
        String keyword = "";
        JSONObject place;                       // the one place, when resolved
        List<JSONObject> choices = new ArrayList<JSONObject>();
        Map<Integer, Integer> otherCities = new HashMap<Integer, Integer>();

        double x() {
            return mapUnits(place)[0];
        }

        double y() {
            return mapUnits(place)[1];
        }

        int city() {
            return place.optInt("city");
        }
    }

    private static End resolve(int type, boolean hasPoint, int x, int y, String keyword, String uid, int city) {
        End end = new End();
        end.keyword = keyword == null ? "" : keyword.trim();
        // A place uid counts when it names the place the keyword names (a uid left from an
        // earlier choice of the other place does not); else a point end, else the keyword.
        JSONObject byUid = uid == null || uid.length() == 0 ? null : placeByUid(uid);
        if (byUid != null && byUid.optString("name").equals(end.keyword)) {
            end.place = byUid;
            return end;
        }
        if (type == 1 && hasPoint && (x != 0 || y != 0)) {
            double[] ll = GeoUtils.toLonLat(x, y);
            JSONObject point = new JSONObject();
            try {
                point.put("uid", "").put("name", end.keyword).put("addr", "").put("lng", ll[0]).put("lat", ll[1])
                        .put("city", nearestCity(ll[0], ll[1]));
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
            end.place = point;
            return end;
        }
        if (end.keyword.length() == 0) {
            return end;
        }
        // A suggestion's text is the name, a space and the place's region (city and district).
        String name = end.keyword.replaceFirst(" .*", "");
        String region = end.keyword.substring(name.length()).trim();
        JSONArray places = data().optJSONArray("places");
        JSONObject exact = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.optJSONObject(i);
            if (!p.optString("name").contains(name)
                    || !(cityName(p.optInt("city")) + p.optString("addr")).contains(region)) {
                continue;
            }
            if (city <= 1 || p.optInt("city") == city) {
                end.choices.add(p);
                exact = p.optString("name").equals(name) ? p : exact;
            } else {
                Integer n = end.otherCities.get(p.optInt("city"));
                end.otherCities.put(p.optInt("city"), n == null ? 1 : n + 1);
            }
        }
        if (exact != null || end.choices.size() == 1) {
            end.place = exact != null ? exact : end.choices.get(0);
        }
        return end;
    }

    private static boolean plan(int type, End start, End end, int strategy) {
        try {
            if (start.place == null || end.place == null) {
                return deliver(TYPE_ADDRESS, choices(start, end).toString(), 0);
            }
            double distance = metres(start.x(), start.y(), end.x(), end.y());
            if (distance < 10 || (type == TYPE_BUS && distance < BUS_MIN)) {
                return deliver(type, null, ERR_TOO_CLOSE);
            }
            if (type == TYPE_BUS && start.city() != end.city()) {
                return deliver(type, null, ERR_CROSS_CITY);
            }
            JSONObject out = type == TYPE_BUS ? busPlans(start, end, strategy) : streetRoute(type, start, end, strategy);
            return out == null ? deliver(type, null, ERR_NOT_FOUND) : deliver(type, out.toString(), 0);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static synchronized boolean deliver(int type, String json, int error) {
        lastType = type;
        lastResult = json;
        MessageProxy.post(2000, type, error);
        return true;
    }

    /** The start/end choices (type 3): each end's places, or the other cities that hold it. */
    private static JSONObject choices(End start, End end) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("have_stprio", start.place != null).put("have_enprio", end.place != null)
                .put("have_stcitylist", start.place == null && start.choices.isEmpty() && !start.otherCities.isEmpty())
                .put("have_encitylist", end.place == null && end.choices.isEmpty() && !end.otherCities.isEmpty())
                .put("st_keyword", start.keyword).put("en_keyword", end.keyword);
        int stCity = start.place != null ? start.city() : start.choices.isEmpty() ? 0 : start.choices.get(0).optInt("city");
        int enCity = end.place != null ? end.city() : end.choices.isEmpty() ? 0 : end.choices.get(0).optInt("city");
        info.put("is_incity", stCity == 0 || enCity == 0 || stCity == enCity)
                .put("st_citycode", stCity).put("st_cityname", cityName(stCity))
                .put("en_citycode", enCity).put("en_cityname", cityName(enCity))
                .put("st_count", start.choices.size()).put("en_count", end.choices.size());
        JSONObject out = new JSONObject().put("result_type", TYPE_ADDRESS).put("address_info", info);
        out.put("startcitys", cityList(start)).put("endcitys", cityList(end));
        out.put("startpoints", pointList(start)).put("endpoints", pointList(end));
        return out;
    }

    private static JSONArray cityList(End end) throws JSONException {
        JSONArray list = new JSONArray();
        if (end.place == null && end.choices.isEmpty()) {
            for (Map.Entry<Integer, Integer> c : end.otherCities.entrySet()) {
                list.put(new JSONObject().put("code", c.getKey()).put("num", c.getValue()).put("name", cityName(c.getKey())));
            }
        }
        return list;
    }

    private static JSONArray pointList(End end) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : end.place != null ? Collections.singletonList(end.place) : end.choices) {
            list.put(new JSONObject().put("uid", p.optString("uid")).put("name", p.optString("name"))
                    .put("addr", p.optString("addr")).put("geo", geo(p)));
        }
        return list;
    }

    /** Car (8) or walking (9) route: along the street grid, first east-west, then north-south. */
    private static JSONObject streetRoute(int type, End start, End end, int strategy) throws JSONException {
        double speed = type == TYPE_CAR ? CAR_SPEED : WALK_SPEED;
        String verb = type == TYPE_CAR ? "行驶" : "步行";
        double cx = end.x();
        double cy = start.y();
        double first = metres(start.x(), start.y(), cx, cy);
        double second = metres(cx, cy, end.x(), end.y());
        JSONArray steps = new JSONArray();
        String heading = cx >= start.x() ? "东" : "西";
        String turnTo = end.y() >= cy ? "北" : "南";
        if (first >= 1) {
            steps.put(step(start.x(), start.y(), cx, cy, first, speed,
                    "从起点向" + heading + verb + Math.round(first) + "米", heading.equals("东") ? 3 : 9, 1));
        }
        if (second >= 1) {
            boolean left = heading.equals("东") == turnTo.equals("北");
            String text = (first >= 1 ? (left ? "左转" : "右转") + "，向" : "从起点向") + turnTo + verb
                    + Math.round(second) + "米，到达终点";
            steps.put(step(cx, cy, end.x(), end.y(), second, speed, text, turnTo.equals("北") ? 0 : 6,
                    first >= 1 ? (left ? 7 : 3) : 1));
        }
        int distance = (int) Math.round(first + second);
        int duration = (int) Math.round((first + second) / speed);
        JSONObject leg = new JSONObject().put("start_location", geo(start.place)).put("end_location", geo(end.place))
                .put("start_address", start.place.optString("name")).put("end_address", end.place.optString("name"))
                .put("distance", distance).put("duration", duration).put("steps", steps);
        JSONObject out = new JSONObject().put("result_type", type).put("total", 1).put("strategy", strategy)
                .put("avoid_jam", 0);
        ends(out, start, end);
        out.put("start_city", new JSONObject().put("code", start.city()).put("name", cityName(start.city())));
        out.put("end_city", new JSONObject().put("code", end.city()).put("name", cityName(end.city())));
        out.put("taxi", taxi(distance, (int) Math.round((first + second) / CAR_SPEED)));
        out.put("routes", new JSONObject().put("legs", leg));
        return out;
    }

    private static JSONObject step(double x0, double y0, double x1, double y1, double metres, double speed,
                                   String text, int direction, int turn) throws JSONException {
        return new JSONObject().put("path", geo(x0, y0) + ";" + geo(x1, y1)).put("type", 0)
                .put("description", text).put("start_desc", "").put("end_desc", "")
                .put("start_loc", geo(x0, y0)).put("end_loc", geo(x1, y1))
                .put("distance", (int) Math.round(metres)).put("duration", (int) Math.round(metres / speed))
                .put("direction", direction).put("area", 0).put("turn", turn);
    }

    /** One bus plan: walk, one or two rides (a transfer at a shared station), walk. */
    private static final class BusPlan {
        final List<JSONObject> lines = new ArrayList<JSONObject>();
        final List<int[]> rides = new ArrayList<int[]>();     // {from stop index, to stop index}
        double walk;
        double time;
        boolean subway;

        String key() {
            StringBuilder sb = new StringBuilder();
            for (JSONObject l : lines) {
                sb.append(l.optString("uid")).append('/');
            }
            return sb.toString();
        }
    }

    private static JSONObject busPlans(End start, End end, int strategy) throws JSONException {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        JSONArray all = data().optJSONArray("lines");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.optJSONObject(i);
            if (l.optInt("city") == start.city() && !(strategy == 6 && "subway".equals(l.optString("kind")))) {
                lines.add(l);
            }
        }
        Map<String, BusPlan> best = new HashMap<String, BusPlan>();
        for (JSONObject a : lines) {
            JSONArray sa = a.optJSONArray("stops");
            for (int i = 0; i < sa.length(); i++) {
                if (reach(start, sa.optString(i)) > STOP_REACH) {
                    continue;
                }
                for (int j = 0; j < sa.length(); j++) {
                    if (j != i && reach(end, sa.optString(j)) <= STOP_REACH) {
                        keep(best, busPlan(start, end, new JSONObject[] {a}, new int[][] {{i, j}}));
                    }
                    for (JSONObject b : lines) {
                        JSONArray sb = b.optJSONArray("stops");
                        for (int k = 0; j != i && b != a && k < sb.length(); k++) {
                            if (!sb.optString(k).equals(sa.optString(j))) {
                                continue;
                            }
                            for (int m = 0; m < sb.length(); m++) {
                                if (m != k && reach(end, sb.optString(m)) <= STOP_REACH) {
                                    keep(best, busPlan(start, end, new JSONObject[] {a, b}, new int[][] {{i, j}, {k, m}}));
                                }
                            }
                        }
                    }
                }
            }
        }
        List<BusPlan> plans = new ArrayList<BusPlan>(best.values());
        if (plans.isEmpty()) {
            return null;
        }
        final int order = strategy;
        Collections.sort(plans, new Comparator<BusPlan>() {
            @Override
            public int compare(BusPlan p, BusPlan q) {
                int c = order == 4 ? p.lines.size() - q.lines.size() : 0;
                c = c != 0 ? c : order == 5 ? Double.compare(p.walk, q.walk) : 0;
                return c != 0 ? c : Double.compare(p.time, q.time);
            }
        });
        JSONArray routes = new JSONArray();
        boolean subway = false;
        for (BusPlan p : plans.subList(0, Math.min(5, plans.size()))) {
            routes.put(new JSONObject().put("legs", busLeg(start, end, p)));
            subway |= p.subway;
        }
        JSONObject out = new JSONObject().put("result_type", TYPE_BUS).put("total", routes.length())
                .put("strategy", strategy).put("plankind", 0).put("have_subway", subway).put("exptime", askedDeparture);
        ends(out, start, end);
        double direct = metres(start.x(), start.y(), end.x(), end.y());
        out.put("taxi", taxi((int) Math.round(direct * 1.3), (int) Math.round(direct * 1.3 / CAR_SPEED)));
        out.put("routes", routes);
        return out;
    }

    private static void keep(Map<String, BusPlan> best, BusPlan p) {
        BusPlan old = best.get(p.key());
        if (old == null || p.time < old.time) {
            best.put(p.key(), p);
        }
    }

    private static BusPlan busPlan(End start, End end, JSONObject[] lines, int[][] rides) {
        BusPlan p = new BusPlan();
        JSONObject first = placeByUid(lines[0].optJSONArray("stops").optString(rides[0][0]));
        JSONObject last = placeByUid(lines[lines.length - 1].optJSONArray("stops").optString(rides[rides.length - 1][1]));
        p.walk = metres(start.x(), start.y(), mapUnits(first)[0], mapUnits(first)[1])
                + metres(mapUnits(last)[0], mapUnits(last)[1], end.x(), end.y());
        p.time = p.walk / WALK_SPEED;
        for (int i = 0; i < lines.length; i++) {
            p.lines.add(lines[i]);
            p.rides.add(rides[i]);
            boolean subway = "subway".equals(lines[i].optString("kind"));
            p.subway |= subway;
            p.time += WAIT + rideLength(lines[i], rides[i]) / (subway ? SUBWAY_SPEED : BUS_SPEED);
        }
        return p;
    }

    /** The fare in yuan of a ride of that length: 2 on a bus, 3 to 5 on the subway by distance. */
    static int fare(JSONObject line, double length) {
        return "subway".equals(line.optString("kind")) ? (length <= 6000 ? 3 : length <= 12000 ? 4 : 5) : 2;
    }

    static double rideLength(JSONObject line, int[] ride) {
        JSONArray stops = line.optJSONArray("stops");
        double sum = 0;
        int step = ride[1] > ride[0] ? 1 : -1;
        for (int i = ride[0]; i != ride[1]; i += step) {
            double[] a = mapUnits(placeByUid(stops.optString(i)));
            double[] b = mapUnits(placeByUid(stops.optString(i + step)));
            sum += metres(a[0], a[1], b[0], b[1]);
        }
        return sum;
    }

    private static JSONObject busLeg(End start, End end, BusPlan p) throws JSONException {
        JSONArray steps = new JSONArray();
        double[] from = {start.x(), start.y()};
        int distance = 0;
        int price = 0;
        for (int i = 0; i < p.lines.size(); i++) {
            JSONObject line = p.lines.get(i);
            int[] ride = p.rides.get(i);
            JSONArray stops = line.optJSONArray("stops");
            JSONObject on = placeByUid(stops.optString(ride[0]));
            JSONObject off = placeByUid(stops.optString(ride[1]));
            double[] at = mapUnits(on);
            double walk = metres(from[0], from[1], at[0], at[1]);
            if (walk >= 1) {
                steps.put(walkStep(from, at, walk, "步行" + Math.round(walk) + "米，到达" + on.optString("name")));
                distance += (int) Math.round(walk);
            }
            boolean subway = "subway".equals(line.optString("kind"));
            double length = rideLength(line, ride);
            int count = Math.abs(ride[1] - ride[0]);
            int fare = fare(line, length);
            price += fare;
            StringBuilder path = new StringBuilder();
            for (int s = ride[0]; ; s += ride[1] > ride[0] ? 1 : -1) {
                path.append(path.length() > 0 ? ";" : "").append(geo(placeByUid(stops.optString(s))));
                if (s == ride[1]) {
                    break;
                }
            }
            JSONObject vehicle = new JSONObject().put("name", line.optString("name")).put("type", subway ? 1 : 0)
                    .put("uid", line.optString("uid")).put("start_uid", on.optString("uid"))
                    .put("end_uid", off.optString("uid")).put("start_name", on.optString("name"))
                    .put("end_name", off.optString("name")).put("stop_num", count).put("total_price", fare)
                    .put("zone_price", fare).put("start_time", line.optString("first"))
                    .put("end_time", line.optString("last"));
            int[] next = nextBus(line, ride, asked);
            if (next != null) {
                vehicle.put("remain_time", next[0]).put("remain_stops", next[1]).put("remain_dis", next[2]);
            }
            steps.put(new JSONObject().put("busline", new JSONArray().put(new JSONObject()
                    .put("distance", (int) Math.round(length))
                    .put("duration", (int) Math.round(length / (subway ? SUBWAY_SPEED : BUS_SPEED)))
                    .put("type", subway ? 1 : 3).put("start_location", geo(on)).put("end_location", geo(off))
                    .put("path_geo", path.toString())
                    .put("instructions", "乘坐" + line.optString("name") + "，经过" + count + "站，到达" + off.optString("name"))
                    .put("vehicle", vehicle))));
            distance += (int) Math.round(length);
            from = mapUnits(off);
        }
        double[] to = {end.x(), end.y()};
        double walk = metres(from[0], from[1], to[0], to[1]);
        if (walk >= 1) {
            steps.put(walkStep(from, to, walk, "步行" + Math.round(walk) + "米，到达终点"));
            distance += (int) Math.round(walk);
        }
        return new JSONObject().put("start_geo", geo(start.place)).put("end_geo", geo(end.place))
                .put("distance", distance).put("time", (int) Math.round(p.time))
                .put("start_address", start.place.optString("name")).put("end_address", end.place.optString("name"))
                .put("tip", 0).put("tip_text", "票价" + price + "元").put("steps", steps);
    }

    /**
     * The line's next bus at the boarding stop ride[0] at that time: {seconds, stops, metres} away;
     * null with no time or timetable, or when no bus leaves the terminal before the last departure.
     */
    static int[] nextBus(JSONObject line, int[] ride, long time) {
        int every = line.optInt("every") * 60;
        if (time <= 0 || every <= 0) {
            return null;
        }
        JSONArray stops = line.optJSONArray("stops");
        int terminal = ride[1] > ride[0] ? 0 : stops.length() - 1;
        double speed = "subway".equals(line.optString("kind")) ? SUBWAY_SPEED : BUS_SPEED;
        double offset = rideLength(line, new int[] {terminal, ride[0]}) / speed;
        java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        now.setTimeInMillis(time);
        int second = now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60
                + now.get(java.util.Calendar.SECOND);
        int first = daySeconds(line.optString("first"));
        double departure = first + Math.max(0, Math.ceil((second - offset - first) / every)) * every;
        if (departure > daySeconds(line.optString("last"))) {
            return null;
        }
        double travelled = Math.max(0, second - departure);
        int away = 0;
        for (int i = terminal; i != ride[0]; i += ride[0] > terminal ? 1 : -1) {
            away += rideLength(line, new int[] {terminal, i + (ride[0] > terminal ? 1 : -1)}) / speed > travelled ? 1 : 0;
        }
        return new int[] {(int) Math.round(departure + offset - second), away,
                (int) Math.round((offset - travelled) * speed)};
    }

    /** The server's clock (ms): now, or the time a run sets as the system property "route.server.time". */
    static long now() {
        return Long.getLong("route.server.time", System.currentTimeMillis());
    }

    /** "05:30" -> seconds of the day. */
    private static int daySeconds(String time) {
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60;
    }

    private static JSONObject walkStep(double[] from, double[] to, double walk, String text) throws JSONException {
        return new JSONObject().put("busline", new JSONArray().put(new JSONObject()
                .put("distance", (int) Math.round(walk)).put("duration", (int) Math.round(walk / WALK_SPEED))
                .put("type", 5).put("start_location", geo(from[0], from[1])).put("end_location", geo(to[0], to[1]))
                .put("path_geo", geo(from[0], from[1]) + ";" + geo(to[0], to[1])).put("instructions", text)));
    }

    /** Taxi estimate: 13 yuan for the first 3 km, 2.3 yuan a km after that. */
    private static JSONObject taxi(int metres, int seconds) throws JSONException {
        int price = (int) Math.round(13 + Math.max(0, metres - 3000) / 1000.0 * 2.3);
        return new JSONObject().put("remark", "打车约" + price + "元").put("distance", metres).put("duration", seconds)
                .put("total_price", price).put("detail", new JSONArray().put(new JSONObject().put("desc", "白天")
                        .put("start_price", "13").put("km_price", "2.3").put("total_price", String.valueOf(price))));
    }

    private static void ends(JSONObject out, End start, End end) throws JSONException {
        int city = start.city();
        JSONObject c = cityById(city);
        out.put("current_city", new JSONObject().put("code", city).put("name", cityName(city)).put("type", 2)
                .put("level", 12).put("sup_bus", true).put("sup_subway", true)
                .put("geo", c == null ? geo(start.place) : geo(c)));
        out.put("start_point", new JSONObject().put("name", start.place.optString("name"))
                .put("uid", start.place.optString("uid")).put("geo", geo(start.place))
                .put("bus_stop", start.place.optString("kind").endsWith("station")));
        out.put("end_point", new JSONObject().put("name", end.place.optString("name"))
                .put("uid", end.place.optString("uid")).put("geo", geo(end.place))
                .put("bus_stop", end.place.optString("kind").endsWith("station")));
    }

    /** Walking distance from an end to a station, in metres. */
    private static double reach(End end, String stationUid) {
        double[] p = mapUnits(placeByUid(stationUid));
        return metres(end.x(), end.y(), p[0], p[1]);
    }

    private static double metres(double x0, double y0, double x1, double y1) {
        return GeoUtils.getDistance(new com.baidu.platform.comapi.geo.Point((int) x0, (int) y0),
                new com.baidu.platform.comapi.geo.Point((int) x1, (int) y1));
    }

    private static double[] mapUnits(JSONObject p) {
        return GeoUtils.toMapUnits(p.optDouble("lng"), p.optDouble("lat"));
    }

    private static String geo(JSONObject p) {
        double[] m = mapUnits(p);
        return geo(m[0], m[1]);
    }

    private static String geo(double x, double y) {
        return String.format(Locale.US, "%d,%d", Math.round(x), Math.round(y));
    }

    /** A city id or name from the request; 0 when it names no city of the data. */
    private static int cityOf(String value) {
        if (value == null) {
            return 0;
        }
        JSONArray cities = data().optJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            if (value.equals(c.optString("name")) || value.equals(String.valueOf(c.optInt("code")))) {
                return c.optInt("code");
            }
        }
        return 0;
    }

    private static int nearestCity(double lng, double lat) {
        JSONArray cities = data().optJSONArray("cities");
        int code = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            double d = Math.hypot(c.optDouble("lng") - lng, c.optDouble("lat") - lat);
            if (d < best) {
                best = d;
                code = c.optInt("code");
            }
        }
        return code;
    }

    private static JSONObject cityById(int code) {
        JSONArray cities = data().optJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.optJSONObject(i).optInt("code") == code) {
                return cities.optJSONObject(i);
            }
        }
        return null;
    }

    private static String cityName(int code) {
        JSONObject c = cityById(code);
        return c == null ? "" : c.optString("name");
    }

    private static JSONObject placeByUid(String uid) {
        JSONArray places = data().optJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.optJSONObject(i).optString("uid").equals(uid)) {
                return places.optJSONObject(i);
            }
        }
        return null;
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("route data " + DATA + " unreadable", e);
            }
        }
        return data;
    }
}

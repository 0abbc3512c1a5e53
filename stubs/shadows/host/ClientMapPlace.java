/*
 * Stand-in for the place deep pages' server (client.map.example/place/v4/...), from the data beside
 * it (place_deep.txt) and the search data's places: comment?uid=&pn=&rn= pages through a place's
 * comments with their count and average rating; photo?uid= lists its photos (title and the colour
 * of a plain placeholder); sale?uid= its offers (title, terms, valid until, coupons taken);
 * groupon?uid= its group-buy deals (title, price, regular price, bought). A uid the search data
 * does not hold gets errorCode 1 and no list.
 * Other paths: 404. postComment answers a comment posted to the comment server (ClientMaps hands
 * it qt=sbcomadd): {"result":{"errorCode":N}}, 3 without a signed-in user (bduss), 21025 for an
 * empty text, 21012 for a text the place already has, 1 for a place the search data does not hold,
 * else 0, and the comment is kept (for this process) and listed with the others.
 */
package host;

import com.baidu.platform.comjni.map.search.JNISearch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientMapPlace implements HttpHandler {
    private static final String DATA = "stubs/shadows/host/place_deep.txt";
    private static final List<String[]> POSTED = new ArrayList<String[]>();
    /** The fields of a row of each kind (after kind and uid); "#" marks a number. */
    private static final Map<String, String[]> FIELDS = Map.of(
            "comment", new String[] {"user", "#rating", "content", "#pay"},
            "photo", new String[] {"title", "color"},
            "sale", new String[] {"title", "content", "until", "#taken"},
            "groupon", new String[] {"title", "#price", "#regular_price", "#bought"});

    /** A comment posted as a form (poiId, content, recomType, averagePay, bduss). */
    public static void postComment(HttpExchange exchange) throws IOException {
        Map<String, String> form = Exchanges.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String uid = form.getOrDefault("poiId", "");
        String content = form.getOrDefault("content", "").trim();
        int code = 0;
        try {
            JSONObject comments = answer("comment", Map.of("uid", uid, "rn", "1000"));
            if (form.getOrDefault("bduss", "").isEmpty()) {
                code = 3;
            } else if (content.isEmpty()) {
                code = 21025;
            } else if (comments.getInt("errorCode") != 0) {
                code = 1;
            } else if (comments.getJSONArray("list").toString().contains(JSONObject.quote(content))) {
                code = 21012;
            } else {
                synchronized (POSTED) {
                    POSTED.add(new String[] {"comment", uid, "我", form.getOrDefault("recomType", "0"), content,
                            form.getOrDefault("averagePay", "0")});
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        Exchanges.send(exchange, ("{\"result\":{\"errorCode\":" + code + "}}").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = Exchanges.query(exchange.getRequestURI().getRawQuery());
        String kind = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.equals("/place/v4/" + kind) && FIELDS.containsKey(kind)) {
            try {
                body = answer(kind, q).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // the pages ship with the app (file: origin) and read this answer from there
            exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        }
        Exchanges.send(exchange, body);
    }

    private static JSONObject answer(String kind, Map<String, String> q) throws JSONException, IOException {
        String uid = q.getOrDefault("uid", "");
        JSONObject place = JNISearch.byUid("places", uid);
        if (place == null) {
            return new JSONObject().put("errorCode", 1);
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] row = line.split("\\|");
            if (!line.startsWith("#") && row.length > 2 && row[0].equals(kind) && row[1].equals(uid)) {
                rows.add(row);
            }
        }
        synchronized (POSTED) {
            for (String[] row : POSTED) {
                if (row[0].equals(kind) && row[1].equals(uid)) {
                    rows.add(row);
                }
            }
        }
        int rn = number(q.get("rn"), 10);
        int pn = number(q.get("pn"), 0);
        JSONArray list = new JSONArray();
        double ratings = 0;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (kind.equals("comment")) {
                ratings += number(row[3], 0);
            }
            if (i >= pn * rn && i < (pn + 1) * rn) {
                JSONObject item = new JSONObject();
                String[] fields = FIELDS.get(kind);
                for (int f = 0; f < fields.length; f++) {
                    item.put(fields[f].replace("#", ""), fields[f].startsWith("#") ? number(row[f + 2], 0) : row[f + 2]);
                }
                list.put(item);
            }
        }
        JSONObject out = new JSONObject().put("errorCode", 0).put("uid", uid).put("name", place.optString("name"))
                .put("total", rows.size()).put("list", list);
        if (kind.equals("comment") && !rows.isEmpty()) {
            out.put("rating", Math.round(ratings * 10 / rows.size()) / 10.0);
        }
        return out;
    }

    private static int number(String text, int otherwise) {
        return text != null && text.matches("\\d+") ? Integer.parseInt(text) : otherwise;
    }
}

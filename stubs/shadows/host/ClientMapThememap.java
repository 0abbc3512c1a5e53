/*
 * Stand-in for the theme-map (ranked list) server, client.map.example/thememap/..., from the theme maps
 * in thememaps.json beside it (each: id, city, title, desc, creator, fav_num, pois). /thememap/list
 * ?pagenum=P&count=N&cityid=C answers page P (N a page) of the city's theme maps (all cities' while
 * the city is unknown, 0), most favoured first, with their total; /thememap/detail?uid=ID&pagenum=P&count=N answers that theme map with page P of
 * its places. An unknown theme map is 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientMapThememap implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = null;
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(
                    Paths.get("stubs/shadows/host/thememaps.json")), StandardCharsets.UTF_8));
            int page = number(query.get("pagenum"), 0);
            int count = Math.max(1, number(query.get("count"), 10));
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/list")) {
                List<JSONObject> city = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject theme = all.getJSONObject(i);
                    String cityId = query.getOrDefault("cityid", "0");
                    if (cityId.equals("0") || cityId.equals(theme.optString("city"))) {
                        city.add(theme);
                    }
                }
                city.sort((a, b) -> b.optInt("fav_num") - a.optInt("fav_num"));
                JSONArray content = new JSONArray();
                for (int i = page * count; i < Math.min(city.size(), (page + 1) * count); i++) {
                    JSONObject theme = new JSONObject(city.get(i).toString());
                    theme.put("poi_num", theme.getJSONArray("pois").length());
                    theme.remove("pois");
                    content.put(theme);
                }
                body = new JSONObject().put("total", city.size()).put("pn", page).put("content", content).toString();
            } else if (path.endsWith("/detail")) {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject theme = all.getJSONObject(i);
                    if (theme.optString("id").equals(query.get("uid"))) {
                        JSONArray pois = theme.getJSONArray("pois");
                        JSONArray shown = new JSONArray();
                        for (int j = page * count; j < Math.min(pois.length(), (page + 1) * count); j++) {
                            shown.put(pois.get(j));
                        }
                        theme.put("pois", shown);
                        body = new JSONObject().put("title", theme.optString("title")).put("total", pois.length())
                                .put("type", 1).put("content", new JSONArray().put(theme)).toString();
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

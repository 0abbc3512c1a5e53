/*
 * Stand-in for the promotion server (promote.example/imap/cfg/res/hr?qt=event&city=ID): answers
 * with the promotions it holds in promote.json beside this class that run in the asked city (an
 * item's "city" list holds the city id, or 0 for every city), as {"contents":{"version":V,"list":[...]}},
 * where V is made from the data's version and what is listed, so a client sees a change when its
 * list changes. A request without qt=event or without a numeric city
 * gets {"error":...} with status 400; any other path 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class PromoteImap implements HttpHandler {

    static final String DATA = "stubs/shadows/host/promote.json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!"/imap/cfg/res/hr".equals(exchange.getRequestURI().getPath())) {
            status = 404;
            body = "";
        } else {
            Map<String, String> query = Exchanges.form(exchange.getRequestURI().getRawQuery());
            String city = query.get("city");
            if (!"event".equals(query.get("qt")) || city == null || !city.matches("-?\\d+")) {
                status = 400;
                body = "{\"error\":\"qt=event and a numeric city are required\"}";
            } else {
                body = answer(Integer.parseInt(city));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(int city) throws IOException {
        try {
            return contents(city);
        } catch (JSONException e) {
            throw new IOException(DATA + ": " + e.getMessage(), e);
        }
    }

    static String contents(int city) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        JSONArray all = data.getJSONArray("list");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            JSONArray cities = item.optJSONArray("city");
            for (int j = 0; cities != null && j < cities.length(); j++) {
                if (cities.getInt(j) == 0 || cities.getInt(j) == city) {
                    list.put(item);
                    break;
                }
            }
        }
        JSONObject contents = new JSONObject();
        contents.put("version", data.getLong("version") * 100000L + (list.toString().hashCode() & 0xffff));
        contents.put("list", list);
        return new JSONObject().put("contents", contents).toString();
    }
}

/*
 * Stand-in for the user centre's footmarks server (client.map.example/?qt=sbcom&pn=&rn=, the
 * account token in the BDUSS cookie or the bduss parameter), reached through ClientMap: from the
 * records beside it (footmarks.txt) it answers page pn of rn footmarks ({"user":{},"page":{"pn",
 * "total"},"comments":[{name,addr,content,time,price,recom_type}]}); a request without a token
 * gets {"result":{"error":3}} (the token is missing or stale).
 */
package host;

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

public class UserCenterFootmarks implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.query(exchange.getRequestURI().getRawQuery());
        String token = query.getOrDefault("bduss", "");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (token.isEmpty() && cookie != null) {
            token = cookie.replaceFirst("(?s).*BDUSS=([^;]*).*", "$1").trim();
        }
        try {
            JSONObject answer = new JSONObject();
            if (token.isEmpty()) {
                answer.put("result", new JSONObject().put("error", 3));
            } else {
                List<String[]> rows = new ArrayList<String[]>();
                for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/footmarks.txt"))) {
                    if (!line.startsWith("#") && line.split("\\|", -1).length == 6) {
                        rows.add(line.split("\\|", -1));
                    }
                }
                int pn = Integer.parseInt(query.getOrDefault("pn", "0"));
                int rn = Integer.parseInt(query.getOrDefault("rn", "10"));
                JSONArray comments = new JSONArray();
                for (int i = pn * rn; i < Math.min(rows.size(), (pn + 1) * rn); i++) {
                    String[] row = rows.get(i);
                    comments.put(new JSONObject().put("name", row[0]).put("addr", row[1]).put("content", row[2])
                            .put("time", row[3]).put("price", Integer.parseInt(row[4])).put("recom_type", row[5]));
                }
                answer.put("result", new JSONObject().put("error", 0)).put("user", new JSONObject())
                        .put("page", new JSONObject().put("pn", pn).put("total", rows.size()))
                        .put("comments", comments);
            }
            Exchanges.send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | NumberFormatException e) {
            Exchanges.send(exchange, null);
        }
    }
}

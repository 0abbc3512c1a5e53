/*
 * Stand-in for the session server (client.map.example/session/sync?bduss=&loc_h=&loc_c=&cuid=):
 * keeps the home and company points it is sent under the account token, and answers
 * {"errNo":0,"bdState":1} for a token, {"errNo":0,"bdState":0} (no account) without one.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientMapSession implements HttpHandler {

    /** Per account token, the last home and company points sent ("home|company"). */
    public static final Map<String, String> SHORTCUTS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.form(exchange.getRequestURI().getRawQuery());
        String bduss = query.get("bduss");
        byte[] body = null;
        if (exchange.getRequestURI().getPath().equals("/session/sync")) {
            if (bduss != null && !bduss.isEmpty()) {
                SHORTCUTS.put(bduss, query.getOrDefault("loc_h", "") + "|" + query.getOrDefault("loc_c", ""));
            }
            body = ("{\"errNo\":0,\"bdState\":" + (bduss == null || bduss.isEmpty() ? 0 : 1) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}

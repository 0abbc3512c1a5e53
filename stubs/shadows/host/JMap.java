/*
 * Stand-in for the short-link server (j.map.example, which the search engine's stand-in asks for
 * the app's short links): GET /CODE answers 302 with Location set to the long URL that the links
 * in shortlinks.json beside this class hold for CODE, or 404 for a code it does not hold.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JMap implements HttpHandler {

    static final String DATA = "stubs/shadows/host/shortlinks.json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String longUrl;
        try {
            JSONObject links = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
            longUrl = code.isEmpty() ? null : links.optString(code, null);
        } catch (JSONException e) {
            throw new IOException(DATA + ": " + e.getMessage(), e);
        }
        if (longUrl != null) {
            exchange.getResponseHeaders().set("Location", longUrl);
        }
        exchange.sendResponseHeaders(longUrl != null ? 302 : 404, -1);
        exchange.close();
    }
}

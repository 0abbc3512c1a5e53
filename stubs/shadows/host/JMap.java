/*
 * Stand-in for the short-link server (j.map.example, which the search engine's stand-in asks for
 * the app's short links): GET /CODE answers 302 with Location set to the long URL that the links
 * in shortlinks.json beside this class hold for CODE, or 404 for a code it does not hold. POST /
 * with a long URL as its body (the search engine stand-in's share links) keeps that URL under a code
 * made from it, for this process, and answers the code.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class JMap implements HttpHandler {

    static final String DATA = "stubs/shadows/host/shortlinks.json";

    /** Links made by POST requests, by code. */
    private static final Map<String, String> MADE = new ConcurrentHashMap<String, String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String longUrl = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            CRC32 crc = new CRC32();
            crc.update(longUrl.getBytes(StandardCharsets.UTF_8));
            byte[] code = Long.toString(crc.getValue(), 36).getBytes(StandardCharsets.UTF_8);
            if (!longUrl.isEmpty()) {
                MADE.put(new String(code, StandardCharsets.UTF_8), longUrl);
            }
            exchange.sendResponseHeaders(longUrl.isEmpty() ? 400 : 200, longUrl.isEmpty() ? -1 : code.length);
            if (!longUrl.isEmpty()) {
                exchange.getResponseBody().write(code);
            }
            exchange.close();
            return;
        }
        String code = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String longUrl;
        try {
            JSONObject links = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
            longUrl = code.isEmpty() ? null : links.optString(code, MADE.get(code));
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

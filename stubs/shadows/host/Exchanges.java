/*
 * Helpers of the server stand-ins (not a handler): the decoded query of a request, the MD5 of a
 * package, and sending an answer (null: 404).
 */
package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class Exchanges {

    private Exchanges() {
    }

    /** The decoded query, '+' kept as itself (the components send JSON in it). */
    static Map<String, String> query(String raw) {
        return decode(raw, false);
    }

    /**
     * The decoded query of a form-encoded request ('+' a space); a pair whose escapes can't be
     * decoded stays as sent.
     */
    static Map<String, String> form(String raw) {
        return decode(raw, true);
    }

    private static Map<String, String> decode(String raw, boolean form) {
        Map<String, String> out = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                try {
                    out.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            URLDecoder.decode(form ? value : value.replace("+", "%2B"), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    if (!form) {
                        throw e;
                    }
                    out.put(key, value);
                }
            }
        }
        return out;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}

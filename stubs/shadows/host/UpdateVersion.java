/*
 * Stand-in for the version server (update.example/version/...), from the data beside it
 * (versions.txt). /version/check?key=K&sv=V answers, as JSON, the newest version released for the
 * product key K when it is above the running version V (number by number), with its package's
 * name, size and MD5, the force level and the notes; else {"filesize":0}. /version/file?name=F
 * answers the package F: its size in bytes made from its name. Unknown files are 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class UpdateVersion implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.form(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String[] newest = null;
        byte[] body = null;
        for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/versions.txt"))) {
            String[] row = line.split("\\|", 7);
            if (line.startsWith("#") || row.length < 7) {
                continue;
            }
            if (path.endsWith("/check") && row[0].equals(query.get("key"))
                    && compare(row[1], query.getOrDefault("sv", "0")) > 0
                    && (newest == null || compare(row[1], newest[1]) > 0)) {
                newest = row;
            }
            if (path.endsWith("/file") && row[3].equals(query.get("name"))) {
                body = pack(row);
            }
        }
        if (path.endsWith("/check")) {
            body = (newest == null ? "{\"filesize\":0}" : "{\"version\":\"" + newest[1] + "\",\"force\":"
                    + newest[2] + ",\"file\":\"" + newest[3] + "\",\"filesize\":" + newest[4]
                    + ",\"timestamp\":" + newest[5] + ",\"md5sum\":\"" + Exchanges.md5(pack(newest))
                    + "\",\"desc\":\"" + newest[6].replace("\"", "\\\"") + "\",\"oem\":\""
                    + newest[0].replaceFirst("^map\\.android\\.", "") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static byte[] pack(String[] row) {
        byte[] out = new byte[Integer.parseInt(row[4])];
        int seed = row[3].hashCode();
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (seed + i * 7);
        }
        return out;
    }
}

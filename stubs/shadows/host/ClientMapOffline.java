/*
 * Stand-in for the offline-map data and update server (client.map.example/offline/...), from the
 * data beside it (offline_cities.txt). /offline/cities answers the catalogue as JSON: its date,
 * the hot city ids, the base map and every province with its cities (id, name, type: 2 base map,
 * 1 province, 0 city; pack size and version, centre and map level);
 * /offline/pack?city=ID[&from=OFFSET] answers that city's pack from the byte offset, the pack
 * being the city's size in bytes made from its id and version; an unknown city is 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientMapOffline implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/offline_cities.txt"))) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\\|"));
            }
        }
        Map<String, String> query = Exchanges.form(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.endsWith("/cities")) {
            body = catalogue(rows).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/pack")) {
            for (String[] row : rows) {
                if (!row[0].equals("P") && row.length > 5 && row[1].equals(query.get("city"))) {
                    body = pack(row, Long.parseLong(query.getOrDefault("from", "0")));
                }
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String catalogue(List<String[]> rows) {
        StringBuilder all = new StringBuilder();
        String time = "0";
        String hot = "";
        for (String[] row : rows) {
            if (row[0].equals("time")) {
                time = row[1];
            } else if (row[0].equals("hot")) {
                hot = String.join(",", java.util.Arrays.copyOfRange(row, 1, row.length));
            } else if (row[0].equals("P") || row[0].equals("B") || (row[0].equals("C") && row[3].equals("0"))) {
                all.append(all.length() > 0 ? "," : "").append(entry(row, rows));
            }
        }
        return "{\"time\":" + time + ",\"hot\":[" + hot + "],\"all\":[" + all + "]}";
    }

    private static String entry(String[] row, List<String[]> rows) {
        if (!row[0].equals("P")) {
            return "{\"id\":" + row[1] + ",\"name\":\"" + row[2] + "\",\"type\":" + (row[0].equals("B") ? 2 : 0)
                    + ",\"size\":" + row[4]
                    + ",\"version\":" + row[5] + ",\"x\":" + row[6] + ",\"y\":" + row[7] + ",\"level\":" + row[8] + "}";
        }
        StringBuilder cities = new StringBuilder();
        for (String[] city : rows) {
            if (city[0].equals("C") && city[3].equals(row[1])) {
                cities.append(cities.length() > 0 ? "," : "").append(entry(city, rows));
            }
        }
        return "{\"id\":" + row[1] + ",\"name\":\"" + row[2] + "\",\"type\":1,\"cities\":[" + cities + "]}";
    }

    private static byte[] pack(String[] city, long from) {
        int size = Integer.parseInt(city[4]);
        byte[] out = new byte[(int) Math.max(0, size - from)];
        int seed = Integer.parseInt(city[1]) * 31 + city[5].hashCode();
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (seed + from + i);
        }
        return out;
    }
}

/*
 * Stand-in for the map client server's nearby-count query (client.map.example/?qt=nba), from the
 * data beside it (radar_places.txt): for each category of wd (split at "$$") it counts the places of
 * city c within r map units of (nb_x, nb_y) (map units, as the app's coordinate maths makes them),
 * and answers {"result":{"result_array":[{"return_query":CATEGORY,"total":N},...]}} in wd's order.
 * The user centre's footmarks (qt=sbcom) are answered by UserCenterFootmarks. Other queries (the
 * tour recommendation list of the nearby page's "特色推荐") are answered as ClientMaps answers them.
 */
package host;

import com.baidu.platform.comjni.tools.GeoUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class ClientMap extends ClientMaps {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.query(exchange.getRequestURI().getRawQuery());
        if ("sbcom".equals(query.get("qt"))) {
            new UserCenterFootmarks().handle(exchange);
            return;
        }
        if (!"nba".equals(query.get("qt"))) {
            super.handle(exchange);
            return;
        }
        double x = Double.parseDouble(query.getOrDefault("nb_x", "0"));
        double y = Double.parseDouble(query.getOrDefault("nb_y", "0"));
        double r = Double.parseDouble(query.getOrDefault("r", "500"));
        List<String> places = Files.readAllLines(Paths.get("stubs/shadows/host/radar_places.txt"));
        StringBuilder out = new StringBuilder("{\"result\":{\"result_array\":[");
        String[] categories = query.getOrDefault("wd", "").split("\\$\\$");
        for (int i = 0; i < categories.length; i++) {
            int total = 0;
            for (String line : places) {
                String[] row = line.trim().split("\\s+");
                if (line.startsWith("#") || row.length < 5 || !row[0].equals(query.get("c"))
                        || !row[3].equals(categories[i])) {
                    continue;
                }
                double[] at = GeoUtils.toMapUnits(Double.parseDouble(row[1]), Double.parseDouble(row[2]));
                if (Math.hypot(at[0] - x, at[1] - y) <= r) {
                    total++;
                }
            }
            out.append(i == 0 ? "" : ",").append("{\"return_query\":\"").append(categories[i])
                    .append("\",\"total\":").append(total).append('}');
        }
        Exchanges.send(exchange, out.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
    }
}

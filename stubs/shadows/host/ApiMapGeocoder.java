/*
 * Stand-in for the reverse geocoder (api.map.example/geocoder), from the data beside it
 * (radar_cities.txt): ?location=LAT,LON&output=json answers the city whose box holds the point, as
 * {"status":"OK","result":{"location":{...},"cityCode":C,"addressComponent":{"city":NAME}}}; a point
 * in no city, or no valid location, gets {"status":"NO_RESULT"}.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApiMapGeocoder implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer = "{\"status\":\"NO_RESULT\"}";
        String[] location = Exchanges.query(exchange.getRequestURI().getRawQuery())
                .getOrDefault("location", "").split(",");
        try {
            double lat = Double.parseDouble(location[0]);
            double lon = Double.parseDouble(location[1]);
            for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/radar_cities.txt"))) {
                String[] row = line.trim().split("\\s+");
                if (!line.startsWith("#") && row.length == 6 && lon >= Double.parseDouble(row[2])
                        && lat >= Double.parseDouble(row[3]) && lon <= Double.parseDouble(row[4])
                        && lat <= Double.parseDouble(row[5])) {
                    answer = "{\"status\":\"OK\",\"result\":{\"location\":{\"lng\":" + lon + ",\"lat\":" + lat
                            + "},\"cityCode\":\"" + row[0] + "\",\"addressComponent\":{\"city\":\"" + row[1]
                            + "\"}}}";
                    break;
                }
            }
        } catch (RuntimeException e) {
            // no valid location: no result
        }
        Exchanges.send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Stand-in for the street-view server (client.map.example/streetscape/...), from the data beside
 * it (street_panos.txt). /streetscape/pano?pid=ID (or ?iid=ID, or ?uid=UID&type=T: the street
 * scene of POI UID, or with T "inter" the indoor scene of UID) answers the scene as the street engine reads it ({"streetId","streetName","address","name",
 * "mode","nightAvailable","alternateSceneId","defaultFloorIndex","floors":[{"name","pid"}]});
 * unknown scenes are 404. /streetscape/report.html?...&extend_street_id=ID answers the error
 * report form for that scene (its street and address, the device fields of the query) with the
 * close link bdapi://streetscape?type=close_report.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class ClientMapStreetscape implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.endsWith("/pano")) {
            String[] scene = find(query);
            answer = scene == null ? null : json(scene);
        } else if (path.endsWith("/report.html")) {
            query.put("pid", query.getOrDefault("extend_street_id", ""));
            String[] scene = find(query);
            answer = "<html><head><meta charset=\"utf-8\"><title>街景报错</title></head><body>"
                    + "<form method=\"post\" action=\"/streetscape/report.html\">"
                    + "<p>" + (scene == null ? "未知街景" : escape(scene[3] + " " + scene[4])) + "</p>"
                    + "<input type=\"hidden\" name=\"sid\" value=\"" + escape(query.get("pid")) + "\">"
                    + "<input type=\"hidden\" name=\"cuid\" value=\"" + escape(query.getOrDefault("cuid", ""))
                    + "\"><input type=\"hidden\" name=\"app\" value=\""
                    + escape(query.getOrDefault("mobile_app_version", "")) + "\">"
                    + "<textarea name=\"problem\"></textarea><button>提交</button></form>"
                    + "<a href=\"bdapi://streetscape?type=close_report\">关闭</a></body></html>";
        }
        Exchanges.send(exchange, answer == null ? null : answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String[] find(Map<String, String> query) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/street_panos.txt"))) {
            String[] row = line.split("\\|", -1);
            if (line.startsWith("#") || row.length < 8) {
                continue;
            }
            String kind = "inter".equals(query.get("type")) ? "indoor" : "street";
            if (row[1].equals(query.containsKey("iid") ? query.get("iid") : query.get("pid"))
                    || kind.equals(row[0]) && query.containsKey("uid")
                            && (row[1].equals(query.get("uid")) || row[2].equals(query.get("uid")))) {
                return row;
            }
        }
        return null;
    }

    private static String json(String[] row) {
        StringBuilder floors = new StringBuilder();
        for (String floor : row[7].isEmpty() ? new String[0] : row[7].split(",")) {
            String[] f = floor.split(":");
            floors.append(floors.length() == 0 ? "" : ",").append("{\"name\":\"").append(f[0])
                    .append("\",\"pid\":\"").append(f[1]).append("\"}");
        }
        return "{\"streetId\":\"" + row[1] + "\",\"streetName\":\"" + row[3] + "\",\"address\":\"" + row[4]
                + "\",\"name\":\"" + row[3] + "\",\"mode\":\"" + row[5] + "\",\"nightAvailable\":"
                + !row[6].isEmpty() + ",\"alternateSceneId\":\"" + row[6]
                + "\",\"defaultFloorIndex\":0,\"floors\":[" + floors + "]}";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}

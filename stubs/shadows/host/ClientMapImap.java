/*
 * Stand-in for the hot-word server (client.map.example/imap/cfg/res/hw?qt=hw&city=ID), from the
 * data beside it (hotwords.txt): answers the city's hot words as JSON ({"result":{"errorCode":0},
 * "contents":{"city":[ID],"version":V,"primary":[{text,color}],"normal":[{text}]}}), and
 * errorCode 1 with no contents for a city it holds none for. The new-message count
 * (/imap/mmc/mcenter/n) is answered by UserCenterMessages. Other /imap paths get the files under
 * stubs/server/client.map.example, else 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class ClientMapImap implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/imap/mmc/mcenter/n")) {
            new UserCenterMessages().handle(exchange);
            return;
        }
        if (path.equals("/imap/cfg/res/hw")) {
            Map<String, String> query = Exchanges.form(exchange.getRequestURI().getRawQuery());
            String answer = "{\"result\":{\"errorCode\":1}}";
            for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/hotwords.txt"))) {
                String[] row = line.split("\\|");
                if (!line.startsWith("#") && row.length == 4 && row[0].equals(query.get("city"))) {
                    answer = "{\"result\":{\"errorCode\":0},\"contents\":{\"city\":[" + row[0] + "],\"version\":"
                            + row[1] + ",\"primary\":[" + words(row[2]) + "],\"normal\":[" + words(row[3]) + "]}}";
                }
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File("stubs/server/client.map.example" + path);
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String words(String list) {
        StringBuilder out = new StringBuilder();
        for (String word : list.split(",")) {
            String[] parts = word.split(":");
            out.append(out.length() > 0 ? "," : "").append("{\"text\":\"").append(parts[0]).append("\"")
                    .append(parts.length > 1 ? ",\"color\":\"" + parts[1] + "\"" : "").append("}");
        }
        return out.toString();
    }
}

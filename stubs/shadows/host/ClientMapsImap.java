/*
 * Stand-in for the components' update server (client.maps.example/imap/...), from the data beside
 * it (component_updates.txt, packages in components/). /imap/dl/s/UpdateInfo.php?qt=upv&key=K
 * answers the newest version released for the update key K, its package's URL and the package's
 * MD5 ({"result":{"error":"0"},"content":{...}}); an unknown key or another qt gets error "1".
 * /imap/dl/s/files/NAME answers the package NAME; unknown packages are 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class ClientMapsImap implements HttpHandler {

    private static final String DIR = "stubs/shadows/host/";
    private static final String FILES = "/imap/dl/s/files/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith(FILES)) {
            File file = new File(DIR + "components", path.substring(FILES.length()));
            body = file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
        } else if (path.endsWith("/UpdateInfo.php")) {
            body = check(Exchanges.query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        }
        Exchanges.send(exchange, body);
    }

    private static String check(Map<String, String> query) throws IOException {
        if ("upv".equals(query.get("qt"))) {
            for (String line : Files.readAllLines(Paths.get(DIR + "component_updates.txt"))) {
                String[] row = line.trim().split("\\s+");
                if (!line.startsWith("#") && row.length == 3 && row[0].equals(query.get("key"))) {
                    byte[] pack = Files.readAllBytes(Paths.get(DIR + "components", row[2]));
                    return "{\"result\":{\"error\":\"0\"},\"content\":{\"version\":\"" + row[1]
                            + "\",\"file\":\"http://client.maps.example" + FILES + row[2]
                            + "\",\"md5sum\":\"" + Exchanges.md5(pack) + "\"}}";
                }
            }
        }
        return "{\"result\":{\"error\":\"1\"}}";
    }
}

/*
 * Stand-in for the download server of the navigation junction-image packs
 * (http://download.example/webgis-navi-image/...). It holds the packs listed in
 * DownloadWebgisNaviImage.properties beside it (pack version; package = province, size in bytes):
 * "config.json" is the pack list computed from them ({"version", "province":[{"name", "package",
 * "size"}]}), "<package>.dat" a pack: the 40-byte header the app reads the version from
 * (THEEXPANDMAPRESOFBAIDUNAVIGATION + version), then bytes made from the name and offset, served
 * whole or by Range (see CdnNavi). Unknown names get 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;

public class DownloadWebgisNaviImage implements HttpHandler {
    static final String HEADER = "THEEXPANDMAPRESOFBAIDUNAVIGATION";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Properties packs = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(
                "stubs/shadows/host/DownloadWebgisNaviImage.properties"), StandardCharsets.UTF_8)) {
            packs.load(in);
        }
        String version = packs.getProperty("version").trim();
        String name = exchange.getRequestURI().getPath().replaceFirst("^/webgis-navi-image/", "");
        if (name.equals("config.json")) {
            byte[] body;
            try {
                JSONArray list = new JSONArray();
                for (String pack : new TreeSet<String>(packs.stringPropertyNames())) {
                    if (!pack.equals("version")) {
                        String[] v = packs.getProperty(pack).split(",");
                        list.put(new JSONObject().put("name", v[0].trim()).put("package", pack)
                                .put("size", Long.parseLong(v[1].trim())));
                    }
                }
                body = new JSONObject().put("version", version).put("province", list).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        String pack = packs.getProperty(name.replaceFirst("\\.dat$", ""));
        if (!name.endsWith(".dat") || pack == null || name.startsWith("version")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] header = new byte[40];
        byte[] text = (HEADER + version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, header, 0, Math.min(40, text.length));
        CdnNavi.serve(exchange, name, Long.parseLong(pack.split(",")[1].trim()), header);
    }
}

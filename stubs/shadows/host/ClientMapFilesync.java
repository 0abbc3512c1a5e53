/*
 * Stand-in for the template server of the file-sync engine (client.map.example/filesync/...), from
 * the packs beside it (filesync/<module>/, the newest version of each module in its version.txt).
 * /filesync/check?module_ver=name_version,... answers {"data":[{"module","result","upgrade":{...}}]}:
 * result 1 with the new version, root folder, pack address and pack MD5 when the held pack is newer
 * (number by number), else result 0. /filesync/pack/<module>-<version>.zip answers the held pack as
 * a zip of <module>/<file> entries with the <module>/config.txt of their MD5s; other versions are 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ClientMapFilesync implements HttpHandler {
    private static final File PACKS = new File("stubs/shadows/host/filesync");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/filesync/check")) {
            String asked = Exchanges.form(exchange.getRequestURI().getRawQuery()).getOrDefault("module_ver", "");
            StringBuilder data = new StringBuilder();
            for (String moduleVersion : asked.split(",")) {
                int cut = moduleVersion.lastIndexOf('_');
                if (cut <= 0) {
                    continue;
                }
                String module = moduleVersion.substring(0, cut);
                String held = version(module);
                data.append(data.length() == 0 ? "" : ",").append("{\"module\":\"").append(module).append("\",\"result\":");
                if (held != null && compare(held, moduleVersion.substring(cut + 1)) > 0) {
                    data.append("1,\"upgrade\":{\"new_version\":\"").append(held).append("\",\"root_dir\":\"").append(module)
                            .append("\",\"up_addr\":\"http://client.map.example/filesync/pack/").append(module).append('-')
                            .append(held).append(".zip\",\"content_md5\":\"").append(Exchanges.md5(pack(module))).append("\"}}");
                } else {
                    data.append("0}");
                }
            }
            body = ("{\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/filesync/pack/") && path.endsWith(".zip")) {
            String name = path.substring("/filesync/pack/".length(), path.length() - 4);
            int cut = name.lastIndexOf('-');
            if (cut > 0 && name.substring(cut + 1).equals(version(name.substring(0, cut)))) {
                body = pack(name.substring(0, cut));
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String version(String module) throws IOException {
        File file = new File(new File(PACKS, module), "version.txt");
        return file.isFile() && !module.contains("/") && !module.contains(".")
                ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    private static byte[] pack(String module) throws IOException {
        File[] files = new File(PACKS, module).listFiles(File::isFile);
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder config = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                byte[] content = Files.readAllBytes(file.toPath());
                put(zip, module + "/" + file.getName(), content);
                config.append(config.length() == 0 ? "{" : ",").append('"').append(file.getName()).append("\":\"")
                        .append(Exchanges.md5(content)).append('"');
            }
            put(zip, module + "/config.txt", (config + "}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

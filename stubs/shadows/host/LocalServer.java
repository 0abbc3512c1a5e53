/*
 * Stand-in for the app's servers (the placeholder *.example hosts the code calls). stubs/hosts points
 * those hosts at this machine; this server answers them on port 80. A request for
 * http://HOST/SEG/...?QUERY goes to the class host.<Host><Seg> (HOST without ".example" and SEG in
 * camel case: client.map.example/place -> host.ClientMapPlace), else to host.<Host>, where such a
 * com.sun.net.httpserver.HttpHandler exists and computes the answer from the request; else it gets
 * the file stubs/server/HOST/PATH (what the real server sends as one fixed file), or 404.
 * The program's start and the tests run it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class LocalServer {

    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once per process. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final File root = new File("stubs/server");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String segment = path.replaceFirst("^/", "").replaceFirst("/.*", "");
            HttpHandler handler = handler(camel(host.replaceFirst("\\.example$", "")) + camel(segment));
            handler = handler != null ? handler : handler(camel(host.replaceFirst("\\.example$", "")));
            if (handler != null) {
                handler.handle(exchange);
                return;
            }
            File file = new File(new File(root, host), path);
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(null);
        server.start();
    }

    private static HttpHandler handler(String name) {
        try {
            return (HttpHandler) Class.forName("host." + name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private static String camel(String name) {
        StringBuilder out = new StringBuilder();
        for (String part : name.split("[^A-Za-z0-9]+")) {
            if (!part.isEmpty()) {
                out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return out.toString();
    }
}

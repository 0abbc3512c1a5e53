/*
 * Stand-in for the app's servers (the placeholder *.example hosts the code calls). stubs/hosts points
 * those hosts at this machine; this server answers them on port 80 from the files under stubs/server:
 * a request for http://HOST/PATH?QUERY gets the file stubs/server/HOST/PATH, or 404 where there is none.
 * The program's start and the tests run it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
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
            File file = new File(new File(root, host), exchange.getRequestURI().getPath());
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
}

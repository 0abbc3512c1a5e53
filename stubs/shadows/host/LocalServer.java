/*
 * Stand-in for the app's servers (the placeholder *.example hosts the code calls). stubs/hosts points
 * those hosts at this machine; this server answers them on port 80. A request for
 * http://HOST/SEG/...?QUERY goes to the class host.<Host><Seg> (HOST without ".example" and SEG in
 * camel case: client.map.example/place -> host.ClientMapPlace), else to host.<Host>, where such a
 * com.sun.net.httpserver.HttpHandler exists and computes the answer from the request; else it gets
 * the file stubs/server/HOST/PATH (what the real server sends as one fixed file), or 404.
 * https requests get the same answers on port 443, under a certificate made for the hosts on the
 * first start (target/local-server.p12) that this machine's Java is told to trust.
 * The program's start and the tests run it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
        HttpHandler answer = (HttpExchange exchange) -> {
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
        };
        server.createContext("/", answer);
        server.setExecutor(null);
        server.start();
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(secureContext()));
        secure.createContext("/", answer);
        secure.start();
    }

    /** The certificate of the hosts in stubs/hosts, made once, which this process trusts. */
    private static SSLContext secureContext() throws IOException {
        File store = new File("target/local-server.p12");
        char[] password = "local-server".toCharArray();
        try {
            if (!store.isFile()) {
                StringBuilder names = new StringBuilder("SAN=dns:localhost");
                for (String line : Files.readAllLines(new File("stubs/hosts").toPath())) {
                    if (line.startsWith("127.0.0.1 ")) {
                        names.append(",dns:").append(line.substring(10).trim());
                    }
                }
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "local-server", "-keyalg", "RSA", "-keysize", "2048",
                        "-dname", "CN=localhost", "-ext", names.toString(), "-validity", "3650",
                        "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(password)).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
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

/*
 * Stand-in for the download server of the voice pack (http://cdn.example/navi/NAME): serves the
 * files listed in CdnNavi.properties beside it (name = size in bytes). A file's bytes are made from
 * its name and offset, so any part of it is the same on every request; a "Range: bytes=A-[B]"
 * request gets that part (206, as the app's resumable download expects), other requests the whole
 * file (200); names not listed get 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CdnNavi implements HttpHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/navi/", "");
        Properties files = new Properties();
        try (InputStream in = new FileInputStream("stubs/shadows/host/CdnNavi.properties")) {
            files.load(in);
        }
        String size = files.getProperty(name);
        if (size == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        serve(exchange, name, Long.parseLong(size.trim()), new byte[0]);
    }

    /** Sends the file's bytes (the header, then bytes made from name and offset), or the part the Range header asks for. */
    static void serve(HttpExchange exchange, String name, long size, byte[] header) throws IOException {
        long from = 0, to = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        int seed = name.hashCode();
        byte[] buf = new byte[8192];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long at = from; at <= to; ) {
                int n = (int) Math.min(buf.length, to - at + 1);
                for (int i = 0; i < n; i++) {
                    buf[i] = at + i < header.length ? header[(int) (at + i)] : (byte) ((at + i) * 31 + seed);
                }
                out.write(buf, 0, n);
                at += n;
            }
        } catch (IOException e) {
            // the app stopped the download (pause)
        }
    }
}

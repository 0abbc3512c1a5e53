/*
 * Stand-in for the error report server (client.map.example/correction/...): the report dialog posts
 * what can be wrong (line=..., station=..., comma separated; the phone info after them) and gets a
 * form listing each as a choice, with a comment field; the form's submission (submit=1 with the
 * chosen items) is kept in this process and answered with a thank-you page naming them. The place
 * reports under /correction/poi go to ClientMapCorrectionPoi.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ClientMapCorrection implements HttpHandler {
    /** The submitted reports, each "path: chosen items | comment". */
    static final List<String> REPORTS = new ArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/correction/poi")) {
            new ClientMapCorrectionPoi().handle(exchange);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        List<String> items = new ArrayList<String>();
        List<String> chosen = new ArrayList<String>();
        String comment = "";
        boolean submit = false;
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq > 0 ? pair.substring(0, eq) : pair;
            String value = eq > 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            if ("line".equals(key) || "station".equals(key)) {
                for (String item : value.split(",")) {
                    if (item.trim().length() > 0) {
                        items.add(item.trim());
                    }
                }
            } else if ("item".equals(key)) {
                chosen.add(value);
            } else if ("comment".equals(key)) {
                comment = value;
            } else if ("submit".equals(key)) {
                submit = true;
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>报错</title>"
                + "</head><body>");
        if (submit) {
            synchronized (REPORTS) {
                REPORTS.add(path + ": " + String.join(",", chosen) + " | " + comment);
            }
            html.append("<p>感谢您的反馈</p>").append("<p>").append(escape(String.join("，", chosen))).append("</p>");
        } else {
            html.append("<form method=\"post\" action=\"").append(escape(path)).append("?submit=1\">");
            for (String item : items) {
                html.append("<label><input type=\"checkbox\" name=\"item\" value=\"").append(escape(item)).append("\">")
                        .append(escape(item)).append("</label><br>");
            }
            html.append("<textarea name=\"comment\" placeholder=\"其他问题\"></textarea><br>")
                    .append("<input type=\"submit\" value=\"提交\"></form>");
        }
        byte[] out = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Stand-in for the feedback server (portal.example/maps/mo/android/feedback): the tools page's
 * feedback dialog posts the phone info (key=value pairs, none when the engine gives none) and gets
 * the feedback form, which carries those pairs on as hidden fields, with a field for the text and
 * one for a contact. The form's post (submit=1) with a text is kept in this process and answered
 * with a thank-you page quoting it; without a text the form comes again, asking for one. Other
 * paths are not found.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PortalMaps implements HttpHandler {
    /** The feedback taken, each "text | contact | phone info". */
    static final List<String> FEEDBACK = new ArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/maps/mo/android/feedback")) {
            Exchanges.send(exchange, null);
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> posted = new TreeMap<String, String>(Exchanges.form(body));
        posted.putAll(Exchanges.form(exchange.getRequestURI().getRawQuery()));
        boolean submit = posted.remove("submit") != null;
        String text = posted.getOrDefault("content", "").trim();
        String contact = posted.getOrDefault("contact", "").trim();
        posted.remove("content");
        posted.remove("contact");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>意见反馈</title>"
                + "</head><body>");
        if (submit && !text.isEmpty()) {
            synchronized (FEEDBACK) {
                FEEDBACK.add(text + " | " + contact + " | " + posted);
            }
            html.append("<p>感谢您的反馈</p><p>").append(escape(text)).append("</p>");
            if (!contact.isEmpty()) {
                html.append("<p>我们会通过").append(escape(contact)).append("与您联系</p>");
            }
        } else {
            if (submit) {
                html.append("<p>请填写反馈内容</p>");
            }
            html.append("<form method=\"post\" action=\"/maps/mo/android/feedback?submit=1\">");
            for (Map.Entry<String, String> field : posted.entrySet()) {
                html.append("<input type=\"hidden\" name=\"").append(escape(field.getKey())).append("\" value=\"")
                        .append(escape(field.getValue())).append("\">");
            }
            html.append("<textarea name=\"content\" placeholder=\"请输入您的意见或建议\"></textarea><br>")
                    .append("<input name=\"contact\" placeholder=\"联系方式（选填）\" value=\"").append(escape(contact))
                    .append("\"><br><input type=\"submit\" value=\"提交\"></form>");
        }
        byte[] out = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Exchanges.send(exchange, out);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

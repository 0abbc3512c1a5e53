/*
 * Stand-in for the POI error-report server (client.map.example/correction/poi, handed on by
 * ClientMapCorrection): GET
 * /correction/poi?uid=... answers the report form for that uid (the app fills the place's fields
 * through the page's correctPOIInfo), and /correction/poi/submit?... answers the receipt built from
 * the submitted fields, with the link that takes the app back. Other paths are not found.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ClientMapCorrectionPoi implements HttpHandler {

    private static final String[] PROBLEMS = {"名称错误", "地址错误", "电话错误", "位置错误", "已关闭", "其他"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = Exchanges.form(exchange.getRequestURI().getRawQuery());
        String body;
        if (path.equals("/correction/poi") && q.containsKey("uid")) {
            body = form(q.get("uid"));
        } else if (path.equals("/correction/poi/submit") && q.containsKey("uid")) {
            body = receipt(q);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String form(String uid) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>纠错</title></head><body><form action=\"/correction/poi/submit\" method=\"get\">"
                + "<input type=\"hidden\" name=\"uid\" value=\"" + html(uid) + "\">"
                + "<p>名称 <input name=\"poiname\" id=\"poiname\"></p>"
                + "<p>地址 <input name=\"poiaddress\" id=\"poiaddress\"></p>"
                + "<p>电话 <input name=\"poitel\" id=\"poitel\"></p>");
        for (int i = 0; i < PROBLEMS.length; i++) {
            sb.append("<label><input type=\"radio\" name=\"problem\" value=\"").append(i)
                    .append(i == 0 ? "\" checked>" : "\">").append(PROBLEMS[i]).append("</label> ");
        }
        return sb.append("<p><textarea name=\"content\"></textarea></p><input type=\"hidden\" name=\"cuid\" id=\"cuid\">"
                + "<p><input type=\"submit\" value=\"提交\"></p></form><script>function correctPOIInfo(s){"
                + "var p=JSON.parse(s);['poiname','poiaddress','poitel','cuid'].forEach(function(k){"
                + "document.getElementById(k).value=p[k]||'';});}</script></body></html>").toString();
    }

    private static String receipt(Map<String, String> q) {
        int problem;
        try {
            problem = Integer.parseInt(q.getOrDefault("problem", "0"));
        } catch (NumberFormatException e) {
            problem = PROBLEMS.length - 1;
        }
        String kind = PROBLEMS[Math.max(0, Math.min(PROBLEMS.length - 1, problem))];
        String name = q.getOrDefault("poiname", "");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>纠错</title></head><body>"
                + "<p>已收到您对「" + html(name.isEmpty() ? q.get("uid") : name) + "」的纠错：" + kind + "</p>"
                + (q.getOrDefault("content", "").isEmpty() ? "" : "<p>" + html(q.get("content")) + "</p>")
                + "<p><a href=\"bdapi://goback\">返回</a></p></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

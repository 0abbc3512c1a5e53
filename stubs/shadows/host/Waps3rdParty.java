/*
 * Stand-in for the third-party page server's photo-upload result page (waps.example/3rd_party/,
 * which the upload's success page posts to). POST ?act=ugc with the form "bduss=...&json_data=J"
 * (J: the photo-upload API's share answer, {"result":{"success":{"userId","shareId","name",
 * "hasShenBianApp"}}}, sent as the app writes it, not URL-encoded) answers an HTML page with the
 * shared dish and share id, the sharer (userId "0": not signed in), and the link to the places
 * app: open it (shenbian://api.s.baidu.com/...) when hasShenBianApp is 1, else download it from
 * here. A form without a share (no or unreadable json_data, or an error result) gives the page
 * that says so; another act is 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Waps3rdParty implements HttpHandler {

    static final String DOWNLOAD = "http://waps.example/3rd_party/shenbian.apk";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"ugc".equals(Exchanges.query(exchange.getRequestURI().getRawQuery()).get("act"))) {
            Exchanges.send(exchange, null);
            return;
        }
        int data = body.indexOf("json_data=");
        JSONObject success = null;
        try {
            success = data < 0 ? null : new JSONObject(body.substring(data + 10))
                    .getJSONObject("result").getJSONObject("success");
        } catch (JSONException e) {
            success = null;
        }
        StringBuilder page = new StringBuilder("<html><body>");
        if (success == null) {
            page.append("<p>没有找到上传的照片</p>");
        } else {
            String shareId = success.optString("shareId");
            page.append("<h1>上传成功</h1><p>菜品：").append(success.optString("name"))
                    .append("</p><p>分享编号：").append(shareId).append("</p><p>")
                    .append("0".equals(success.optString("userId", "0")) ? "未登录"
                            : "用户" + success.optString("userId")).append("</p>");
            if (success.optInt("hasShenBianApp") == 1) {
                page.append("<a href=\"shenbian://api.s.baidu.com/share?id=").append(shareId)
                        .append("\">打开应用查看</a>");
            } else {
                page.append("<a href=\"").append(DOWNLOAD).append("\">下载应用查看</a>");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Exchanges.send(exchange, page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}

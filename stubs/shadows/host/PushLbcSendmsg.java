/*
 * Stand-in for the discount check of the local-offers service (push.lbc.example/sendmsg/api/check?
 * qt=discount&loc=(x,y), map units): counts the places of the search data
 * (stubs/com/baidu/platform/comjni/map/search/citydata.json) within 5000 of the point that carry the
 * offer flags (premium: num, groupon: groupon) and answers
 * {"result":{"err_no":0},"content":{"num":N,"groupon":M,"r":5000,"x":X,"y":Y}}; a request without a
 * point gets err_no 1 and no content. Other paths: 404.
 */
package host;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.map.search.JNISearch;
import com.baidu.platform.comjni.tools.GeoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushLbcSendmsg implements HttpHandler {
    private static final int RADIUS = 5000;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Exchanges.query(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals("/sendmsg/api/check") || !"discount".equals(q.get("qt"))) {
            Exchanges.send(exchange, null);
            return;
        }
        Matcher loc = Pattern.compile("\\((-?\\d+),(-?\\d+)\\)").matcher(q.getOrDefault("loc", ""));
        JSONObject out = new JSONObject();
        try {
            if (!loc.matches()) {
                out.put("result", new JSONObject().put("err_no", 1));
            } else {
                Point at = new Point(Integer.parseInt(loc.group(1)), Integer.parseInt(loc.group(2)));
                int num = 0;
                int groupon = 0;
                for (JSONObject p : JNISearch.list("places")) {
                    String flags = p.optString("flag");
                    if (GeoUtils.getDistance(at, JNISearch.point(p)) <= RADIUS) {
                        num += flags.contains("\"premium\"") ? 1 : 0;
                        groupon += flags.contains("\"groupon\"") ? 1 : 0;
                    }
                }
                out.put("result", new JSONObject().put("err_no", 0)).put("content", new JSONObject()
                        .put("num", num).put("groupon", groupon).put("r", RADIUS).put("x", at.x).put("y", at.y));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        Exchanges.send(exchange, out.toString().getBytes(StandardCharsets.UTF_8));
    }
}

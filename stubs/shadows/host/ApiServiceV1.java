/*
 * Stand-in for the photo-upload API (api.service.example/v1/...), from the data beside it
 * (upload_shops.txt) and the pictures sent to it while it runs. Answers {"result":{"success":{...}}}
 * or {"result":{"error":{"errno":N,"msg":...}}}:
 * GET v1/Commoditys?shopId=S lists S's commodities ({"list":[{"id","name"}]}; an unknown shop has
 * none); GET v1/Suggest/?info=T lists the commodities whose name holds T; POST v1/Picture (multipart,
 * part "pic") keeps the picture and answers its new picId (an empty picture is an error); POST
 * v1/Share (form field "request": JSON with picId, shopId, strName, commodityId) answers the
 * sharer's userId (from the bduss cookie, "0" without one) and a shareId, for a kept picture of a
 * known shop only; v1/Analysis (statistics) answers an empty success. Other paths are 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiServiceV1 implements HttpHandler {

    /** Sizes of the pictures received, by picId ("p" + index + 1). */
    private static final List<Integer> PICTURES = new ArrayList<Integer>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Exchanges.query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer;
        try {
            if (path.startsWith("/v1/Commoditys")) {
                answer = success(new JSONObject().put("list", items(query.get("shopId"), null)));
            } else if (path.startsWith("/v1/Suggest")) {
                answer = success(new JSONObject().put("list", items(null, query.getOrDefault("info", ""))));
            } else if (path.startsWith("/v1/Picture")) {
                int size = pictureSize(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                synchronized (PICTURES) {
                    PICTURES.add(size);
                    answer = size <= 0 ? error(2, "empty picture")
                            : success(new JSONObject().put("picId", "p" + PICTURES.size()));
                }
            } else if (path.startsWith("/v1/Share")) {
                answer = share(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/Analysis")) {
                answer = success(new JSONObject());
            } else {
                Exchanges.send(exchange, null);
                return;
            }
        } catch (JSONException e) {
            answer = error(1, "bad request");
        }
        Exchanges.send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String share(HttpExchange exchange, String form) throws IOException, JSONException {
        JSONObject request = new JSONObject();
        for (String pair : form.split("&")) {
            if (pair.startsWith("request=")) {
                // the app encodes the JSON once itself, then once more as a form field
                request = new JSONObject(URLDecoder.decode(URLDecoder.decode(pair.substring(8),
                        StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            }
        }
        String picId = request.optString("picId");
        int index = picId.startsWith("p") ? parse(picId.substring(1)) : 0;
        boolean kept;
        synchronized (PICTURES) {
            kept = index >= 1 && index <= PICTURES.size() && PICTURES.get(index - 1) > 0;
        }
        if (!kept) {
            return error(3, "no such picture");
        }
        if (items(request.optString("shopId"), null).length() == 0) {
            return error(4, "no such place");
        }
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String bduss = cookie.replaceFirst("^.*bduss=([^;]*).*$", "$1");
        String userId = cookie.contains("bduss=") && !bduss.isEmpty()
                ? String.valueOf(Math.abs(bduss.hashCode())) : "0";
        return success(new JSONObject().put("userId", userId).put("shareId",
                request.optString("shopId") + "-" + picId).put("name", request.optString("strName")));
    }

    /** The commodities of the shop (any shop when null) whose name holds the text (any when null). */
    private static JSONArray items(String shop, String text) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (String line : Files.readAllLines(Paths.get("stubs/shadows/host/upload_shops.txt"))) {
            String[] row = line.trim().split("\\s+", 3);
            if (!line.startsWith("#") && row.length == 3 && (shop == null || row[0].equals(shop))
                    && (text == null || row[2].contains(text))) {
                list.put(new JSONObject().put("id", row[1]).put("name", row[2]));
            }
        }
        return list;
    }

    /** Bytes of the multipart part named "pic" (-1 without one). */
    private static int pictureSize(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return -1;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(at + 9).replaceFirst(";.*", "").replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"pic\"")) {
                return part.length() - head - 4 - 2;
            }
        }
        return -1;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String success(JSONObject content) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("success", content)).toString();
    }

    private static String error(int errno, String msg) {
        return "{\"result\":{\"error\":{\"errno\":" + errno + ",\"msg\":\"" + msg + "\"}}}";
    }
}

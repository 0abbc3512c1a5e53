/*
 * Stand-in for the favourites cloud-sync server (POST client.map.example/sync): keeps each signed-in
 * session's (bduss) favourite places (type 0) and routes (type 1) as records with an id and the data
 * version they last changed in (in memory, for the server's run). A request {bduss, type, version, data:{size,
 * data:[{id, action 0 add / 1 change / 2 delete, data}]}} is applied in order (an add gets a new id) and
 * answered {upload:{size, arrdata:[{id}], version}, download:{size, arrdata:[{action, id, data}],
 * version}}: download holds the records changed or deleted after the client's version that it did not
 * send itself. No bduss is refused (403).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ClientMapSync implements HttpHandler {
    private static final JSONObject ALL = new JSONObject();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer = null;
        synchronized (ClientMapSync.class) {
            try {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                String bduss = request.optString("bduss");
                if (!bduss.isEmpty()) {
                    answer = sync(ALL, bduss, request).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                answer = null;
            }
        }
        exchange.sendResponseHeaders(answer == null ? 403 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    private static JSONObject sync(JSONObject all, String bduss, JSONObject request) throws JSONException {
        JSONObject user = all.optJSONObject(bduss);
        if (user == null) {
            user = new JSONObject().put("version", 0).put("nextid", 1);
            all.put(bduss, user);
        }
        String type = request.optString("type", "0");
        JSONObject records = user.optJSONObject("type" + type);
        if (records == null) {
            records = new JSONObject();
            user.put("type" + type, records);
        }
        int version = user.getInt("version") + 1;
        user.put("version", version);
        int known = Integer.parseInt(request.optString("version", "0").replaceAll("\\D", "0"));
        JSONObject sent = new JSONObject(request.optString("data", "{}"));
        JSONArray items = sent.optJSONArray("data");
        JSONArray uploaded = new JSONArray();
        Set<String> touched = new HashSet<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = item.optString("id", "0");
            int action = item.optInt("action");
            if (action == 0 || !records.has(id) && action == 1) {
                id = String.valueOf(user.getInt("nextid"));
                user.put("nextid", user.getInt("nextid") + 1);
            }
            JSONObject record = new JSONObject().put("version", version);
            if (action == 2) {
                record.put("deleted", true);
            } else {
                record.put("data", item.opt("data"));
            }
            records.put(id, record);
            touched.add(id);
            uploaded.put(new JSONObject().put("id", Integer.parseInt(id)));
        }
        JSONArray download = new JSONArray();
        for (Iterator<String> ids = records.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject record = records.getJSONObject(id);
            if (!touched.contains(id) && record.getInt("version") > known) {
                JSONObject change = new JSONObject().put("id", Integer.parseInt(id))
                        .put("action", record.optBoolean("deleted") ? 2 : 1);
                if (!record.optBoolean("deleted")) {
                    change.put("data", record.get("data").toString());
                }
                download.put(change);
            }
        }
        return new JSONObject()
                .put("upload", new JSONObject().put("size", uploaded.length()).put("arrdata", uploaded).put("version", version))
                .put("download", new JSONObject().put("size", download.length()).put("arrdata", download).put("version", version));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}

// Stand-in for the native cloud-sync client: keeps the user info JSON it is given ({"bduss":...});
// an upload (favourite places type 0 or routes type 1 with the client's data version) is posted with
// that bduss to the sync server (client.map.example/sync, answered by the local server). When the
// answer is in it is kept as the cached result and engine message 521 is posted: arg1 2 (result
// ready), 4 (no signed-in user) or 5 (the server could not be reached or refused).
package com.baidu.platform.comjni.map.syncclouddata;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SyncCloudDataClient {
    private static final String SERVER = "http://client.map.example/sync";
    private String userInfo;
    private volatile String cachedResult = "{}";

    public int create() {
        return 1;
    }

    public void start() {
    }

    public void destroy() {
    }

    public boolean sendUserInfo(String json) {
        userInfo = json;
        return true;
    }

    public String getUserInfo() {
        return userInfo == null ? "{}" : userInfo;
    }

    public boolean isUserInfoReady() {
        return userInfo != null;
    }

    public boolean upload(final String json) {
        final String bduss;
        try {
            bduss = new JSONObject(getUserInfo()).optString("bduss");
        } catch (JSONException e) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bduss.isEmpty()) {
                    MessageProxy.post(521, 4, 0);
                    return;
                }
                int code = 5;
                try {
                    JSONObject request = new JSONObject(json).put("bduss", bduss);
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    if (connection.getResponseCode() == 200) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                body.write(buffer, 0, n);
                            }
                        }
                        cachedResult = new String(body.toByteArray(), StandardCharsets.UTF_8);
                        code = 2;
                    }
                } catch (Exception e) {
                    code = 5;
                }
                MessageProxy.post(521, code, 0);
            }
        }).start();
        return true;
    }

    public String getCachedResult() {
        return cachedResult;
    }
}

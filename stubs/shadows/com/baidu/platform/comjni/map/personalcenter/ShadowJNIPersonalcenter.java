// Shadow for the native personal-centre engine: the theme-map requests (hot list = result type 3,
// details = type 4) go to the theme-map server (client.map.example/thememap/..., answered by the local
// server); when the answer is in, it is kept as that type's result and engine message 524 is posted
// (arg1 the type, arg2 0, or 2 when the server can't be reached). Natives not listed here answer
// Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.personalcenter;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Implements(JNIPersonalcenter.class)
public class ShadowJNIPersonalcenter {
    private static final int MESSAGE = 524;
    private static final String SERVER = "http://client.map.example/thememap/";
    private final Map<Integer, String> results = new HashMap<Integer, String>();

    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected boolean ReqThemeMapHotList(int handle, Bundle params) {
        return request(3, "list", params);
    }

    @Implementation
    protected boolean ReqThemeMapDetails(int handle, Bundle params) {
        return request(4, "detail", params);
    }

    @Implementation
    protected String GetPersonalResult(int handle, int resultType) {
        synchronized (results) {
            return results.get(resultType);
        }
    }

    private boolean request(final int type, String what, Bundle params) {
        StringBuilder url = new StringBuilder(SERVER).append(what).append('?');
        try {
            for (String key : params.keySet()) {
                url.append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append('&');
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        final String address = url.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    if (connection.getResponseCode() != 200) {
                        error = 1;
                    } else {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                body.write(buffer, 0, n);
                            }
                        }
                        synchronized (results) {
                            results.put(type, new String(body.toByteArray(), StandardCharsets.UTF_8));
                        }
                    }
                } catch (java.io.IOException e) {
                    error = 2;
                }
                MessageProxy.post(MESSAGE, type, error);
            }
        }).start();
        return true;
    }
}

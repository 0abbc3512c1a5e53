// Shadow for the native personal-centre engine. The common-place search (result type 1) is answered
// from the search stand-in's data (JNISearch.findPlaces) for the request's keyword and city (error 11
// when nothing is found). The theme-map requests (hot list = result type 3, details = type 4) go to the
// theme-map server (client.map.example/thememap/..., answered by the local server; error 2 when it
// can't be reached). Each answer is kept as its type's result, read with GetPersonalResult, and
// announced as engine message 524 (arg1 the type, arg2 the error). Natives not listed here answer
// Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.personalcenter;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.search.JNISearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
    private static final Map<Integer, String> results = new HashMap<Integer, String>();

    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected boolean ReqCommonPlace(int handle, Bundle params) {
        String key = params.getString("keyword");
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        String city = params.getString("cityid", "0");
        String commonPlaces;
        try {
            JSONArray found = new JSONArray();
            for (JSONObject p : JNISearch.findPlaces(key.trim(), city.matches("\\d+") ? Integer.parseInt(city) : 0)) {
                found.put(new JSONObject().put("name", p.optString("name")).put("addr", p.optString("addr"))
                        .put("geo", JNISearch.geoOf(p)).put("poiType", "poi".equals(p.optString("kind")) ? 0
                                : "bus_station".equals(p.optString("kind")) ? 1 : 3));
            }
            commonPlaces = new JSONObject().put("results", found).toString();
        } catch (JSONException e) {
            return false;
        }
        synchronized (results) {
            results.put(1, commonPlaces);
        }
        // No place found is the search engine's "no result" error (11).
        MessageProxy.post(MESSAGE, 1, commonPlaces.contains("\"name\"") ? 0 : 11);
        return true;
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

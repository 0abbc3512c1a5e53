// Shadow for the native data engine (street view): created; a scene asked for by panorama id or by
// POI uid is fetched, as the engine does, from the street server
// (client.map.example/streetscape/pano, stood in by host.ClientMapStreetscape). Loading is
// announced with engine event 69, the result with event 70 (type 0 loaded, -1 not found or no
// network) on the data-engine message 65289; the loaded scene answers GetCurrentStreetInfo and
// GetCurrentStreetId; GetStreetCityInfo answers true once created. Natives not listed here answer Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.dataengine;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@Implements(JNIDataEngine.class)
public class ShadowJNIDataEngine {
    private static final String SERVER = "http://client.map.example/streetscape/pano?";
    private static final int MSG_DATA_ENGINE = 65289;
    private volatile String current;

    @Implementation
    protected int Create() {
        return 1;
    }

    /** The street cities are the engine's once it is created (the street switch can be used). */
    @Implementation
    protected boolean GetStreetCityInfo(int handle, Bundle streetIDList) {
        return handle != 0;
    }

    @Implementation
    protected boolean StreetSwitchToID(int handle, String panoId) {
        return load("pid=" + encode(panoId), panoId);
    }

    @Implementation
    protected boolean QueryThumbImage(int handle, String panoId) {
        return load("pid=" + encode(panoId), panoId);
    }

    @Implementation
    protected boolean StreetSwitchByUID(int handle, String uid, String type) {
        return load("uid=" + encode(uid) + "&type=" + encode(type), uid);
    }

    /** The loaded scene; with "iid", that indoor scene (fetched now), or null when unknown. */
    @Implementation
    protected String GetCurrentStreetInfo(int handle, Bundle params) {
        if (params != null && params.containsKey("iid")) {
            try {
                return fetch("iid=" + encode(params.getString("iid")));
            } catch (IOException e) {
                return null;
            }
        }
        return current;
    }

    @Implementation
    protected String GetCurrentStreetId(int handle) {
        try {
            return current == null ? null : new JSONObject(current).optString("streetId");
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private boolean load(final String query, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        MessageProxy.post(MSG_DATA_ENGINE, 69, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    current = fetch(query);
                    MessageProxy.post(MSG_DATA_ENGINE, 70, 0);
                } catch (IOException e) {
                    MessageProxy.post(MSG_DATA_ENGINE, 70, -1);
                }
            }
        }).start();
        return true;
    }

    private static String fetch(String query) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + query).openConnection();
        connection.setConnectTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

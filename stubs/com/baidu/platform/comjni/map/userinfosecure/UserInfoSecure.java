// Stand-in for the native user session: logged in while the last user info carried a "bduss"
// token. startSync uploads the last user info (token, home and company points) to the session
// server (client.map.example/session/sync) and answers message 539 with the server's error number
// and account state (arg1, arg2); without an answer, error -1. The session id stays 0.
package com.baidu.platform.comjni.map.userinfosecure;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfoSecure {
    static final String SERVER = "http://client.map.example/session/sync";

    private boolean loggedIn;
    private Bundle info = new Bundle();

    public int create() {
        return 1;
    }

    public boolean init() {
        return true;
    }

    public void release() {
    }

    public long getSessionId() {
        return 0;
    }

    public void setUserInfo(Bundle info) {
        this.info = info;
        loggedIn = info.containsKey("bduss");
    }

    /** Uploads the last user info; the server's answer arrives as message 539. */
    public void startSync() {
        final Bundle sent = info;
        new Thread(new Runnable() {
            public void run() {
                int errNo = -1;
                int state = 0;
                try {
                    StringBuilder query = new StringBuilder();
                    for (String key : new String[] {"bduss", "loc_h", "loc_c", "cuid"}) {
                        if (sent.getString(key) != null) {
                            query.append(query.length() == 0 ? "?" : "&").append(key).append('=')
                                    .append(URLEncoder.encode(sent.getString(key), "UTF-8"));
                        }
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + query).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject answer = new JSONObject(out.toString("UTF-8"));
                    errNo = answer.getInt("errNo");
                    state = answer.optInt("bdState");
                } catch (Exception e) {
                    errNo = -1;
                }
                MessageProxy.post(539, errNo, state);
            }
        }, "session-sync").start();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void logout() {
        loggedIn = false;
    }
}

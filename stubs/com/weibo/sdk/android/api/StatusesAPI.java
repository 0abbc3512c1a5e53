// Stand-in for the Weibo SDK's statuses API (com.weibo.sdk.android.api.StatusesAPI) and the Weibo
// service behind it. A post with a valid token is kept (POSTED, newest last) and answered with its
// id and text; the same text again is refused as a repeat (status 400); an expired or missing token
// is refused (status 401); an image that can't be read is an I/O error. Paths are taken from the
// device's root, the working folder of an Android process.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatusesAPI {
    /** The texts the service took, in order. */
    public static final List<String> POSTED = new ArrayList<String>();

    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void upload(String status, String imagePath, String lat, String lon, RequestListener listener) {
        File image = new File(new File("/"), imagePath);
        if (imagePath.length() > 0 && !new File(imagePath).isFile() && !image.isFile()) {
            listener.onIOException(new IOException("cannot read " + imagePath));
            return;
        }
        post(status, listener);
    }

    public void update(String status, String lat, String lon, RequestListener listener) {
        post(status, listener);
    }

    private void post(String status, RequestListener listener) {
        String answer;
        synchronized (POSTED) {
            if (token == null || !token.isSessionValid()) {
                answer = null;
            } else if (POSTED.contains(status)) {
                answer = "";
            } else {
                POSTED.add(status);
                answer = "{\"id\":" + POSTED.size() + ",\"text\":" + JSONObject.quote(status) + "}";
            }
        }
        if (answer == null) {
            listener.onError(new WeiboException("expired_token", 401));
        } else if (answer.isEmpty()) {
            listener.onError(new WeiboException("repeated content", 400));
        } else {
            listener.onComplete(answer);
        }
    }
}

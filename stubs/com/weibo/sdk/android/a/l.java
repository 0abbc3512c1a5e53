// Stand-in for the Weibo SDK's statuses API (com.weibo.sdk.android.a, obfuscated name l): with a
// valid token it takes the post (kept in POSTED, newest last) and answers its id as JSON; the same
// text posted again is refused as Weibo does (status 400); without a valid token, status 401.
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.g;
import com.weibo.sdk.android.net.c;

import java.util.ArrayList;
import java.util.List;

public class l {
    /** The texts posted, in order (with the image path after a tab when one was sent). */
    public static final List<String> POSTED = new ArrayList<String>();

    private final b_2 token;

    public l(b_2 token) {
        this.token = token;
    }

    public void a(String status, String imagePath, String lat, String lon, c listener) {
        post(status, imagePath, listener);
    }

    public void a(String status, String lat, String lon, c listener) {
        post(status, "", listener);
    }

    private void post(String status, String imagePath, c listener) {
        if (token == null || !token.a()) {
            listener.a(new g("invalid token", 401));
            return;
        }
        synchronized (POSTED) {
            for (String done : POSTED) {
                if (done.split("\t")[0].equals(status)) {
                    listener.a(new g("repeated content", 400));
                    return;
                }
            }
            POSTED.add(imagePath == null || imagePath.isEmpty() ? status : status + "\t" + imagePath);
        }
        listener.a("{\"id\":" + POSTED.size() + "}");
    }
}

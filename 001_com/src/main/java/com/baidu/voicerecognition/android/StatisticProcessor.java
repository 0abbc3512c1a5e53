/*
 * Appends the user's chosen candidate for each server id as a tab-separated UTF-8 line to a
 * private app file, and posts the whole file to a user-data server once it reaches a size or age
 * limit. One shared instance holds the product id, which is sent as the pid query parameter, and
 * the server URL. Debug values in DebugControl take precedence over the URL and both limits. The
 * upload runs on its own thread and deletes the file only after an HTTP 200 reply.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the user's choices among the candidates (server id + choice, one per line) in a private
 * file and posts the file to the user-data server when it is large or old enough.
 */
class StatisticProcessor {
    private static final String FILE = "bdvr_user_stat.txt";
    private static final int DEFAULT_MAX_SIZE = 2048;
    /**
     * 24 hours in milliseconds (86,400,000).
     */
    private static final long DEFAULT_MAX_AGE = 24L * 3600 * 1000;
    private static StatisticProcessor instance;
    private int productId;
    private String serverUrl;

    static synchronized StatisticProcessor getInstance() {
        if (instance == null) {
            instance = new StatisticProcessor();
        }
        return instance;
    }

    void setProductID(int productId) {
        this.productId = productId;
    }

    void setServerUrl(String url) {
        serverUrl = url;
    }

    synchronized void addUserStastistic(Context c, String serverId, String choice) {
        try {
            FileOutputStream out = c.openFileOutput(FILE, Context.MODE_APPEND);
            out.write((serverId + "\t" + choice + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
        }
    }

    void checkShouldUpload(Context c) {
        final File f = c.getFileStreamPath(FILE);
        final String url = DebugControl.sUserDataServerUrl != null ? DebugControl.sUserDataServerUrl : serverUrl;
        int maxSize = DebugControl.sMaxUserDataSize != -1 ? DebugControl.sMaxUserDataSize : DEFAULT_MAX_SIZE;
        long maxAge = DebugControl.sUserDataTimeOutInMilliSeconds != -1 ? DebugControl.sUserDataTimeOutInMilliSeconds
                : DEFAULT_MAX_AGE;
        // No upload without a URL or a file; otherwise either limit is enough: with the defaults,
        // a 2048-byte file goes at once, and a 100-byte file goes only after 24 hours without an
        // append.
        if (url == null || !f.exists()
                || (f.length() < maxSize && System.currentTimeMillis() - f.lastModified() < maxAge)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                upload(f, url);
            }
        }, "bdvr_stat").start();
    }

    /**
     * Appending also locks the instance, so no line is written while the file is read, posted and
     * deleted.
     */
    private synchronized void upload(File f, String url) {
        try {
            byte[] data = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            int n = 0;
            // A single read may return fewer bytes than asked, so the loop continues until the
            // buffer is full or the stream ends.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?pid=" + productId).openConnection();
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data, 0, n);
                } finally {
                    out.close();
                }
                // Any other status, or an exception anywhere above, keeps the file and its lines
                // for the next check.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    f.delete();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
        }
    }

    synchronized void deletaeAllFile(Context c) {
        c.deleteFile(FILE);
    }
}

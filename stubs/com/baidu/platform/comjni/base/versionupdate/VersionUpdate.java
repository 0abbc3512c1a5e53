// Stand-in for the native self-update engine, working against the version server
// (http://update.example/version/...). Its calls are named as the callers use them:
// startUpdate(path, params) asks the server whether a version newer than params' "sv" exists for
// params' "key" and answers messages 2004 and 2007 (arg1 501, arg2 the new package's size, 0 when
// up to date), or 2000 (arg1 502, arg2 an error code: 2 no connection, 404, 3 bad data);
// isUpdating() starts the download of the found package to that path (2005, arg1 502, arg2 the
// percentage, then 255 done or 256 when the MD5 does not match, 4 when the file can't be made);
// isDownloaded() cancels it; getVersionInfo fills the found version's fields.
package com.baidu.platform.comjni.base.versionupdate;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class VersionUpdate {
    static final String SERVER = "http://update.example/version/";

    private JSONObject found;
    private String path;
    private volatile boolean downloading;
    private volatile boolean cancelled;

    public int create() {
        return 1;
    }

    public void release() {
        cancelled = true;
    }

    /** A new check: what an earlier one found no longer stands until the server answers. */
    public void startUpdate(final String loadPath, final Bundle params) {
        path = loadPath;
        found = null;
        new Thread(new Runnable() {
            public void run() {
                try {
                    String query = "key=" + URLEncoder.encode(String.valueOf(params.getString("key")), "UTF-8")
                            + "&sv=" + URLEncoder.encode(String.valueOf(params.getString("sv")), "UTF-8")
                            + "&channel=" + URLEncoder.encode(String.valueOf(params.getString("channel")), "UTF-8");
                    JSONObject answer = new JSONObject(new String(get(SERVER + "check?" + query), "UTF-8"));
                    found = answer.optInt("filesize") > 0 ? answer : null;
                    int size = found == null ? 0 : found.optInt("filesize");
                    MessageProxy.post(2004, 501, size);
                    MessageProxy.post(2007, 501, size);
                } catch (HttpStatus e) {
                    MessageProxy.post(2000, 502, e.code);
                } catch (IOException e) {
                    MessageProxy.post(2000, 502, 2);
                } catch (Exception e) {
                    MessageProxy.post(2000, 502, 3);
                }
            }
        }, "version-check").start();
    }

    public boolean hasNewVersion() {
        return found != null;
    }

    /** Cancels a running download; true when one was running. */
    public boolean isDownloaded() {
        cancelled = true;
        return downloading;
    }

    /** Starts the download of the found version; false when there is none or one runs. */
    public synchronized boolean isUpdating() {
        if (found == null || downloading || path == null) {
            return false;
        }
        downloading = true;
        cancelled = false;
        final JSONObject info = found;
        new Thread(new Runnable() {
            public void run() {
                try {
                    download(info);
                } finally {
                    downloading = false;
                }
            }
        }, "version-download").start();
        return true;
    }

    private void download(JSONObject info) {
        File file = new File(path);
        OutputStream out;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
        } catch (IOException e) {
            MessageProxy.post(2005, 502, 4);
            return;
        }
        try {
            HttpURLConnection connection = open(SERVER + "file?name=" + URLEncoder.encode(info.optString("file"), "UTF-8"));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int total = Math.max(1, info.optInt("filesize"));
            int shown = -1;
            int n;
            while ((n = in.read(buffer)) > 0 && !cancelled) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                done += n;
                int percent = (int) Math.min(99, done * 100 / total);
                if (percent / 10 != shown / 10) {
                    shown = percent;
                    MessageProxy.post(2005, 502, percent);
                }
            }
            in.close();
            out.close();
            if (cancelled) {
                file.delete();
                return;
            }
            MessageProxy.post(2005, 502, 100);
            MessageProxy.post(2005, 502, hex(md5.digest()).equals(info.optString("md5sum")) ? 255 : 256);
        } catch (Exception e) {
            file.delete();
            MessageProxy.post(2005, 502, 256);
        }
    }

    /** Whether the file at the path is the found version's package. */
    public boolean isInstalled(String file) {
        return found != null && new File(file).length() == found.optInt("filesize");
    }

    public void getVersionInfo(Bundle out) {
        JSONObject info = found;
        if (info == null) {
            return;
        }
        out.putString("oem", info.optString("oem"));
        out.putString("version", info.optString("version"));
        out.putInt("timestamp", info.optInt("timestamp"));
        out.putString("file", info.optString("file"));
        out.putInt("frag_num", info.optInt("frag_num", 1));
        out.putInt("filesize", info.optInt("filesize"));
        out.putString("md5sum", info.optString("md5sum"));
        out.putString("desc", info.optString("desc"));
        out.putInt("interval", info.optInt("interval"));
        out.putInt("force", info.optInt("force"));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != 200) {
            throw new HttpStatus(connection.getResponseCode());
        }
        return connection;
    }

    private static byte[] get(String url) throws IOException {
        InputStream in = open(url).getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    private static class HttpStatus extends IOException {
        final int code;

        HttpStatus(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}

// Shadow for the native file-sync engine of the place and subway templates. getUpDataInfo sends the
// "name_version" pairs it is given to the template server (client.map.example/filesync/check),
// keeps the answer for getOnlineDataInfo ("updatainfo") and reports it as engine message 2012
// (arg1 0 answered, 1 failed); downLoadUpDataFile fetches "fileurl" into <filepath><modulename>.zip
// and reports message 2013 (arg1 0 done, 1 failed). Both work off the caller's thread, as the
// engine does; cancel and unInit keep nothing.
package com.baidu.platform.comjni.map.onlineupdata;

import android.net.Uri;
import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(OnlineUpData.class)
public class ShadowOnlineUpData {
    private static final String SERVER = "http://client.map.example/filesync/check";
    private static final int MSG_UPDATE_INFO = 2012;
    private static final int MSG_DOWNLOADED = 2013;

    private static final Map<Integer, String> answers = new ConcurrentHashMap<Integer, String>();
    private static int handles;

    @Implementation
    protected static synchronized int init() {
        return ++handles;
    }

    @Implementation
    protected static boolean getUpDataInfo(final int handle, Bundle params) {
        String[] modules = params.getStringArray("module_ver");
        if (modules == null || modules.length == 0) {
            return false;
        }
        final String url = SERVER + "?module_ver=" + Uri.encode(String.join(",", modules))
                + "&net=" + Uri.encode(String.valueOf(params.getString("net")))
                + "&os=" + Uri.encode(String.valueOf(params.getString("os")))
                + "&sv=" + Uri.encode(String.valueOf(params.getString("sv")));
        new Thread(new Runnable() {
            public void run() {
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    fetch(url, body);
                    answers.put(handle, body.toString("UTF-8"));
                    MessageProxy.post(MSG_UPDATE_INFO, 0, 0);
                } catch (IOException e) {
                    answers.remove(handle);
                    MessageProxy.post(MSG_UPDATE_INFO, 1, 0);
                }
            }
        }).start();
        return true;
    }

    @Implementation
    protected static void getOnlineDataInfo(int handle, Bundle params) {
        params.putString("updatainfo", answers.get(handle));
    }

    @Implementation
    protected static boolean downLoadUpDataFile(int handle, Bundle params) {
        final String url = params.getString("fileurl");
        final File target = new File(params.getString("filepath"), params.getString("modulename") + ".zip");
        new Thread(new Runnable() {
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(part)) {
                        fetch(url, out);
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot keep " + target);
                    }
                    MessageProxy.post(MSG_DOWNLOADED, 0, 0);
                } catch (IOException e) {
                    part.delete();
                    MessageProxy.post(MSG_DOWNLOADED, 1, 0);
                }
            }
        }).start();
        return true;
    }

    private static void fetch(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}

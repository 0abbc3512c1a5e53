// Stand-in for the native favourite/history key-value store: a file-backed map kept in insertion
// order, FIFO-evicted beyond the file key limit; one file "<root><name>.fav" per store.
package com.baidu.platform.comjni.map.favorite;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JNIFavorite {
    private final LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
    private File file;
    private int maxKeys;

    public int Create() {
        return 1;
    }

    public int QueryInterface(int handle) {
        return 0;
    }

    public int Release(int handle) {
        return 0;
    }

    public synchronized boolean Load(int handle, String root, String name, String strategy,
            int maxCacheKeys, int maxFileKeys, int maxFileLength) {
        file = new File(root, name + ".fav");
        maxKeys = maxFileKeys;
        data.clear();
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                int n = 0;
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                in.close();
                JSONArray arr = new JSONArray(new String(buf, 0, n, "UTF-8"));
                for (int i = 0; i + 1 < arr.length(); i += 2) {
                    data.put(arr.getString(i), arr.getString(i + 1));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean SetType(int handle, int type) {
        return true;
    }

    public synchronized boolean Add(int handle, String key, String value) {
        return Update(handle, key, value);
    }

    public synchronized boolean Update(int handle, String key, String value) {
        data.put(key, value);
        Iterator<String> it = data.keySet().iterator();
        while (maxKeys > 0 && data.size() > maxKeys && it.hasNext()) {
            it.next();
            it.remove();
        }
        return SaveCache(handle);
    }

    public synchronized boolean Remove(int handle, String key) {
        return data.remove(key) != null && SaveCache(handle);
    }

    public synchronized boolean Clear(int handle) {
        data.clear();
        return SaveCache(handle);
    }

    public synchronized String GetValue(int handle, String key) {
        return data.get(key);
    }

    public synchronized int GetAll(int handle, Bundle out) {
        if (!data.isEmpty()) {
            out.putStringArray("rstString", data.keySet().toArray(new String[0]));
        }
        return data.size();
    }

    public synchronized boolean IsExist(int handle, String key) {
        return data.containsKey(key);
    }

    /** Keys containing the keyword (ignoring case), newest first, at most limit (if > 0). */
    public synchronized int GetRelations(int handle, String keyword, Bundle out, int limit) {
        String kw = keyword == null ? "" : keyword.toLowerCase();
        List<String> keys = new ArrayList<String>(data.keySet());
        List<String> found = new ArrayList<String>();
        for (int i = keys.size() - 1; i >= 0 && (limit <= 0 || found.size() < limit); i--) {
            if (keys.get(i).toLowerCase().contains(kw)) {
                found.add(keys.get(i));
            }
        }
        if (!found.isEmpty()) {
            out.putStringArray("rstString", found.toArray(new String[0]));
        }
        return found.size();
    }

    public synchronized boolean Delete(int handle) {
        data.clear();
        return file == null || !file.exists() || file.delete();
    }

    public synchronized int GetLength(int handle) {
        return data.size();
    }

    public boolean ResumeCache(int handle) {
        return true;
    }

    public boolean CloseCache(int handle) {
        return SaveCache(handle);
    }

    public synchronized boolean SaveCache(int handle) {
        if (file == null) {
            return false;
        }
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, String> e : data.entrySet()) {
            arr.put(e.getKey()).put(e.getValue());
        }
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(arr.toString().getBytes("UTF-8"));
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

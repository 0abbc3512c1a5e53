/*
 * Stores tagged strings in one shared, synchronized map that is emptied all at once when it grows
 * past MAX_SIZE entries.
 */
package com.baidu.components.platform.manager.cache;

import android.text.TextUtils;

import java.util.HashMap;

public class SizeLimitedCache {
	private static int MAX_SIZE = 5000;
	private static SizeLimitedCache instance = new SizeLimitedCache();

	public static SizeLimitedCache getInstance() {
		return instance;
	}

	private SizeLimitedCache() {
	}

	private HashMap<String, String> data = new HashMap<String, String>();

	public synchronized void put(String tag, String content) {
		// The size check runs before inserting, so the map can reach 5001 entries; the put after
		// that clears everything and leaves one entry.
		if (data.size() > MAX_SIZE) {
			data.clear();
		}
		data.put(tag, content);
	}

	public synchronized String get(String key) {
		return data.get(key);
	}

	public boolean isReady() {
		return instance != null;
	}

	public boolean hasKey(String key) {
		return !TextUtils.isEmpty(get(key));
	}
}

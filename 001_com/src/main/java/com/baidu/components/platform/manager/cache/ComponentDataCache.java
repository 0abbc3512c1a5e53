/*
 * Keeps string key/value pairs grouped per component id in one process-wide two-level map, reached
 * through getInstance. putValue creates a component's inner map on its first write, and getValue
 * returns null when either level is missing. clearAll empties and nulls both static fields, so
 * callers must go back through getInstance, which rebuilds them.
 */
package com.baidu.components.platform.manager.cache;

import com.baidu.components.platform.manager.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ComponentDataCache {
	private static ComponentDataCache instance = null;

	/**
	 * Outer key is the component id; each inner map holds that component's own pairs.
	 */
	private static HashMap<String, HashMap<String, String>> cache = null;
	// <component_id,<key,value>>

	static {
		instance = new ComponentDataCache();
		cache = new HashMap<String, HashMap<String, String>>();
	}

	/**
	 * The static block already built both fields at class load; these checks only matter after
	 * clearAll has set them to null.
	 */
	public static ComponentDataCache getInstance() {
		if (instance == null) {
			instance = new ComponentDataCache();
		}
		if (cache == null) {
			cache = new HashMap<String, HashMap<String, String>>();
		}
		return instance;
	}

	private ComponentDataCache() {
	}

	public void putValue(String comId, String key, String value) {
		Logger.logWithTag("saveData", "key = " + key + " ," + "value = " + value);
		if (cache.get(comId) == null) {
			HashMap<String, String> sub = new HashMap<String, String>();
			sub.put(key, value);
			cache.put(comId, sub);
		} else {
			cache.get(comId).put(key, value);
		}
	}

	public String getValue(String comId, String key) {
		String result = null;
		if (cache.get(comId) != null) {
			result = cache.get(comId).get(key);
		}
		return result;
	}

	public void removeComponent(String comId) {
		if (cache.get(comId) != null) {
			cache.get(comId).clear();
			cache.remove(comId);
		}
	}

	public void clearAll() {
		for (Map.Entry<String, HashMap<String, String>> pair : cache.entrySet()) {
			pair.getValue().clear();
		}
		cache.clear();
		cache = null;
		instance = null;
	}
}

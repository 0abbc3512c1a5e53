/*
 * Holds the latest parsed update list as a process-wide map from package id to UpdateInfoItem.
 * UpdateInfoListCallback replaces the map whole, and readers get a copy.
 */
package com.baidu.components.platform.manager.update;

import java.util.HashMap;

/**
 * 更新信息cache
 *
 */
public class UpdateInfoCache {
	private static UpdateInfoCache instance = new UpdateInfoCache();
	private static HashMap<String, UpdateInfoItem> items;

	private UpdateInfoCache() {
	}

	public static UpdateInfoCache getInstance() {
		if (instance == null) {
			instance = new UpdateInfoCache();
		}

		if (items == null) {
			items = new HashMap<String, UpdateInfoItem>();
		}
		return instance;
	}

	public HashMap<String, UpdateInfoItem> getItems() {
		// Returns a copy, so callers cannot change the cache through it.
		return new HashMap<String, UpdateInfoItem>(items);
	}

	/**
	 * 用于替换cache中所有的items: 1. clear 原有items 2. put 传进来的items
	 * 
	 * @param newUpdateInfoItems
	 */
	public void replaceItems(HashMap<String, UpdateInfoItem> newUpdateInfoItems) {
		this.items.clear();
		// The caller's map is kept by reference and is not copied.
		this.items = newUpdateInfoItems;
	}

	public void reset() {

	}

	public void release() {
	}

}

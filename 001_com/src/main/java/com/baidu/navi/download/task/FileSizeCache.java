/*
 * Keeps a process-wide list of file sizes by id, filled when a download finishes, and answers size
 * lookups from it. An id with no entry falls back to GridMapRegistry. All public methods lock the
 * single instance, and each lookup scans the list from the start.
 */
package com.baidu.navi.download.task;

import java.util.ArrayList;

public class FileSizeCache {

	private static volatile FileSizeCache instance = null;

	private ArrayList<CacheItem> items;

	private FileSizeCache() {
		items = new ArrayList<FileSizeCache.CacheItem>();
	}

	/**
	 * instance is volatile, so the double check hands other threads a fully built object.
	 */
	public static FileSizeCache getInstance() {
	    if (instance == null) {
	        synchronized (FileSizeCache.class) {
	            if (instance == null) {
	                instance = new FileSizeCache();
	            }
	        }
	    }
	    return instance;
	}
	
	public synchronized void updateSize(int id, long size) {
		// Sizes of zero or less are ignored, so getSize keeps falling back for that id.
		if (size > 0) {
			CacheItem item = findItem(id);
			if (item != null) {
				item.size = size;
			} else {
				CacheItem newItem = new CacheItem();
				newItem.cityId = id;
				newItem.size = size;
				items.add(newItem);
			}
		}
	}

	private CacheItem findItem(int id) {
		CacheItem item = null;
		for (int i = 0; i < items.size(); ++i) {
			item = items.get(i);
			if (item.cityId == id) {
				break;
			}
			item = null;
		}
		return item;
	}

	public synchronized long getSize(int id) {
		// -1 means neither the cache nor GridMapRegistry knows the id.
		long size = -1;
		CacheItem item = findItem(id);
		if (item != null) {
			size = item.size;
		} else {
			int index = GridMapRegistry.indexOfCityId(id);
			if (-1 != index) {
				size = GridMapRegistry.getCityDataSize(index);
			}
		}
		return size;
	}
	
	public synchronized void removeItem(int id) {
		int index = -1;
		for (int i = 0; i < items.size(); ++i) {
			CacheItem item = items.get(i);
			if (item.cityId == id) {
				index = i;
				break;
			}
		}
		if (-1 != index) {
			items.remove(index);
		}
	}

	/**
	 * Equality and hash use only cityId; this class's own lookups compare cityId directly.
	 */
	private static class CacheItem {
		public int cityId;
		public long size;

		CacheItem() {
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			return this.cityId + prime;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			CacheItem other = (CacheItem) obj;
			if (cityId != other.cityId) {
				return false;
			}
			return true;
		}
	}
}

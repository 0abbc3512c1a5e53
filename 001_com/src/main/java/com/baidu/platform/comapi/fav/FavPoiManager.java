/*
 * Keeps favourite POIs in a native key-value store, each record a JSON string holding a Fav_Sync
 * object of fields and a Fav_Content string, keyed by a millisecond-time string, with a
 * data_version record in the same store. One lazily built instance owns the store. Mutating
 * methods clear the two key-list caches first, and several flush the store through endBatch when
 * they finish. Deleting a synced POI only sets its nactiontype to 2 so a later sync can report it,
 * and listing, counting and export skip such records. mergeSyncResult folds a server reply into
 * the store: download entries are inserted, replaced or removed by nid, then upload results are
 * paired by index with the caller's list and given new keys.
 */
package com.baidu.platform.comapi.fav;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.map.favorite.FavoriteWrapper;

/**
 * 收藏点（POI）的本地存储与同步管理
 */
public class FavPoiManager {

	/**
	 * Volatile so the unlocked first check in getInstance sees a manager whose store setup has
	 * completed.
	 */
	private static volatile FavPoiManager instance = null;

	/**
	 * Null when create() failed or after release(); accessors test it and return null, false, 0 or
	 * -1 instead of using it.
	 */
	private FavoriteWrapper favStore = null;

	public static final int MAX_DETAIL_LENGTH = 4000;

	public static final String DATA_FORMAT_VERSION_KEY = "poi_dataformat_version";

	/**
	 * Limit on live POIs only: records marked with nactiontype 2 are subtracted before the check
	 * in addPoi and mergeSyncResult.
	 */
	public static final int MAX_POI_COUNT = 500;

	// 当前poi key的缓存数据是否有效
	private boolean keysCacheValid = false;
	/**
	 * Set by getSortedPoiKeys only after it builds a non-empty list; any reset clears it so the
	 * next call reads the store again.
	 */
	private boolean sortedCacheValid = false;
	// poi key数组排序缓存
	private Vector<String> keysCache = null;
	/**
	 * Holds keys without marked-deleted records, sorted newest first; callers receive copies,
	 * never this Vector.
	 */
	private Vector<String> sortedKeysCache = null;

	private FavPoiManager() {

	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second
	 * check stops two threads from both building one.
	 */
	public static FavPoiManager getInstance() {
		if (instance == null) {
			synchronized (FavPoiManager.class) {
				if (instance == null) {
					FavPoiManager manager = new FavPoiManager();
					// The store is opened before the manager is published. If initialize fails,
					// the manager is still published with a null store, so later calls return
					// empty results.
					manager.initialize();
					instance = manager;
				}
			}
		}
		return instance;
	}

	private boolean initialize() {
		if (this.favStore == null) {
			this.favStore = new FavoriteWrapper();
			// create() returning 0 means the native side failed; the wrapper is dropped so
			// favStore stays null.
			if (this.favStore.create() == 0) {
				this.favStore = null;
				return false;
			} else {
				resetCacheFlags();
				openStore();
			}
		}
		return true;
	}

	/**
	 * 释放资源
	 */
	public static void release() {
		// Clears the singleton without taking the class lock; the next getInstance builds and
		// opens a new store.
		if (instance != null) {
			if (instance.favStore != null) {
				instance.favStore.release();
				instance.favStore = null;
			}
			instance = null;
		}
	}

	private boolean openStore() {
		String absPath = DeviceInfo.getInstance().getCachePath() + "/";

		String strInvaildStrategy = "fifo";
		String strServerName = "fav_poi";
		// One slot above MAX_POI_COUNT; the data_version record is kept in this same store.
		int maxKeyCount = MAX_POI_COUNT + 1;
		int maxCacheKeyNum = 10;
		int maxFileLength = -1;

		this.favStore.setType(1);
		return (this.favStore.load(absPath, strServerName, strInvaildStrategy,
				maxCacheKeyNum, maxKeyCount, maxFileLength));
	}

	/**
	 * 修改poi的名称
	 * 
	 * @param key
	 *            - poi的key
	 * @param name
	 *            - 新的poi name
	 * @return int - 修改成功为1，poi key不存在时为0，有同名poi的时候为－1
	 */
	public synchronized int renamePoi(String key, String name) {
		int res = 0;
		if (name == null || name.equals("")) {
			res = -1;
		} else {
			if (key == null || key.equals("")) {
				res = 0;
			} else {
				if (!hasPoi(key)) {
					res = 0;
				} else {
					// The name is checked against the uspoiname of every stored key, including
					// this POI and marked-deleted ones, so renaming a POI to its current name also
					// returns -1.
					ArrayList<String> data = getPoiKeys();
					if (data != null && data.size() > 0) {
						for (int i = 0; i < data.size(); i++) {
							FavoritePoi temp = getPoi(data.get(i));
							if (temp != null && name.equals(temp.uid)) {
								return -1;
							}
						}
					}
					resetCacheFlags();
					FavoritePoi poiInfo = null;
					String rst = this.favStore.getValue(key);
					FavoriteCache favCache = new FavoriteCache();
					// The FavoriteCache copy, when present, is changed alongside the stored record
					// so both carry the new name and action type.
					boolean hasCache = favCache.hasPoi(key);
					if (hasCache) {
						poiInfo = favCache.peekPoi(key);
					}
					try {
						JSONObject jsonRst = new JSONObject(rst);
						JSONObject sync = jsonRst.optJSONObject("Fav_Sync");
						sync.remove("uspoiname");
						sync.put("uspoiname", name);
						if (poiInfo != null) {
							poiInfo.uid = name;
						}
						sync.remove("nactiontype");
						FavoritePoi curPoiInfo = getPoi(key);
						// A POI already synced (bissync true) gets action 1. One never synced
						// keeps action 0, the value addPoi gives new local POIs.
						if (curPoiInfo.isValid) {
							sync.put("nactiontype", 1);
							if (poiInfo != null) {
								poiInfo.rank = 1;
							}
						} else {
							sync.put("nactiontype", 0);
							if (poiInfo != null) {
								poiInfo.rank = 0;
							}
						}
						jsonRst.remove("Fav_Sync");
						jsonRst.put("Fav_Sync", sync);
						// The cached copy is replaced only after the store update succeeds, so a
						// failed write leaves the cache unchanged.
						if (this.favStore.update(key, jsonRst.toString())) {
							if (hasCache) {
								favCache.replacePoi(key, poiInfo);
							}
							res = 1;
						} else {
							res = 0;
						}
					} catch (JSONException e) {
						return 0;
					}
				}
			}
		}
		return res;
	}

	/**
	 * 添加POI
	 * 
	 * @param name
	 *            - poi名称
	 * @param poiInfo
	 *            - poi信息
	 * @return int - 添加成功返回1，失败为0，数据个数超过最大限制时返回-2
	 */
	public synchronized int addPoi(String name, FavoritePoi poiInfo) {
		int res = 0;
		if (name == null || name.equals("") || poiInfo == null) {
			res = -1;
		} else {
			resetCacheFlags();
			// Counts live POIs: with 500 keys of which 3 are marked deleted, curPoiNum is 497, and
			// 498 is within the limit.
			ArrayList<String> data = getPoiKeys();
			int curPoiNum = 0;
			if (data != null) {
				curPoiNum = data.size();
			}
			if (data != null && data.size() > 0) {
				for (String item : data) {
					FavoritePoi poi = getPoi(item);
					if(poi != null && poi.rank == 2){
						curPoiNum--;
					}
				}
			}
			if (curPoiNum + 1 > MAX_POI_COUNT) {
				res = -2;
			} else {
				try {
					JSONObject syncdata = new JSONObject();
					String key = "";
					// A POI that is already synced keeps its own tag as the key, together with its
					// action type and detail flag. Any other POI is treated as new.
					if (poiInfo.isValid) {
						key = poiInfo.tag;
						syncdata.put("nactiontype", poiInfo.rank);
						syncdata.put("bdetail", poiInfo.isSynced);
					} else {
						poiInfo.kind = 0;
						poiInfo.uid = name;
						// New keys are the current time in milliseconds, which the descending key
						// sort turns into newest-first order.
						key = String.valueOf(System.currentTimeMillis());
						syncdata.put("nactiontype", 0);
						syncdata.put("bdetail", true);
					}

					syncdata.put("nid", poiInfo.kind);
					syncdata.put("uspoiname", poiInfo.uid);
					JSONObject pt = new JSONObject();
					pt.put("x", poiInfo.point.x);
					pt.put("y", poiInfo.point.y);
					syncdata.put("pt", pt);
					syncdata.put("uscontent", poiInfo.name);
					syncdata.put("npoistyle", poiInfo.cityId);
					syncdata.put("ncityid", poiInfo.category);
					syncdata.put("npoitype", poiInfo.level);
					syncdata.put("uspoiuid", poiInfo.address);
					syncdata.put("nversion", poiInfo.weight);
					syncdata.put("bissync", poiInfo.isValid);
					// The key is written back into the caller's object so it can refer to the
					// stored record afterwards.
					poiInfo.tag = key;
					syncdata.put("addtimesec", poiInfo.tag);

					JSONObject jsonObj = new JSONObject();
					jsonObj.put("Fav_Sync", syncdata);
					jsonObj.put("Fav_Content", poiInfo.extra);

					if (this.favStore.add(key, jsonObj.toString())) {
						resetCacheFlags();
						res = 1;
					} else {
						res = 0;
					}
				} catch (JSONException e) {
					res = 0;
				} finally {
					// Runs on success, failure and JSON errors alike, so the store's buffered
					// writes are flushed each time.
					endBatch();
				}
			}
		}
		return res;
	}

	/**
	 * 以poi自身的key添加POI
	 * 
	 * @param name
	 *            - poi名称
	 * @param poiInfo
	 *            - poi信息
	 * @return int - 添加成功返回1，失败为0
	 */
	private synchronized int insertPoi(String name, FavoritePoi poiInfo) {
		int res = 0;
		if (name == null || name.equals("") || poiInfo == null) {
			res = -1;
		} else {
			try {
				JSONObject syncdata = new JSONObject();
				String key = "";
				key = poiInfo.tag;
				syncdata.put("nactiontype", poiInfo.rank);
				syncdata.put("bdetail", poiInfo.isSynced);
				syncdata.put("nid", poiInfo.kind);
				syncdata.put("uspoiname", poiInfo.uid);
				JSONObject pt = new JSONObject();
				pt.put("x", poiInfo.point.x);
				pt.put("y", poiInfo.point.y);
				syncdata.put("pt", pt);
				syncdata.put("uscontent", poiInfo.name);
				syncdata.put("npoistyle", poiInfo.cityId);
				syncdata.put("ncityid", poiInfo.category);
				syncdata.put("npoitype", poiInfo.level);
				syncdata.put("uspoiuid", poiInfo.address);
				syncdata.put("nversion", poiInfo.weight);
				syncdata.put("bissync", poiInfo.isValid);
				poiInfo.tag = key;
				syncdata.put("addtimesec", poiInfo.tag);

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("Fav_Sync", syncdata);
				jsonObj.put("Fav_Content", poiInfo.extra);
				if (this.favStore.add(key, jsonObj.toString())) {
					res = 1;
				}
			} catch (JSONException e) {
				res = 0;
			}
		}
		return res;
	}

	/**
	 * 根据key值删除Poi
	 * 
	 * @param key
	 *            - Poi的key
	 * @return boolean - 删除成功返回true，失败返回false
	 */
	public synchronized boolean deletePoi(String key) {
		boolean res = false;
		// A null, empty or missing key returns false without touching the store or the caches.
		if (key == null || key.equals("") || !hasPoi(key)) {
		} else {
			resetCacheFlags();
			String rst = favStore.getValue(key);
			try {
				JSONObject temp = new JSONObject(rst);
				JSONObject sync = temp.optJSONObject("Fav_Sync");
				// Only records that have reached the server are kept with action 2; the caller's
				// later sync upload carries the deletion.
				boolean isSync = sync.optBoolean("bissync");
				// 已同步的poi只标记为删除，待下次同步
				if (isSync) {
					sync.remove("nactiontype");
					sync.put("nactiontype", 2);
					temp.remove("Fav_Sync");
					temp.put("Fav_Sync", sync);
					res = favStore.update(key, temp.toString());
				} else {
					res = favStore.remove(key);
				}
			} catch (JSONException e) {
				return false;
			} finally {
				endBatch();
			}
		}
		return res;
	}

	/**
	 * 清空所有Poi数据
	 * 
	 * @return boolean - 删除成功返回true，删除失败返回false
	 */
	public synchronized boolean clearAll() {
		// Starts true but becomes whatever the store's clear reports; with no store it is false.
		boolean res = true;
		if (favStore == null) {
			res = false;
		} else {
			resetCacheFlags();
			res = favStore.clear();
			endBatch();
		}
		return res;
	}

	/** 设置两个cache缓存标志无效 */
	private void resetCacheFlags() {
		keysCacheValid = false;
		sortedCacheValid = false;
	}

	/**
	 * Orders keys in descending string order. For equal-length time keys that is newest first:
	 * "1700000000002" comes before "1700000000001". With unequal lengths string order applies, so
	 * "999" sorts before "1000".
	 */
	class ReverseKeyComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			String key1 = (String) o1;
			String key2 = (String) o2;
			return compareReversed(key1, key2);
		}

		public int compareReversed(String o1, String o2) {
			return (o2.compareTo(o1));
		}
	}

	/**
	 * 获取收藏点的key以添加时间为key的逆序列表（不含已标记删除的poi）
	 * 
	 * @return ArrayList<String> - poi的key的列表
	 */
	public ArrayList<String> getSortedPoiKeys() {
		// Returns null rather than an empty list when the store is missing, holds no live POIs, or
		// reading fails.
		if (this.favStore == null) {
			return null;
		}
		ArrayList<String> keyList = null;
		if (sortedCacheValid && sortedKeysCache != null) {
			keyList = new ArrayList<String>(sortedKeysCache);
		} else {
			try {

				Bundle rstBundle = new Bundle();
				this.favStore.getAll(rstBundle);
				String[] jsonSortData = rstBundle.getStringArray("rstString");
				if (jsonSortData != null) {
					if (sortedKeysCache == null) {
						sortedKeysCache = new Vector<String>();
					} else {
						sortedKeysCache.clear();
					}
					for (int i = 0; i < jsonSortData.length; i++) {
						// The version record shares the store with POIs and is never listed as
						// one.
						if (!jsonSortData[i].equals("data_version")) {
							String strTmp = this.favStore
									.getValue(jsonSortData[i]);
							// Keys whose value is empty are dropped, and so are keys whose value
							// does not parse.
							if (strTmp != null && !strTmp.equals("")) {
								try {
									JSONObject strJson = new JSONObject(strTmp);
									JSONObject sync = strJson.optJSONObject("Fav_Sync");
									int state = sync.optInt("nactiontype");
									if (state == 2) {
										continue;
									} else {
										sortedKeysCache.add(jsonSortData[i]);
									}
								} catch (JSONException e) {
									continue;
								}
							}
						}
					}
					// The cache is marked valid only when it is non-empty, so an empty store is
					// re-read on every call.
					if (sortedKeysCache.size() > 0) {
						try {
							Collections.sort(sortedKeysCache,
									new ReverseKeyComparator());
						} catch (Exception e) {
							e.printStackTrace();
						}
						sortedCacheValid = true;
					}
				} else {
					if (sortedKeysCache != null) {
						sortedKeysCache.clear();
						sortedKeysCache = null;
					}
				}
				if (sortedKeysCache != null && !sortedKeysCache.isEmpty()) {
					keyList = new ArrayList<String>(sortedKeysCache);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return keyList;
	}

	/**
	 * Unlike getSortedPoiKeys this list includes marked-deleted keys, which is why callers
	 * subtract action-2 records when counting.
	 */
	public ArrayList<String> getPoiKeys() {
		if (this.favStore == null) {
			return null;
		}
		ArrayList<String> keyList = null;
		if (keysCacheValid && keysCache != null) {
			Log.e("111", "getFavPoiGenInfo cache is true");
			keyList = new ArrayList<String>(keysCache);
		} else {
			try {
				Bundle rstBundle = new Bundle();
				this.favStore.getAll(rstBundle);
				String[] jsonSortData = rstBundle.getStringArray("rstString");
				Log.e("111", "getFavPoiGenInfo after get jsonData");
				if (jsonSortData != null) {
					Log.e("111",
							"getFavPoiGenInfo after get jsonData is not null");
					if (keysCache == null) {
						keysCache = new Vector<String>();
					} else {
						keysCache.clear();
					}
					for (int i = 0; i < jsonSortData.length; i++) {
						if (!jsonSortData[i].equals("data_version")) {
							keysCache.add(jsonSortData[i]);
						}
					}
					if (keysCache.size() > 0) {
						try {
							Collections.sort(keysCache,
									new ReverseKeyComparator());
						} catch (Exception e) {
							e.printStackTrace();
						}
						keysCacheValid = true;
					}
				} else {
					if (keysCache != null) {
						keysCache.clear();
						keysCache = null;
					}
				}
				if (keysCache != null && keysCache.size() != 0) {
					keyList = new ArrayList<String>(keysCache);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return keyList;
	}

	/**
	 * Gives "0" when there is no store, no version record, or the record does not parse. A record
	 * lacking the field yields an empty string.
	 */
	public String getDataVersion() {
		String ret = "0";
		if (this.favStore != null && this.favStore.isExist("data_version")) {
			try {
				JSONObject jsonObj = new JSONObject(
						this.favStore.getValue("data_version"));
				ret = jsonObj.optString("data_version");
			} catch (JSONException e) {
				ret = "0";
			}
		}
		return ret;
	}

	/**
	 * 通过Poi的key返回对应的Poi的相关内容
	 * 
	 * @param key
	 *            - poi的key
	 * @return FavoritePoi - 相关Poi对象
	 */
	public FavoritePoi getPoi(String key) {
		// Rebuilds a FavoritePoi from the Fav_Sync fields, with Fav_Content as extra. It returns
		// null for an empty key, a missing key, an empty stored value or bad JSON.
		FavoritePoi poi = null;
		if (this.favStore == null || key == null || key.equals("")) {
			return poi;
		}
		try {
			if (!hasPoi(key)) {
				poi = null;
			} else {
				poi = new FavoritePoi();
				String jsonData = this.favStore.getValue(key);
				if (jsonData == null || jsonData.equals("")) {
					poi = null;
				} else {
					JSONObject favRst = new JSONObject(jsonData);
					JSONObject syncRst = favRst.optJSONObject("Fav_Sync");
					String favPoi = favRst.optString("Fav_Content");
					poi.kind = syncRst.optInt("nid");
					poi.uid = syncRst.optString("uspoiname");
					JSONObject ptstring = syncRst.optJSONObject("pt");
					poi.point = new Point(ptstring.optInt("x"),
							ptstring.optInt("y"));
					poi.name = syncRst.optString("uscontent");
					poi.cityId = syncRst.optInt("npoistyle");
					poi.category = syncRst.optInt("ncityid");
					poi.address = syncRst.optString("uspoiuid");
					poi.level = syncRst.optInt("npoitype");
					poi.weight = syncRst.optInt("nversion");
					poi.isValid = syncRst.optBoolean("bissync");
					poi.rank = syncRst.optInt("nactiontype");
					poi.tag = syncRst.optString("addtimesec");
					poi.isSynced = syncRst.optBoolean("bdetail");
					poi.extra = favPoi;
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return poi;
	}

	public boolean hasPoi(String key) {
		if (this.favStore == null || key == null || key.equals("")) {
			return false;
		}
		return favStore.isExist(key);
	}

	/**
	 * Returns the key of the first live POI that matches, in newest-first key order, or null. A
	 * stored POI with a uspoiuid matches only on an equal address; otherwise its point is
	 * compared, and uspoiname is compared only when it has no point.
	 */
	public String findSamePoiKey(FavoritePoi testPoi) {
		String key = null;
		ArrayList<String> poiRst = getPoiKeys();
		if (poiRst != null && poiRst.size() > 0) {
			for (String item : poiRst) {
				FavoritePoi temp = getPoi(item);
				if (temp == null || temp.rank == 2) {
					continue;
				} else {
					if (temp.address != null && temp.address.length() > 0) {
						if (testPoi.address != null
								&& testPoi.address.length() > 0
								&& temp.address.equals(testPoi.address)) {
							return temp.tag;
						}
					} else if (temp.point != null) {
						// Points match within 5 units on both axes: stored (100, 200) and tested
						// (104, 195) differ by 4 and 5, so they match.
						if (testPoi.point != null
								&& (Math.abs(temp.point.x - testPoi.point.x) <= 5)
								&& (Math.abs(temp.point.y - testPoi.point.y) <= 5)) {
							return temp.tag;
						}
					} else if (temp.uid != null && temp.uid.length() > 0) {
						if (temp.uid.equals(testPoi.uid)) {
							return temp.tag;
						}
					}
				}
			}
		}
		return key;
	}

	/**
	 * Replaces the whole record under the same key with fields from info; bdetail is true exactly
	 * when extra is non-empty. The store is not flushed here.
	 */
	public synchronized boolean updatePoi(String key, FavoritePoi info) {
		if (this.favStore == null || key == null || key.equals("")
				|| info == null) {
			return false;
		}
		boolean res = true;
		if (!hasPoi(key)) {
			res = false;
		} else {
			try {
				JSONObject syncdata = new JSONObject();
				syncdata.put("nid", info.kind);
				syncdata.put("uspoiname", info.uid);
				JSONObject pt = new JSONObject();
				pt.put("x", info.point.x);
				pt.put("y", info.point.y);
				syncdata.put("pt", pt);
				syncdata.put("uscontent", info.name);
				syncdata.put("npoistyle", info.cityId);
				syncdata.put("ncityid", info.category);
				syncdata.put("npoitype", info.level);
				syncdata.put("uspoiuid", info.address);
				syncdata.put("nversion", info.weight);
				syncdata.put("bissync", info.isValid);
				syncdata.put("nactiontype", info.rank);
				syncdata.put("addtimesec", info.tag);
				if (info.extra.equals("")) {
					syncdata.put("bdetail", false);
				} else {
					syncdata.put("bdetail", true);
				}
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("Fav_Sync", syncdata);
				jsonObj.put("Fav_Content", info.extra);
				resetCacheFlags();

				res = this.favStore != null && this.favStore.update(key, jsonObj.toString());
			} catch (JSONException e) {
				res = false;
			}
		}
		return res;
	}

	/** 将poi从原key（info.tag）移到新key下保存 */
	private synchronized boolean rekeyPoi(String key, FavoritePoi info) {
		// Builds the record from info, removes the one under info.tag, then adds it under the
		// given key, which also becomes addtimesec. The result is that of the add alone.
		if (this.favStore == null || key == null || key.equals("")
				|| info == null) {
			return false;
		}
		boolean res = false;
		String oldkey = (String) info.tag;
		if (!hasPoi(oldkey)) {
			res = false;
		} else {
			try {
				JSONObject syncdata = new JSONObject();
				syncdata.put("nid", info.kind);
				syncdata.put("uspoiname", info.uid);
				JSONObject pt = new JSONObject();
				pt.put("x", info.point.x);
				pt.put("y", info.point.y);
				syncdata.put("pt", pt);
				syncdata.put("uscontent", info.name);
				syncdata.put("npoistyle", info.cityId);
				syncdata.put("ncityid", info.category);
				syncdata.put("npoitype", info.level);
				syncdata.put("uspoiuid", info.address);
				syncdata.put("nversion", info.weight);
				syncdata.put("bissync", info.isValid);
				syncdata.put("nactiontype", info.rank);
				syncdata.put("addtimesec", key);
				if (info.extra.equals("")) {
					syncdata.put("bdetail", false);
				} else {
					syncdata.put("bdetail", true);
				}
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("Fav_Sync", syncdata);
				jsonObj.put("Fav_Content", info.extra);
				
				res=this.favStore.remove(oldkey);
				syncdata.getString("addtimesec");
				res=this.favStore.add(syncdata.optString("addtimesec"), jsonObj.toString());	
			} catch (JSONException e) {
				res = false;
			}
		}
		return res;
	}
	/**
	 * Returns 0 when merged, -2 when a download insert would pass MAX_POI_COUNT (the remaining
	 * downloads are then skipped), and -1 on a missing store or bad JSON.
	 */
	public synchronized int mergeSyncResult(String serverRst,
			ArrayList<FavoritePoi> serverRstList) {
		if (this.favStore == null) {
			return -1;
		}
		int res = 0;
		try {
			JSONObject jsonObj = new JSONObject(serverRst);
			JSONObject uploaddata = jsonObj.optJSONObject("upload");
			JSONObject downloaddata = jsonObj.optJSONObject("download");
			int downsize = downloaddata.optInt("size");
			JSONArray downarrdata = downloaddata.optJSONArray("arrdata");
			long nowtime = System.currentTimeMillis();
			resetCacheFlags();
			// Counts live POIs once, before downloads; each insert adds one to curPoiNum and each
			// action-2 removal takes one away.
			ArrayList<String> data = getPoiKeys();
			int curPoiNum = 0;
			if (data != null) {
				curPoiNum = data.size();
			}
			if (data != null && data.size() > 0) {
				for (String key : data) {
					String jsonRst = this.favStore.getValue(key);
					if (jsonRst != null && !jsonRst.equals("")) {
						JSONObject temp = new JSONObject(jsonRst);
						JSONObject nowsyncData = new JSONObject(temp.optString("Fav_Sync"));
						int nactiontype = nowsyncData.optInt("nactiontype");
						if(nactiontype ==2){
							curPoiNum--;
						}
					}
				}
			}
			int i;
			for (i = 0; i < downsize; i++) {
				String infobundle = downarrdata.optJSONObject(i).optString(
						"data");
				FavoritePoi sPoi = new FavoritePoi();
				int action = downarrdata.optJSONObject(i).optInt("action");
				// Action 2 removes the first local record whose nid equals the server id; entries
				// without a match change nothing.
				if (action == 2) {
					sPoi.kind = downarrdata.optJSONObject(i).optInt("id");
					ArrayList<String> allkeysd = getPoiKeys();
					if (allkeysd != null) {
						for (String subkey : allkeysd) {
							String jsonRst = this.favStore.getValue(subkey);
							if (jsonRst != null && !jsonRst.equals("")) {
								JSONObject temp = new JSONObject(jsonRst);
								JSONObject nowsyncData = new JSONObject(
										temp.optString("Fav_Sync"));
								int nowid = nowsyncData.optInt("nid");
								if (nowid == sPoi.kind) {
									this.favStore.remove(subkey);
									curPoiNum--;
									break;
								}
							}
						}
					}
					continue;
				}
				// Entries other than action 2 need a non-empty data object; those without one are
				// skipped.
				if (infobundle == null || infobundle.equals("")) {
					continue;
				}
				JSONObject infojson = new JSONObject(infobundle);

				switch (action) {
				case 0:
					sPoi.uid = infojson.optString("name");
					sPoi.point = new Point(infojson.optInt("geoptx"),
							infojson.optInt("geopty"));
					sPoi.name = infojson.optString("content");
					sPoi.cityId = infojson.optInt("poistyle");
					sPoi.address = infojson.optString("uid");
					sPoi.category = infojson.optInt("cityid");
					sPoi.level = infojson.optInt("poitype");
					sPoi.weight = infojson.optInt("version");
					sPoi.rank = 3;
					sPoi.kind = downarrdata.optJSONObject(i).optInt("id");
					sPoi.isValid = true;
					// Download keys are the merge start time plus the entry index, e.g. time 5000
					// gives "5000", "5001" and so on.
					sPoi.tag = String.valueOf(i + nowtime);
					sPoi.isSynced = false;
					boolean isSameoid = false;
					// The duplicate check uses the key list taken before downloads, so POIs
					// inserted earlier in this loop are not compared.
					if (data != null) {
						for (String key : data) {
							String jsonRst = this.favStore.getValue(key);
							if (jsonRst != null && !jsonRst.equals("")) {
								JSONObject temp = new JSONObject(jsonRst);
								JSONObject nowsyncData = new JSONObject(
										temp.optString("Fav_Sync"));
								int nowid = nowsyncData.optInt("nid");
								if (nowid == sPoi.kind) {
									isSameoid = true;
									break;
								}
							}
						}
					}
					if (!isSameoid) {
						// A new server POI is refused once the live count would pass the limit,
						// which ends the download loop.
						if (curPoiNum + 1 > MAX_POI_COUNT) {
							res = -2;

						} else {
							res = insertPoi(sPoi.uid, sPoi);
							curPoiNum++;
						}
					}
					break;
				case 1:
					sPoi.uid = infojson.optString("name");
					sPoi.point = new Point(infojson.optInt("geoptx"),
							infojson.optInt("geopty"));
					sPoi.name = infojson.optString("content");
					sPoi.cityId = infojson.optInt("poistyle");
					sPoi.address = infojson.optString("uid");
					sPoi.category = infojson.optInt("cityid");
					sPoi.level = infojson.optInt("poitype");
					sPoi.weight = infojson.optInt("version");
					sPoi.rank = 3;
					sPoi.kind = downarrdata.optJSONObject(i).optInt("id");
					sPoi.isValid = true;
					sPoi.tag = String.valueOf(i + nowtime);
					sPoi.isSynced = false;
					boolean isSave = false;
					// When a local record has the same nid it is removed and the server version
					// inserted, leaving the count unchanged; only a POI with no match counts
					// against the limit.
					ArrayList<String> allkeys = getPoiKeys();
					if (allkeys != null) {
						for (String key : allkeys) {
							String jsonRst = this.favStore.getValue(key);
							if (jsonRst != null && !jsonRst.equals("")) {
								JSONObject temp = new JSONObject(jsonRst);

								JSONObject nowsyncData = new JSONObject(
										temp.optString("Fav_Sync"));
								int nowid = nowsyncData.optInt("nid");
								if (nowid == sPoi.kind) {
									isSave = true;
									this.favStore.remove(key);
									insertPoi(sPoi.uid, sPoi);
									break;
								}
							}
						}
					}
					if (!isSave) {
						if (curPoiNum + 1 > MAX_POI_COUNT) {
							res = -2;
						} else {
							res = insertPoi(sPoi.uid, sPoi);
							curPoiNum++;
						}
					}
					break;
				default:
					break;
				}
				if (res == -2)
					break;
			}
			// The time is taken past the download keys above, so no upload key can fall on one.
			nowtime = Math.max(System.currentTimeMillis(), nowtime + downsize);
			if (serverRstList != null) {
				// Upload keys count down from that time plus the list size; with time 5000
				// and three entries they become "5003", "5002" and "5001".
				nowtime += serverRstList.size();
			}
			JSONObject resultdata = jsonObj.optJSONObject("upload");
			int uploadsize = resultdata.optInt("size");
			JSONArray uparrdata = resultdata.optJSONArray("arrdata");
			FavoritePoi exPoi = null;
			// The i-th upload result is applied to the i-th entry of serverRstList, so the list
			// must be in the order it was sent. The loop stops at whichever of the two is shorter.
			for (i = 0; i < uploadsize; i++) {
				if (serverRstList == null) {
					break;
				}
				if (i >= serverRstList.size()) {
					break;
				}
				JSONObject subdata = uparrdata.optJSONObject(i);
				exPoi = serverRstList.get(i);
				long now_time = nowtime - i;
				switch (exPoi.rank) {
				// Action 0 entries take the id the server assigned and move to a fresh upload key.
				case 0:
					exPoi.kind = subdata.optInt("id");
					exPoi.rank = 3;
					exPoi.isValid = true;
					rekeyPoi(String.valueOf(now_time), exPoi);
					break;
				case 1:
					exPoi.rank = 3;
					exPoi.isValid = true;
					// Action 1 entries are rewritten under their own tag, which removes the record
					// and adds it again under the same key.
					rekeyPoi((String) exPoi.tag, exPoi);
					break;
				case 2:
					exPoi.rank = 3;
					exPoi.isValid = true;
					// Action 2 entries, already marked deleted locally, are now removed from the
					// store.
					this.favStore.remove((String) exPoi.tag);
					break;
				default:
					break;
				}
			}
			JSONObject jsonversion;
			int nowversion = -1;
			// The stored version becomes the larger of the download and upload versions, saved as
			// a string.
			if (downloaddata.optInt("version") > uploaddata.optInt("version")) {

				nowversion = downloaddata.optInt("version");
			} else {
				nowversion = uploaddata.optInt("version");
			}
			if (this.favStore.isExist("data_version")) {
				jsonversion = new JSONObject();
				jsonversion.put("data_version",
						String.valueOf(nowversion));
				this.favStore.update("data_version",
						jsonversion.toString());
			} else {
				jsonversion = new JSONObject();
				jsonversion.put("data_version",
						String.valueOf(nowversion));
				this.favStore.add("data_version",
						jsonversion.toString());
			}
			resetCacheFlags();
			// The caches may now be stale, so both key lists and the shared FavoriteCache are
			// cleared.
			FavoriteCache.clearPois();
		} catch (JSONException e) {
			return -1;
		} finally {
			// Flushes the store even when parsing fails partway, keeping whatever changes were
			// applied before the error.
			endBatch();
		}
		if (res == -2) {
			return -2;
		}
		return 0;
	}

	/**
	 * Removes every POI that was synced (bissync true) and sets an existing version record to "0".
	 * The result is that of the last remove or update.
	 */
	public synchronized boolean resetSync() {
		if (this.favStore == null) {
			return false;
		}
		boolean res = true;
		ArrayList<String> allKeys = getPoiKeys();
		if (allKeys != null) {
			for (String subkey : allKeys) {
				FavoritePoi mid = getPoi(subkey);
				if (mid != null && mid.isValid) {
					res = this.favStore.remove(subkey);
				}
			}
		}
		resetCacheFlags();
		if (hasPoi("data_version")) {
			try {
				JSONObject jsonversion = new JSONObject();
				jsonversion.put("data_version", String.valueOf(0));
				res = this.favStore.update("data_version",
						jsonversion.toString());

			} catch (JSONException e) {
			}
		}
		endBatch();
		return res;
	}

	/**
	 * Exports live POIs newest first as an array of their Fav_Sync objects under favcontents, with
	 * favpoinum as the count. With none, the result is "{}"; on a JSON error it is null.
	 */
	public String toJsonString() {
		if (this.favStore == null) {
			return null;
		}
		ArrayList<String> keys = getSortedPoiKeys();
		String jsonString = null;
		JSONObject allFavpoi = new JSONObject();
		try {
			if (keys != null) {
				int infoid = 0;
				JSONArray contents = new JSONArray();
				for (String key : keys) {
					if (key == null || key.equals("data_version")) {
						continue;
					}
					String jsonData = this.favStore.getValue(key);
					if (jsonData != null && !jsonData.equals("")) {
						JSONObject temp = new JSONObject(jsonData);
						JSONObject sync = temp.optJSONObject("Fav_Sync");
						int nactiontype = sync.optInt("nactiontype");
						if (nactiontype == 2) {
							continue;
						}
						contents.put(infoid, sync);
						infoid++;
					}
				}
				if (infoid > 0) {
					allFavpoi.put("favcontents", contents);
					allFavpoi.put("favpoinum", infoid);
				}
			}
			jsonString = allFavpoi.toString();
		} catch (JSONException e) {
		}
		return jsonString;

	}

	/**
	 * Reads flat records from the "oldpoi" string array, without the Fav_Sync wrapper. It returns
	 * null when the array is missing or empty, or when any record fails to parse.
	 */
	ArrayList<FavoritePoi> parsePois(Bundle jsonBundle) {
		ArrayList<FavoritePoi> poiList = new ArrayList<FavoritePoi>();
		try {
			String[] jsonRst = jsonBundle.getStringArray("oldpoi");

			if (jsonRst != null && jsonRst.length > 0) {
				for (int i = 0; i < jsonRst.length; i++) {
					JSONObject temp = new JSONObject(jsonRst[i]);
					if (temp != null) {
						FavoritePoi olditem = new FavoritePoi();
						olditem.rank = temp.optInt("nactiontype");
						olditem.tag = "";
						olditem.category = temp.optInt("ncityid");
						olditem.name = temp.optString("uscontent");
						olditem.isValid = temp.optBoolean("bissync");
						olditem.kind = temp.optInt("nid");
						olditem.address = temp.optString("uspoiuid");
						if (temp.optJSONObject("detailinfo") != null) {
							olditem.extra = temp.optJSONObject("detailinfo")
									.toString();
						} else {
							// Without a detailinfo object, extra is left at its default and
							// isSynced is set to false.
							olditem.isSynced = false;
						}
						olditem.uid = temp.optString("uspoiname");
						olditem.cityId = temp.optInt("npoistyle");
						olditem.level = temp.optInt("npoitype");
						JSONObject poipt = temp.optJSONObject("pt");
						// Coordinates come in as doubles and are cut toward zero, so 12.9 becomes
						// 12 and -3.7 becomes -3.
						olditem.point = new Point((int) poipt.optDouble("x"),
								(int) poipt.optDouble("y"));
						olditem.weight = temp.optInt("nversion");
						poiList.add(olditem);
					}
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
		return poiList;

	}

	/**
	 * Favorite是否忙
	 */
	public static boolean isBusy() {
		// Returns what the store's closeCache() reports, or false when there is no instance or no
		// store.
		return (instance != null && instance.favStore != null) ? instance.favStore
				.closeCache() : false;
	}

	/**
	 * 是否有缓存数据未写入
	 */
	public static boolean hasPendingChanges() {
		// Returns what the store's resumeCache() reports, or false when there is no instance or no
		// store.
		return (instance != null && instance.favStore != null) ? instance.favStore
				.resumeCache() : false;
	}

	/**
	 * 将全部缓存数据写入文件系统中
	 */
	public static boolean endBatch() {
		// Calls the store's saveCache(); static so it works on the current singleton, and false
		// when there is none.
		return (instance != null && instance.favStore != null) ? instance.favStore
				.saveCache() : false;
	}
}

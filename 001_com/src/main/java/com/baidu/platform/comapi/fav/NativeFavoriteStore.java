/*
 * Stores favourite entries in a native key-value cache via FavoriteWrapper, each value being a
 * JSON string with a Fav_Sync object, the Fav_Content string and Fav_type 3. Construction creates
 * the native engine and loads a fifo cache named poi_his under the device cache path. Writes
 * through put, insert, remove and isEmpty are followed by sync, which saves the native cache.
 * After close, or a failed create, engine is null and the read and write methods return false or
 * null without touching native code, while init can create a new engine.
 */
package com.baidu.platform.comapi.fav;

import android.os.Bundle;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.map.favorite.FavoriteWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Native收藏管理类
 */
class NativeFavoriteStore implements HistoryStore {
	/**
	 * Null until create succeeds and again after close.
	 */
	private FavoriteWrapper engine = null;

	@Override
	public List search(String key, int count) {
		return listRecentKeys(key, count);
	}

	@Override
	public List listAll() {
		return listAllKeys();
	}

	NativeFavoriteStore() {
		init();
	}

	@Override
	public boolean init() {
		// Works only while engine is null; on an existing engine it returns false without
		// reloading.
		if (engine == null) {
			engine = new FavoriteWrapper();
			// create() returning 0 marks failure; engine is reset so a later init can retry.
			if (engine.create() == 0) {
				engine = null;
				return false;
			} else {
				return initCache();
			}
		}
		return false;
	}

	private boolean initCache() {
		String strRoot = DeviceInfo.getInstance().getCachePath() + "/";
		String strServerName = "poi_his";
		String strInvalidStrategy = "fifo";
		int nMaxCacheKeyNum = 10;
		int nMaxFilesKeyNum = 200;
		int nMaxFilesLength = -1;
		return engine.load(strRoot, strServerName, strInvalidStrategy,
				nMaxCacheKeyNum, nMaxFilesKeyNum, nMaxFilesLength);
	}

	/**
	 * 添加元素到收藏中，已存在时先删除
	 * 
	 * @param strKey
	 * @param historyInfo
	 */
	@Override
	public boolean put(String strKey, HistoryInfo historyInfo) {
		if (engine == null) {
			return false;
		}

		// An existing value is removed first, so add runs after the old entry is gone and the call
		// replaces it.
		String getRaw = engine.getValue(strKey);
		if (null != getRaw) { 					//已存在,则删除
			engine.remove(strKey);
		}

		try {
			JSONObject favSync = new JSONObject();
			favSync.put("nid", historyInfo.nid);
			favSync.put("nversion", historyInfo.version);
			favSync.put("bissync", historyInfo.isSync);
			favSync.put("nactiontype", historyInfo.actionType);
			favSync.put("addtimesec", historyInfo.addTime);

			JSONObject favbundle = new JSONObject();
			favbundle.put("Fav_Sync", favSync);
			favbundle.put("Fav_Content", historyInfo.content);
			favbundle.put("Fav_type", 3);
			// The finally block runs sync after add even though this returns from inside try, so
			// the change is saved before the caller sees the result.
			return this.engine.add(strKey, favbundle.toString());
		} catch (JSONException e) {

		} finally {
			this.sync();
		}
		return false;
	}

	/**
	 * 删除指定元素
	 * 
	 * @param strKey 元素的Key
	 * @return 是否删除成功
	 */
	@Override
	public boolean remove(String strKey) {
		boolean flag = false;
		if (engine != null && (strKey != null && !strKey.equals(""))) {
			flag = engine.remove(strKey);
			sync();
		}
		return flag;
	}

	/**
	 * 添加元素，已存在时不添加
	 * 
	 * @param strKey
	 * @param historyInfo
	 * @return
	 */
	@Override
	public boolean insert(String strKey, HistoryInfo historyInfo) {
		if (engine == null) {
			return false;
		}

		// An existing key leaves the stored value untouched and returns false; a new key is
		// written with update rather than add.
		String getRaw = engine.getValue(strKey);
		if (null != getRaw) { // 已存在,则返回
			return false;
		}

		try {
			JSONObject favSync = new JSONObject();
			favSync.put("nid", historyInfo.nid);
			favSync.put("nversion", historyInfo.version);
			favSync.put("bissync", historyInfo.isSync);
			favSync.put("nactiontype", historyInfo.actionType);
			favSync.put("addtimesec", historyInfo.addTime);

			JSONObject favbundle = new JSONObject();
			favbundle.put("Fav_Sync", favSync);
			favbundle.put("Fav_Content", historyInfo.content);
			favbundle.put("Fav_type", 3);
			return this.engine.update(strKey, favbundle.toString());
		} catch (JSONException e) {
			
		} finally {
			this.sync();
		}
		return false;
	}

	/**
	 * 获取指定元素信息
	 * 
	 * @param strKey
	 * @return
	 */
	@Override
	public HistoryInfo get(String strKey) {
		if (engine == null) {
			return null;
		} else {
			String jsonData = engine.getValue(strKey);
			HistoryInfo hisInfo = new HistoryInfo();
			// A null or empty stored value yields null, as does invalid JSON; fields missing from
			// Fav_Sync take the opt defaults of 0, false or an empty string.
			if (jsonData != null && !jsonData.equals("")) {
				try {
					JSONObject jsonRst = new JSONObject(jsonData);
					JSONObject syncRst = jsonRst.optJSONObject("Fav_Sync");
					hisInfo.nid = syncRst.optInt("nid");
					hisInfo.version = syncRst.optInt("nversion");
					hisInfo.isSync = syncRst.optBoolean("bissync");
					hisInfo.actionType = syncRst.optInt("nactiontype");
					hisInfo.addTime = syncRst.optString("addtimesec");
					hisInfo.content = jsonRst.optString("Fav_Content");
				} catch (JSONException e) {
					return null;
				}
			} else {
				return null;
			}
			return hisInfo;
		}
	}

	/**
	 * 获取所有元素信息的List
	 * 
	 * @return
	 */
	public ArrayList<String> listAllKeys() {
		if (engine == null) {
			return null;
		} else {
			Bundle bundle = new Bundle();
			int size = engine.getAll(bundle);
			ArrayList<String> jsonRst = null;
			// Returns null rather than an empty list when getAll reports no entries.
			if (size > 0) {
				String[] jsonData = bundle.getStringArray("rstString");
				jsonRst = new ArrayList<String>();
				jsonRst.addAll(Arrays.asList(jsonData));
			}
			return jsonRst;
		}
	}

	public ArrayList<String> listRecentKeys(String key, int count) {
		if (engine == null) {
			return null;
		} else {
			Bundle bundle = new Bundle();
			// getRelations fills rstString in the bundle; if no array comes back this returns
			// null.
			engine.getRelations(key, bundle,count);
			String[] jsonData = bundle.getStringArray("rstString");
			ArrayList<TimedKey> poiHisBeans = new ArrayList<TimedKey>();
			ArrayList<String> jsonRst = null;
			if (jsonData != null) {
				jsonRst = new ArrayList<String>();
				for (String tmpKey : jsonData) {
					// Each related key is loaded through get and keys that yield null are skipped;
					// the list ends up holding each entry's content, not its key, and addTime must
					// parse as a long.
					HistoryInfo historyInfo = this.get(tmpKey);
					if(historyInfo != null) {
						TimedKey bean = new TimedKey();
						bean.key = historyInfo.content;
						bean.time = Long.parseLong(historyInfo.addTime);
						poiHisBeans.add(bean);
					}
				}
				// 按添加时间从新到旧排序
				Collections.sort(poiHisBeans);
				jsonRst.clear();
				for (TimedKey bean : poiHisBeans) {
					jsonRst.add(bean.key);
				}
			}
			return jsonRst;
		}
	}

	/**
	 * 是否包含指定Key的元素
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public boolean contains(String key) {
		// 给到native查询key是否存在
		boolean flag = (engine != null) && (key != null) && !key.equals("");
		// A null or empty key returns false without a native call.
		return flag ? engine.isExist(key) 
				: false;
	}

	/**
	 * 清空收藏
	 * 
	 * @return
	 */
	@Override
	public boolean isEmpty() {
		if (engine == null) {
			return false;
		}
		boolean result = engine.clear();
		sync();
		return result;
	}

	/**
	 * 关闭缓存
	 * 
	 * @return
	 */
	@Override
	public boolean isFull() {
		return ((engine != null) && engine.closeCache());
	}

	/**
	 * 恢复缓存
	 * 
	 * @return
	 */
	@Override
	public boolean isClosed() {
		return ((engine != null) && engine.resumeCache());
	}

	/**
	 * 同步数据
	 */
	@Override
	public boolean sync() {
		return (engine != null) && engine.saveCache();
	}

	/**
	 * 关闭数据
	 */
	@Override
	public void close() {
		if (engine != null) {
			engine.release();
			engine = null;
		}
	}

	/**
	 * Pairs an entry's content with its addTime for sorting.
	 */
	class TimedKey implements Comparable {
		String key;
		long time;

		@Override
		public int compareTo(Object arg0) {
			return compareEntry((TimedKey) arg0);
		}

		/**
		 * Later times sort first, ties by content ascending: times 200 and 100 give 200 first, and
		 * two entries at 100 with contents a and b give a then b.
		 */
		public int compareEntry(TimedKey poiHisBean) {
			if (this.time > poiHisBean.time) {
				return -1;
			} else if (this.time < poiHisBean.time) {
				return 1;
			} else {
				return this.key.compareTo(poiHisBean.key);
			}
		}
	}
}

/*
 * Implements HistoryStore for route history on top of a native favorite database. The constructor
 * creates the database and loads it from the device cache path. put and insert wrap a
 * RouteHisInfo's JSON and sync metadata in one JSON envelope, and get unwraps it. searchRecent
 * reads every stored record, orders them newest first and returns route keys. Each method checks
 * favoriteDb first and does nothing or returns false or null once creation failed or close has
 * run.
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
 * 路线历史
 * 
 */
class RouteHisStore implements HistoryStore {

	private FavoriteWrapper favoriteDb = null;
	@Override
	public List search(String key, int maxNum) {
		return searchRecent(key, maxNum);
	}

	@Override
	public List listAll() {
		return getAllKeys();
	}
	
	/**
	 * Sort entry pairing a route key with its add time. Its natural order is newest first, with
	 * ties broken by key text.
	 */
	class RouteHisBean implements Comparable {
		String key;
		long timestamp;

		@Override
		public int compareTo(Object another) {

			return compareByTime((RouteHisBean) another);
		}

		/**
		 * Orders by descending timestamp, so 200 sorts before 100. Equal times fall back to
		 * ascending String order of the key.
		 */
		public int compareByTime(RouteHisBean routeHisBean) {
			if (timestamp > routeHisBean.timestamp)
				return -1;
			else if (timestamp < routeHisBean.timestamp)
				return 1;
			else
				return key.compareTo(routeHisBean.key);
		}
	}

	/**
	 * 构造方法
	 */
	RouteHisStore() {
		init();
	}
	
	@Override
	public boolean init() {
		// When favoriteDb already exists, init returns false without reloading.
		boolean ret = false;
		if (null == favoriteDb) {
			favoriteDb = new FavoriteWrapper();
			// A zero from create means the native database was not made; favoriteDb stays null and
			// init returns false.
			if (0 == favoriteDb.create()) {
				favoriteDb = null;
				return ret;
			}
			ret = openFavoriteDb();
		}
		return ret;
	}
	
	/**
	 * 打开收藏夹模块
	 */
	private boolean openFavoriteDb() {
		String strRoot = "";
        strRoot = DeviceInfo.getInstance().getCachePath();
        strRoot += "/";
        
        // Load settings: files under "<cache path>/" named route_his, fifo eviction, at most 10
        // keys cached and 200 in files, and -1 passed as the file length.
        int nMaxFilesLength = -1;

        String strInvalidStrategy = "fifo";
        int nMaxCacheKeyNum = 10;
        String strServerName = "route_his";
        int nMaxFilesKeyNum = 200;
        return favoriteDb.load(strRoot, strServerName, strInvalidStrategy,
        		nMaxCacheKeyNum, nMaxFilesKeyNum, nMaxFilesLength);
	}

	@Override
	public boolean put(String key, HistoryInfo content) {
		if (null == favoriteDb) {
			return false;
		}
		boolean ret = false;
		// The cast requires a RouteHisInfo; any other HistoryInfo subtype throws
		// ClassCastException.
		RouteHisInfo routeHisInfo = (RouteHisInfo) content;

		// HistoryInfo content --> Json String
		routeHisInfo.content = routeHisInfo.toJson().toString();

		// 查找偏好数据库
		String data = favoriteDb.getValue(key);
		// An existing entry is removed first so that add stores the new envelope in its place.
		if (data != null) {
			// 偏好已存在，先删除
			favoriteDb.remove(key);
		}
		// This envelope layout is what get parses: Fav_Sync holds the sync metadata, Fav_Content
		// the route JSON as a string, and Fav_type the value 4.
		try {
			JSONObject favSync = new JSONObject();
			favSync.put("nid", routeHisInfo.nid);
			favSync.put("nversion", routeHisInfo.version);
			favSync.put("bissync", routeHisInfo.isSync);
			favSync.put("nactiontype", routeHisInfo.actionType);
			favSync.put("addtimesec", routeHisInfo.addTime);

			JSONObject favbundle = new JSONObject();
			favbundle.put("Fav_Sync", favSync);
			favbundle.put("Fav_Content", routeHisInfo.content);
			favbundle.put("Fav_type", 4);

			ret = favoriteDb.add(key, favbundle.toString());
		} catch (JSONException e) {
			return false;
		} finally {
			// The finally block saves the cache even when building the JSON fails or add returns
			// false.
			sync(); // 保存偏好数据库
		}
		return ret;
	}

	@Override
	public boolean remove(String key) {
		
		boolean ret = false;
		// A null or empty key is rejected without touching the database.
		if (null != favoriteDb && !(key == null || key.equals(""))) {
			ret = favoriteDb.remove(key);
			sync();
		}
		return ret;
	}
	
	@Override
	public boolean insert(String key, HistoryInfo content) {
		if (null == favoriteDb) {
			return false;
		}
		boolean ret = false;
		RouteHisInfo routeHisInfo = (RouteHisInfo) content;

		// 设置RouteHisInfo的Content 为 Json格式
		routeHisInfo.content = routeHisInfo.toJson().toString();

		// 查找偏好数据库
		String data = favoriteDb.getValue(key);
		// insert never overwrites. An existing key returns false; otherwise the envelope is
		// written through update.
		if (data != null) {
			// 偏好已存在，不做处理
			return ret;
		}

		try {
			JSONObject favSync = new JSONObject();
			favSync.put("nid", content.nid);
			favSync.put("nversion", routeHisInfo.version);
			favSync.put("bissync", routeHisInfo.isSync);
			favSync.put("nactiontype", routeHisInfo.actionType);
			favSync.put("addtimesec", routeHisInfo.addTime);

			JSONObject favbundle = new JSONObject();
			favbundle.put("Fav_Sync", favSync);
			favbundle.put("Fav_Content", routeHisInfo.content);
			favbundle.put("Fav_type", 4);

			ret = favoriteDb.update(key, favbundle.toString());
		} catch (JSONException e) {
			return false;
		} finally {
			sync(); // 保存偏好数据库
		}

		return ret;
	}
	
	@Override
	public HistoryInfo get(String key) {
		if (null == favoriteDb) {
			return null;
		}
		String content = favoriteDb.getValue(key);

		// An absent or empty stored value yields null.
		RouteHisInfo routeHisInfo = new RouteHisInfo();
		// 如果没有查询到,返回null
		if (content == null || content.equals(""))
			return null;

		try {
			JSONObject jsonRst = new JSONObject(content);
			// Reads the envelope written by put or insert. A malformed value returns null; the
			// route fields are then filled by fromJson from the Fav_Content string.
			JSONObject syncRst = jsonRst.optJSONObject("Fav_Sync");
			routeHisInfo.nid = syncRst.optInt("nid");
			routeHisInfo.version = syncRst.optInt("nversion");
			routeHisInfo.isSync = syncRst.optBoolean("bissync");
			routeHisInfo.actionType = syncRst.optInt("nactiontype");
			routeHisInfo.addTime = syncRst.optString("addtimesec");

			routeHisInfo.content = jsonRst.optString("Fav_Content");

			// 解析 Json格式的 content JSONObject转自己
			routeHisInfo.fromJson(routeHisInfo.content);
		} catch (JSONException e) {
			return null;
		}

		return routeHisInfo;
	}
	
	/**
	 * 获取所有keys
	 */
	public ArrayList<String> getAllKeys() {
		if (null == favoriteDb) {
			return null;
		}
		ArrayList<String> rets = null;
		Bundle bundle = new Bundle();
		// Returns null when the database reports no entries or the bundle has no rstString array.
		// Otherwise it returns the stored keys in the order given.
		int count = favoriteDb.getAll(bundle);
		if (count > 0) {
			String[] strs = bundle.getStringArray("rstString");
			rets = new ArrayList<String>();
			if (strs == null || strs.length == 0)
				return null;
			rets.addAll(Arrays.asList(strs));
		}
		return rets;
	}

	/**
	 * 按添加时间倒序获取最近的maxNum条key
	 */
	public ArrayList<String> searchRecent(String key, int maxNum) {
		if (null == favoriteDb) {
			return null;
		}
		ArrayList<String> ret = null;
		Bundle bundle = new Bundle();
		// The count is not used here; a missing or empty key array returns null.
		favoriteDb.getAll(bundle);
		String[] strs = bundle.getStringArray("rstString");
		ArrayList<RouteHisBean> routeHisBeans = new ArrayList<RouteHisBean>();
		if (strs == null || strs.length == 0)
			return null;

		ret = new ArrayList<String>();

		// 将查询到的数据转换为RouteHisBean
		for (String tmpKey : strs) {
			// Keys whose record cannot be read are skipped.
			RouteHisInfo routeHisInfo = (RouteHisInfo) get(tmpKey);
			if (routeHisInfo != null) {
				RouteHisBean routeHisBean = new RouteHisBean();
				// 以路线类型、方案类型、起点名称、终点名称作为key
				routeHisBean.key = routeHisInfo.buildKey();
				try {
					// addTime is parsed as seconds. A missing or non-numeric value gets timestamp
					// 0 and sorts last.
					routeHisBean.timestamp = Long
							.parseLong(routeHisInfo.addTime);
				} catch (NumberFormatException e) {
					routeHisBean.timestamp = 0;
				}
				routeHisBeans.add(routeHisBean);
			}
		}
		Collections.sort(routeHisBeans);

		ret.clear();
		// Keeps at most maxNum entries: with 5 records and maxNum 3, the three newest are
		// returned. maxNum must not be negative, because subList throws for a negative end.
		List<RouteHisBean> subRoutes = routeHisBeans.subList(0,
				Math.min(maxNum, routeHisBeans.size()));

		for (RouteHisBean routeHisBean : subRoutes) {
			// The results are buildKey strings, not database keys, so two records with the same
			// types and node names produce duplicate entries.
			ret.add(routeHisBean.key);
		}

		return ret;
	}

	@Override
	public boolean contains(String key) {
		return null != favoriteDb && favoriteDb.isExist(key);
	}
	
	@Override
	public boolean isEmpty() {
		return null != favoriteDb && favoriteDb.clear();
	}

	@Override
	public boolean isFull() {
		return null != favoriteDb && favoriteDb.closeCache();
	}

	@Override
	public boolean isClosed() {
		return null != favoriteDb && favoriteDb.resumeCache();
	}

	@Override
	public boolean sync() {
		return null != favoriteDb && favoriteDb.saveCache();
	}
	
	@Override
	public void close() {
		if (null != favoriteDb) {
			// After release the store does nothing until init is called again, which creates and
			// loads a new database.
			favoriteDb.release();
			favoriteDb = null;
		}
	}
}

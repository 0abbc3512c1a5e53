/*
 * Builds Android Bundle parameter sets for keyword, area, polygon, route, detail, suggestion,
 * reverse-geocode, share-link and panorama searches, and hands each set to one SearchClient,
 * returning that client call's boolean. A lazily created singleton owns the client, a
 * SearchDispatcher and a Handler registered with MessageProxy, so engine messages reach the
 * dispatcher on the Handler's thread; destroy() takes these down and clears the singleton. Each
 * search method checks that the client exists and validates its arguments. It then fills one
 * shared Bundle, which getSearchParamBundle clears on every call, and calls a single client
 * method. Listener and dispatch methods go straight to the dispatcher, so they need an engine that
 * was created successfully and not yet destroyed.
 */
package com.baidu.platform.comapi.parser;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.fav.NamedPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.search.SearchClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search methods return false rather than calling the client when initEngine failed or
 * destroy() has run, because searchEngine is then null; the static instance field means at most
 * one manager is live between getInstance and destroy.
 */
public class SearchManager {

	/***
	 * 检索参数的键名
	 *
	 */
	static class SearchKeys{
		/**
		 * Only the string values reach the Bundles, not these constant names; several values are
		 * also concatenated in the route methods, so renaming a value changes the key the client
		 * receives.
		 */
		public final static String KEY_TYPE = "type";
		public final static String KEY_X_Y = "x_y";
		public final static String KEY_STRATEGY = "strategy";
		public final static String KEY_START = "start";
		public final static String KEY_MAP_BOUND = "mapbound";
		public final static String KEY_END = "end";
		public final static String KEY_ST_PT = "st_pt";
		public final static String KEY_EN_PT = "en_pt";
		/**
		 * Has the same value as KEY_TYPE, so both write the Bundle key "type"; the route methods
		 * join it to KEY_START or KEY_END, giving "starttype" and "endtype".
		 */
		public final static String KEY_TYPE_ALT = "type";
		public final static String KEY_X = "x";
		public final static String KEY_Y = "y";
		public final static String KEY_NAME = "name";
		public final static String KEY_INDEX = "index";
		public final static String KEY_PANO_ID = "panoid";
		public final static String KEY_PANO_TYPE = "panotype";
		public final static String KEY_HEADING = "heading";
		public final static String KEY_PITCH = "pitch";
		public final static String KEY_ACT = "act";
		public final static String KEY_OPT = "opt";
		public final static String KEY_LOC_X = "loc_x";
		public final static String KEY_LOC_Y = "loc_y";

		/**
		 * 页码
		 */
		public final static String KEY_PAGE_NUM = "pagenum";
		public final static String KEY_KEY_NUM = "key_num";
		/**
		 * 单页返回的结果数量
		 */
		public final static String KEY_COUNT = "count";
		/**
		 * KEY_CITY_ID is written as a String by some methods and as an int by others; city 5
		 * becomes "5" in searchPoiInCityId but int 5 in searchPoiByCityId.
		 */
		public final static String KEY_CITY = "city";
		/**
		 * 城市ID或城市名称
		 */
		public final static String KEY_CITY_ID = "cityid";
		public final static String KEY_HIGHLIGHT_FLAG = "highlight_flag";
		public final static String KEY_FROM = "from";
		public final static String KEY_KEYWORD = "keyword";
		public final static String KEY_LL_X = "ll_x";
		public final static String KEY_LL_Y = "ll_y";
		public final static String KEY_START_NAME = "start_name";
		public final static String KEY_START_UID = "start_uid";
		public final static String KEY_START_CITY = "start_city";
		public final static String KEY_RU_X = "ru_x";
		public final static String KEY_RU_Y = "ru_y";
		public final static String KEY_END_NAME = "end_name";
		public final static String KEY_END_UID = "end_uid";
		public final static String KEY_END_CITY = "end_city";
		/**
		 * Joined with KEY_START or KEY_END in the route methods, this gives the flat keys
		 * "startuid" and "enduid".
		 */
		public final static String KEY_UID = "uid";
		public final static String KEY_RADIUS = "radius";
		public final static String KEY_POLICY = "policy";
		public final static String KEY_BUS_ID = "busid";
		public final static String KEY_LEVEL = "level";
	}

	/**
	 * 搜索句柄
	 */
	private SearchClient searchEngine = null;
	/**
	 * 结果解析器以及回调
	 */
	private SearchDispatcher dispatcher = null;
	/**
	 * 搜索管理者实例
	 */
	private static SearchManager instance = null;
	/**
	 * MessageProxy回调handler
	 */
	private Handler handler = null;
	/**
	 * pagesize
	 */
	private int pageSize = 10;

	/**
	 * 构造方法私有
	 */
	private SearchManager() {
	}

	/**
	 * 获得实例对象 对外接口
	 *
	 * @return
	 */
	public static SearchManager getInstance() {
		// If initEngine fails, the instance is still stored with a null client and later calls
		// return it without retrying, so searches keep returning false until destroy() sets
		// instance back to null.
		if (instance == null) {
			instance = new SearchManager();
			instance.initEngine();
		}
		return instance;
	}

	/**
	 * 创建检索引擎并注册消息回调，创建失败时返回false
	 *
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	private boolean initEngine() {
		// Starts true so that a manager whose client already exists reports success without
		// creating a second one.
		boolean result = true;
		if (searchEngine == null) {
			searchEngine = new SearchClient();
			// A create() result of 0 counts as failure; the reference is dropped so that a null
			// searchEngine is the single marker of a failed or released engine.
			if (searchEngine.create() == 0) {
				searchEngine = null;
				result = false;
			} else {
				dispatcher = new SearchDispatcher();
				// The no-argument Handler constructor binds to the calling thread's Looper and
				// throws if that thread has none, so the first getInstance call must come from a
				// thread with a Looper, and messages are handled on that thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Messages already queued when destroy() runs can still be delivered after
						// dispatcher is set to null, so they are dropped here instead of
						// dereferencing it.
						if (dispatcher != null) {
							dispatcher.dispatchMessage(msg);
							super.handleMessage(msg);
						}
					}
				};
				// The id 2000 and this exact Handler object must match the unregister call in
				// destroy(), or the proxy keeps a reference to a handler whose manager is gone.
				MessageProxy.registerMessageHandler(2000, handler);
				// 将管理者交给dispatcher
				dispatcher.setSearchManager(this);
			}
		}
		return result;
	}

	/**
	 * 添加监听者
	 *
	 * @param l
	 */
	public void addSearchListener(SearchParamSink l) {
		// dispatcher is null when create() failed or after destroy(), so calling this then throws
		// a NullPointerException; the same precondition holds for the other three dispatcher
		// pass-through methods.
		dispatcher.addSearchListener(l);
	}

	/**
	 * 开启分发,
	 */
	public void startDispatch() {
		// Passes through to the dispatcher; stopDispatch is its counterpart.
		dispatcher.start();
	}

	/**
	 * 添加路线检索监听者
	 *
	 * @param listener
	 */
	public void addRouteListener(ProgressListener listener) {
		dispatcher.addRouteListener(listener);
	}

	/**
	 * 结束dispatch
	 */
	public void stopDispatch() {
		dispatcher.stop();
	}

	/**
	 * 注销引擎
	 */
	public static void destroy() {
		// Teardown order: unregister the handler first so the proxy routes no more messages to it,
		// then release the client, drop the shared parameter Bundle, and release the dispatcher.
		if (instance != null) {
			// When the engine was never created this block is skipped and only the singleton
			// reference is cleared, because handler and dispatcher stay null on that path.
			if (instance.searchEngine != null) {
				if (instance.handler != null) {
					MessageProxy.unRegisterMessageHandler(2000,
							instance.handler);
					instance.handler = null;
				}
				instance.searchEngine.release();
				instance.searchEngine = null;
				instance.paramBundle = null;
				instance.dispatcher.release();
				instance.dispatcher = null;
			}
			// Clearing instance makes the next getInstance build a fresh manager and engine.
			instance = null;
		}
	}

	/**
	 * 获得默认pagesize
	 *
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置默认pagesize
	 *
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		// Only 1 through 50 are accepted; setPageSize(0) or setPageSize(60) leaves the previous
		// value, 10 by default, in place. The value is sent as the count key by the keyword
		// searches, but not by searchPoiInPoints, which takes its count as an argument.
		if (pageSize > 0 && pageSize <= 50) {
			this.pageSize = pageSize;
		}
	}

	/***
	 * poi检索
	 *
	 * @param key
	 *            查询关键字
	 * @param cityID
	 *            城市ID
	 * @param pagenum
	 *            页号
	 * @param mapBound
	 *            地图范围
	 * @param level
	 *            mapbound的级别
	 * @param mapCenter
	 *            地图中心点
	 * @param extparams
	 *            扩展参数
	 * @return 操作是否成功
	 */
	public boolean searchPoiInCityId(String key, int cityID, int pagenum,
                                     MapBound mapBound, int level, Point mapCenter,
                                     Map<String, Object> extparams) {
		boolean result = false;
		// A null keyword returns false without calling the client; a null city is not possible
		// here because cityID is an int.
		if (searchEngine != null && key != null) {
			// The shared Bundle is cleared here, so keys from the previous search do not leak into
			// this one.
			Bundle param = getSearchParamBundle();
			param.putString(SearchKeys.KEY_KEYWORD, key);
			param.putInt(SearchKeys.KEY_PAGE_NUM, pagenum);
			param.putInt(SearchKeys.KEY_COUNT, pageSize);
			// The city id is sent as a String, for example 131 becomes "131", while
			// searchPoiByCityId sends the same key as an int.
			param.putString(SearchKeys.KEY_CITY_ID, String.valueOf(cityID));
			param.putInt(SearchKeys.KEY_LEVEL, level);
			// The bound's corners go in as flat top-level keys here, whereas the area, polygon,
			// route and suggestion methods nest theirs under the mapbound key; the bound's corner
			// points are dereferenced without a null check.
			if (mapBound != null) {
				param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
				param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
				param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
				param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
			}
			if (mapCenter != null) {
				param.putInt(SearchKeys.KEY_LOC_X, mapCenter.x);
				param.putInt(SearchKeys.KEY_LOC_Y, mapCenter.y);
			}
			// Extra parameters are flattened to strings through toString and entries with null
			// values are skipped, so {"radius": 500, "tag": null} becomes a nested Bundle holding
			// only "radius" = "500".
			if (extparams != null) {
				Bundle bundleExt = new Bundle();
				Set<Entry<String, Object>> entries = extparams.entrySet();
				for (Entry<String, Object> extRecord : entries) {
					if (extRecord != null && extRecord.getValue() != null) {
						bundleExt.putString(extRecord.getKey(), extRecord
								.getValue().toString());
					}
				}
				param.putBundle("extparams", bundleExt);
			}

			// Unlike searchPoiByCityId, which calls forceSearch, this entry point calls oneSearch.
			result = searchEngine.oneSearch(param);
		}
		return result;
	}

	/***
	 * poi检索
	 *
	 * @param key
	 *            查询关键字
	 * @param cityName
	 *            城市名称
	 * @param pagenum
	 *            页号
	 * @param mapBound
	 *            地图范围
	 * @param level
	 *            mapbound的级别
	 * @param mapCenter
	 *            地图中心点
	 * @param extparams
	 *            扩展参数
	 * @return 操作是否成功
	 */
	public boolean searchPoiInCityName(String key, String cityName, int pagenum,
									   MapBound mapBound, int level, Point mapCenter,
									   Map<String, Object> extparams) {
		boolean result = false;
		// The city name must be non-null and non-empty, but the keyword is not checked here,
		// unlike searchPoiInCityId, so a null keyword is passed through.
		if (searchEngine != null && cityName != null && !cityName.equals("")) {
			Bundle param = getSearchParamBundle();
			param.putString(SearchKeys.KEY_KEYWORD, key);
			param.putInt(SearchKeys.KEY_PAGE_NUM, pagenum);
			param.putInt(SearchKeys.KEY_COUNT, pageSize);
			// The name goes under the same cityid key that searchPoiInCityId fills with a numeric
			// string, so the client receives either form under that key.
			param.putString(SearchKeys.KEY_CITY_ID, cityName);
			param.putInt(SearchKeys.KEY_LEVEL, level);
			if (mapBound != null) {
				param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
				param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
				param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
				param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
			}
			if (mapCenter != null) {
				param.putInt(SearchKeys.KEY_LOC_X, mapCenter.x);
				param.putInt(SearchKeys.KEY_LOC_Y, mapCenter.y);
			}
			if (extparams != null) {
				Bundle bundleExt = new Bundle();
				Set<Entry<String, Object>> entries = extparams.entrySet();
				for (Entry<String, Object> extRecord : entries) {
					if (extRecord != null && extRecord.getValue() != null) {
						bundleExt.putString(extRecord.getKey(), extRecord
								.getValue().toString());
					}
				}
				param.putBundle("extparams", bundleExt);
			}
			// Same oneSearch call as the city-id variant; only the city value differs.
			result = searchEngine.oneSearch(param);
		}
		return result;
	}

	/***
	 * poi检索.
	 *
	 * @param key
	 *            查询关键字
	 * @param cityID
	 *            城市ID
	 * @param pagenum
	 *            页号
	 * @param mapBound
	 *            地图范围
	 * @param level
	 *            mapbound的级别
	 * @param mapCenter
	 *            地图中心点
	 * @param extparams
	 *            扩展参数
	 * @return 操作是否成功
	 */
	public boolean searchPoiByCityId(String key, int cityID, int pagenum,
				MapBound mapBound, int level, Point mapCenter,
				Map<String, Object> extparams) {
		// Only the client's existence is checked; the keyword may be null here.
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		param.putString(SearchKeys.KEY_KEYWORD, key);
		param.putInt(SearchKeys.KEY_PAGE_NUM, pagenum);
		param.putInt(SearchKeys.KEY_COUNT, pageSize);
		// Here the city id is stored as an int, where searchPoiInCityId stores the same key as a
		// String.
		param.putInt(SearchKeys.KEY_CITY_ID, cityID);
		param.putInt(SearchKeys.KEY_LEVEL, level);
		if (mapBound != null) {
			param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
		}
		if (mapCenter != null) {
			param.putInt(SearchKeys.KEY_LOC_X, mapCenter.x);
			param.putInt(SearchKeys.KEY_LOC_Y, mapCenter.y);
		}
		if (extparams != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extparams.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		// Sends through forceSearch instead of the oneSearch used by the other two keyword-by-city
		// methods.
		result = searchEngine.forceSearch(param);
		return result;
	}

	/**
	 * 区域检索
	 *
	 * @param key
	 *            查询关键字
	 * @param cityID
	 *            城市ID
	 * @param pagent
	 *            页号
	 * @param level
	 *            地图级别
	 * @param arBound
	 *            检索区域
	 * @param targetBound
	 *            地图范围
	 * @param center
	 *            中心点
	 * @param extparams
	 *            扩展参数
	 * @return 操作是否成功
	 */
	public boolean searchPoiInArBound(String key, int cityID, int pagent,
									  int level, MapBound arBound, MapBound targetBound,
									  Point center, Map<String, Object> extparams) {
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		param.putString(SearchKeys.KEY_KEYWORD, key);
		// The pagent argument is the page number and fills pagenum; the page size comes from the
		// pageSize field.
		param.putInt(SearchKeys.KEY_PAGE_NUM, pagent);
		param.putInt(SearchKeys.KEY_COUNT, pageSize);
		param.putInt(SearchKeys.KEY_CITY_ID, cityID);
		param.putInt(SearchKeys.KEY_LEVEL, level);
		// The visible map goes in as a nested Bundle under mapbound, while the search area below
		// is written as flat top-level corner keys, so the two rectangles never share key names.
		if (targetBound != null) {
			Bundle mTem2 = new Bundle();
			mTem2.putInt(SearchKeys.KEY_LL_X, targetBound.leftBottomPt.x);
			mTem2.putInt(SearchKeys.KEY_LL_Y, targetBound.leftBottomPt.y);
			mTem2.putInt(SearchKeys.KEY_RU_X, targetBound.rightTopPt.x);
			mTem2.putInt(SearchKeys.KEY_RU_Y, targetBound.rightTopPt.y);
			param.putBundle(SearchKeys.KEY_MAP_BOUND, mTem2);
		}
		// The centre point is sent only when a search area is given; with a null arBound, center
		// is ignored even if non-null.
		if (arBound != null) {
			param.putInt(SearchKeys.KEY_LL_X, arBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, arBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, arBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, arBound.rightTopPt.y);
			if (center != null) {
				param.putInt(SearchKeys.KEY_LOC_X, center.x);
				param.putInt(SearchKeys.KEY_LOC_Y, center.y);
			}
		}
		if (extparams != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extparams.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}

		// Area searches use areaSearch, which is distinct from the mapBoundSearch used by
		// searchPoiNearby.
		result = searchEngine.areaSearch(param);
		return result;
	}

	/**
	 * 多边形区域检索
	 *
	 * @param keyword
	 *            关键字
	 * @param x_y
	 *            多边形顶点坐标
	 * @param cityid
	 *            城市ID
	 * @param pageNum
	 *            返回结果数量
	 * @param mapBound
	 *            地图状态
	 * @param level
	 *            地图级别
	 * @return 操作是否成功
	 */
	public boolean searchPoiInPoints(String keyword, String[] x_y, int cityid, int pageNum,
										MapBound mapBound, int level) {
		boolean res = false;
		if (searchEngine != null) {
			Bundle param = getSearchParamBundle();
			param.putString(SearchKeys.KEY_KEYWORD, keyword);
			// An empty or null vertex array returns false after the keyword was already written to
			// the shared Bundle; the client is not called, and the next search clears that
			// leftover.
			if(x_y == null || x_y.length <= 0) {
				return res;
			}
			// The vertex strings are stored as given; their format is passed through without
			// checking.
			param.putStringArray(SearchKeys.KEY_X_Y, x_y);
			param.putInt(SearchKeys.KEY_CITY_ID, cityid);
			// pageNum fills the count key rather than pagenum, and the pageSize field is not used,
			// so the caller sets how many results to return.
			param.putInt(SearchKeys.KEY_COUNT, pageNum);
			// Level is written only inside the nested bound; when the bound or either corner is
			// null, the level argument is not sent at all.
			if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
				Bundle mTem2 = new Bundle();
				mTem2.putInt(SearchKeys.KEY_LEVEL, level);
				mTem2.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
				mTem2.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
				mTem2.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
				mTem2.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
				param.putBundle(SearchKeys.KEY_MAP_BOUND, mTem2);
			}
			res = searchEngine.generalPOISearch(param);
		}
		return res;
	}

	/**
	 * Builds one route endpoint: routeType under "type", endName under "uid", startName under
	 * "keyword", and x/y only when a point exists. A null argument yields null, which the route
	 * callers treat as a reason to return false.
	 */
	private Bundle buildRoutePointBundle(NavigationParam param) {
		if (param == null) {
			return null;
		}
		Bundle res = new Bundle();
		res.putInt(SearchKeys.KEY_TYPE_ALT, param.routeType);
		res.putString(SearchKeys.KEY_UID, param.endName);
		if (param.point != null) {
			res.putInt(SearchKeys.KEY_X, param.point.x);
			res.putInt(SearchKeys.KEY_Y, param.point.y);
		}
		res.putString(SearchKeys.KEY_KEYWORD, param.startName);
		return res;
	}

	/**
	 * 获得公交线路方案
	 *
	 * @param start
	 *            起点信息
	 * @param end
	 *            终点信息
	 * @param city
	 *            指定城市ID
	 * @param mapBound
	 *            当前地图状态
	 * @param level
	 *            当前地图级别
	 * @param strategy
	 *            换乘策略，取值3-6，其他值不发起检索
	 * @param extroutecondition
	 *            更多条件参数
	 * @return 操作是否成功
	 */
	public boolean searchRoute(NavigationParam start, NavigationParam end,
									int city, MapBound mapBound, int level, int strategy,
									Map<String, Object> extroutecondition) {
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		Bundle mTem = buildRoutePointBundle(start);
		Bundle mTem1 = buildRoutePointBundle(end);
		// Either endpoint missing aborts before the client is called.
		if (mTem == null || mTem1 == null) {
			return false;
		}
		param.putBundle(SearchKeys.KEY_START, mTem);
		param.putBundle(SearchKeys.KEY_END, mTem1);
		// Strategies outside 3 to 6 are rejected, so 2 or 7 return false; the check comes after
		// the endpoint Bundles were stored, and those stay in the shared Bundle until the next
		// search clears it.
		if (strategy < 3 || strategy > 6) {
			return result;
		}
		param.putInt(SearchKeys.KEY_STRATEGY, strategy);
		// The city id goes in as a String, e.g. 131 becomes "131".
		param.putString(SearchKeys.KEY_CITY_ID, String.valueOf(city));
		if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
			Bundle mTem2 = new Bundle();
			mTem2.putInt(SearchKeys.KEY_LEVEL, level);
			mTem2.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			mTem2.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			mTem2.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			mTem2.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
			param.putBundle(SearchKeys.KEY_MAP_BOUND, mTem2);
		}
		if (extroutecondition != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extroutecondition.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		// Bus routes go through routePlanByBus; the city-name variant below sends to the same call
		// with only the city value changed.
		result = searchEngine.routePlanByBus(param);
		return result;
	}

	/**
	 * 获得公交线路方案
	 *
	 * @param start
	 *            起点信息
	 * @param end
	 *            终点信息
	 * @param cityName
	 *            当前城市名称
	 * @param mapBound
	 *            当前地图状态
	 * @param level
	 *            当前地图级别
	 * @param strategy
	 *            换乘策略，取值3-6，其他值不发起检索
	 * @param extroutecondition
	 *            更多条件参数
	 * @return 操作是否成功
	 */
	public boolean searchRouteInCityName(NavigationParam start, NavigationParam end,
			String cityName, MapBound mapBound, int level, int strategy,
			Map<String, Object> extroutecondition) {
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}
		// An empty or null city name returns false before the shared Bundle is touched.
		if (cityName == null || cityName.equals("")) {
			return result;
		}

		Bundle param = getSearchParamBundle();
		Bundle mTem = buildRoutePointBundle(start);
		Bundle mTem1 = buildRoutePointBundle(end);
		if (mTem == null || mTem1 == null) {
			return false;
		}
		param.putBundle(SearchKeys.KEY_START, mTem);
		param.putBundle(SearchKeys.KEY_END, mTem1);
		if (strategy < 3 || strategy > 6) {
			return result;
		}
		param.putInt(SearchKeys.KEY_STRATEGY, strategy);
		// The name is stored under the key the id variant fills with a numeric string.
		param.putString(SearchKeys.KEY_CITY_ID, cityName);
		if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
			Bundle mTem2 = new Bundle();
			mTem2.putInt(SearchKeys.KEY_LEVEL, level);
			mTem2.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			mTem2.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			mTem2.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			mTem2.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
			param.putBundle(SearchKeys.KEY_MAP_BOUND, mTem2);
		}
		if (extroutecondition != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extroutecondition.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		result = searchEngine.routePlanByBus(param);
		return result;
	}

	/**
	 * 跨城市路线检索
	 *
	 * @param start
	 *            起点信息
	 * @param end
	 *            终点信息
	 * @param currentCity
	 *            当前地图中心点所在城市
	 * @param stCity
	 *            起点所在城市
	 * @param enCity
	 *            终点所在城市
	 * @param mapBound
	 *            当前地图状态
	 * @param level
	 *            当前地图级别
	 * @param strategy
	 *            策略
	 * @param traffic
	 *            交通方式
	 * @param wp
	 *            途经点
	 * @param extparams
	 *            扩展信息
	 * @return 操作是否成功
	 */
	public boolean searchTransitRoute(NavigationParam start, NavigationParam end,
									int currentCity, int stCity, int enCity,
									MapBound mapBound, int level, int strategy, int traffic,
									ArrayList<NamedPoint> wp, Map<String, Object> extparams) {
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}
		// Both endpoints are required because their fields are read directly below.
		if (start == null || end == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		// Endpoints are flattened into top-level keys rather than nested Bundles; KEY_START +
		// KEY_TYPE_ALT is "start" + "type" = "starttype", and coordinates go under
		// startptx/startpty.
		param.putInt(SearchKeys.KEY_START + SearchKeys.KEY_TYPE_ALT, start.routeType);
		if (start.point != null) {
			param.putInt("startptx", start.point.x);
			param.putInt("startpty", start.point.y);
		}
		param.putString("startkeyword", start.startName);
		// Following the field names as they stand, startName goes to startkeyword and endName to
		// startuid, matching the nesting used by buildRoutePointBundle.
		param.putString(SearchKeys.KEY_START + SearchKeys.KEY_UID, start.endName);
		param.putInt(SearchKeys.KEY_END + SearchKeys.KEY_TYPE_ALT, end.routeType);
		if (end.point != null) {
			param.putInt("endptx", end.point.x);
			param.putInt("endpty", end.point.y);
		}
		param.putString("endkeyword", end.startName);
		param.putString(SearchKeys.KEY_END + SearchKeys.KEY_UID, end.endName);
		param.putInt(SearchKeys.KEY_LEVEL, level);
		if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
			param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
		}
		// Unlike the bus methods, strategy is not range-checked here and any int is passed through
		// along with traffic.
		param.putInt(SearchKeys.KEY_STRATEGY, strategy);
		// All three city ids are sent as Strings: current city under cityid, start and end cities
		// under st_cityid and en_cityid.
		param.putString(SearchKeys.KEY_CITY_ID, String.valueOf(currentCity));
		param.putString("st_cityid",
				String.valueOf(stCity));
		param.putString("en_cityid", String.valueOf(enCity));
		param.putInt("traffic", traffic);

		// Waypoints become one string of JSON objects joined by "|"; each object holds type 1, the
		// point's name as keyword and "x,y" as xy, so a point at (10, 20) yields xy "10,20". An
		// empty list sends an empty string, and a null list omits the wp key.
		if (wp != null) {
			int waypointCount = wp.size();
			JSONObject jsontem = null;
			String pointjsonstring = null;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < waypointCount; i++) {
				try {
					jsontem = new JSONObject();
					jsontem.put(SearchKeys.KEY_TYPE, 1);
					jsontem.put(SearchKeys.KEY_KEYWORD, wp.get(i).name);
					jsontem.put("xy", String
							.valueOf(wp.get(i).point.x)
							+ ","
							+ String.valueOf(wp.get(i).point.y));
					sb.append(jsontem.toString());
					// The separator goes only between items, so two waypoints produce exactly one
					// "|".
					if (i != waypointCount - 1) {
						sb.append("|");
					}
				} catch (JSONException e) {
				}
			}
			pointjsonstring = sb.toString();
			param.putString("wp", pointjsonstring);
		}
		if (extparams != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extparams.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		// This path calls routePlanByCar.
		result = searchEngine.routePlanByCar(param);
		return result;
	}

	/**
	 * 跨城市路线检索
	 *
	 * @param start
	 *            起点信息
	 * @param end
	 *            终点信息
	 * @param currentCity
	 *            当前地图中心点所在城市名称
	 * @param stCity
	 *            起点所在城市名称
	 * @param enCity
	 *            终点所在城市名称
	 * @param mapBound
	 *            当前地图状态
	 * @param level
	 *            当前地图级别
	 * @param strategy
	 *            策略
	 * @param traffic
	 *            交通方式
	 * @param wp
	 *            途经点
	 * @param extparams
	 *            扩展信息
	 * @return 操作是否成功
	 */
	public boolean searchTransitRouteInCityNames(NavigationParam start,
			NavigationParam end, String currentCity, String stCity, String enCity,
			MapBound mapBound, int level, int strategy, int traffic,
			ArrayList<NamedPoint> wp, Map<String, Object> extparams) {
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}

		if (start == null || end == null) {
			return result;
		}
		// All three city names must be non-null and non-empty, checked before the shared Bundle is
		// cleared.
		if (currentCity == null || currentCity.equals("")) {
			return result;
		}
		if (stCity == null || stCity.equals("")) {
			return result;
		}
		if (enCity == null || enCity.equals("")) {
			return result;
		}

		Bundle param = getSearchParamBundle();
		// The Bundle layout matches searchTransitRoute key for key; only the three city values are
		// names instead of numeric strings.
		param.putInt(SearchKeys.KEY_START + SearchKeys.KEY_TYPE_ALT, start.routeType);
		if (start.point != null) {
			param.putInt("startptx", start.point.x);
			param.putInt("startpty", start.point.y);
		}
		param.putString("startkeyword", start.startName);
		param.putString(SearchKeys.KEY_START + SearchKeys.KEY_UID, start.endName);
		param.putInt(SearchKeys.KEY_END + SearchKeys.KEY_TYPE_ALT, end.routeType);
		if (end.point != null) {
			param.putInt("endptx", end.point.x);
			param.putInt("endpty", end.point.y);
		}
		param.putString("endkeyword", end.startName);
		param.putString(SearchKeys.KEY_END + SearchKeys.KEY_UID, end.endName);
		param.putInt(SearchKeys.KEY_LEVEL, level);
		if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
			param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
		}
		param.putInt(SearchKeys.KEY_STRATEGY, strategy);
		param.putString(SearchKeys.KEY_CITY_ID, currentCity);
		param.putString("st_cityid", stCity);
		param.putString("en_cityid", enCity);
		param.putInt("traffic", traffic);

		if (wp != null) {
			int waypointCount = wp.size();
			JSONObject jsontem = null;
			String pointjsonstring = null;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < waypointCount; i++) {
				try {
					jsontem = new JSONObject();
					jsontem.put(SearchKeys.KEY_TYPE, 1);
					jsontem.put(SearchKeys.KEY_KEYWORD, wp.get(i).name);
					jsontem.put("xy", String
							.valueOf(wp.get(i).point.x)
							+ ","
							+ String.valueOf(wp.get(i).point.y));
					sb.append(jsontem.toString());
					if (i != waypointCount - 1) {
						sb.append("|");
					}
				} catch (JSONException e) {
				}
			}
			pointjsonstring = sb.toString();
			param.putString("wp", pointjsonstring);
		}
		if (extparams != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extparams.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		// Same routePlanByCar call as the id-based variant.
		result = searchEngine.routePlanByCar(param);
		return result;
	}

	/**
	 * 获得步行路线方案
	 *
	 * @param start
	 *            起点信息
	 * @param end
	 *            终点信息
	 * @param currentCity
	 *            当前地图中心点所在城市
	 * @param stCity
	 *            起点所在城市
	 * @param enCity
	 *            终点所在城市
	 * @param mapBound
	 *            当前地图状态
	 * @param level
	 *            当前地图级别
	 * @param extrouteconditon
	 *            扩展选项
	 * @return 操作是否成功
	 */
	public boolean searchDrivingRoute(NavigationParam start, NavigationParam end,
			int currentCity, int stCity, int enCity, MapBound mapBound,
			int level, Map<String, Object> extrouteconditon) {
		boolean result = false;
		// Client and both endpoints are required; strategy, traffic and waypoints are not part of
		// this request.
		if (searchEngine == null || start == null || end == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		// Endpoint keys follow the same flat layout as the transit methods, e.g. "starttype",
		// "startuid", "startkeyword" and startptx/startpty.
		param.putInt(SearchKeys.KEY_START + SearchKeys.KEY_TYPE_ALT, start.routeType);
		if (start.point != null) {
			param.putInt("startptx", start.point.x);
			param.putInt("startpty", start.point.y);
		}

		param.putString("startkeyword", start.startName);
		param.putString(SearchKeys.KEY_START + SearchKeys.KEY_UID, start.endName);
		param.putInt(SearchKeys.KEY_END + SearchKeys.KEY_TYPE_ALT, end.routeType);
		if (end.point != null) {
			param.putInt("endptx", end.point.x);
			param.putInt("endpty", end.point.y);
		}

		param.putString("endkeyword", end.startName);
		param.putString(SearchKeys.KEY_END + SearchKeys.KEY_UID, end.endName);
		param.putInt(SearchKeys.KEY_LEVEL, level);
		if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
			param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
		}
		// City ids are converted to Strings as in searchTransitRoute.
		param.putString(SearchKeys.KEY_CITY_ID, String.valueOf(currentCity));
		param.putString("st_cityid",
				String.valueOf(stCity));
		param.putString("en_cityid", String.valueOf(enCity));
		if (extrouteconditon != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extrouteconditon.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		// This method sends through routePlanByFoot.
		result = searchEngine.routePlanByFoot(param);
		return result;
	}

	/**
	 * 获得步行路线方案
	 *
	 * @param start
	 *            起点信息
	 * @param end
	 *            终点信息
	 * @param currentCity
	 *            当前地图中心点所在城市名称
	 * @param stCity
	 *            起点所在城市名称
	 * @param enCity
	 *            终点所在城市名称
	 * @param mapBound
	 *            当前地图状态
	 * @param level
	 *            当前地图级别
	 * @param extrouteconditon
	 *            扩展选项
	 * @return 操作是否成功
	 */
	public boolean searchDrivingRouteInCityNames(NavigationParam start,
			NavigationParam end, String currentCity, String stCity, String enCity,
			MapBound mapBound, int level, Map<String, Object> extrouteconditon) {
		boolean result = false;
		// Any null endpoint or null/empty city name returns false before anything is written.
		if (searchEngine == null || start == null || end == null
				|| currentCity == null || currentCity.equals("")
				|| stCity == null || stCity.equals("") || enCity == null
				|| enCity.equals("")) {
			return result;
		}

		Bundle param = getSearchParamBundle();
		param.putInt(SearchKeys.KEY_START + SearchKeys.KEY_TYPE_ALT, start.routeType);
		if (start.point != null) {
			param.putInt("startptx", start.point.x);
			param.putInt("startpty", start.point.y);
		}
		param.putString("startkeyword", start.startName);
		param.putString(SearchKeys.KEY_START + SearchKeys.KEY_UID, start.endName);
		param.putInt(SearchKeys.KEY_END + SearchKeys.KEY_TYPE_ALT, end.routeType);
		if (end.point != null) {
			param.putInt("endptx", end.point.x);
			param.putInt("endpty", end.point.y);
		}
		param.putString("endkeyword", end.startName);
		param.putString(SearchKeys.KEY_END + SearchKeys.KEY_UID, end.endName);
		param.putInt(SearchKeys.KEY_LEVEL, level);
		if (mapBound != null && mapBound.leftBottomPt != null && mapBound.rightTopPt != null) {
			param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
		}
		param.putString(SearchKeys.KEY_CITY_ID, currentCity);
		param.putString("st_cityid", stCity);
		param.putString("en_cityid", enCity);
		if (extrouteconditon != null) {
			Bundle bundleExt = new Bundle();
			Set<Entry<String, Object>> entries = extrouteconditon.entrySet();
			for (Entry<String, Object> extRecord : entries) {
				if (extRecord != null && extRecord.getValue() != null) {
					bundleExt.putString(extRecord.getKey(), extRecord.getValue()
							.toString());
				}
			}
			param.putBundle("extparams", bundleExt);
		}
		// Same routePlanByFoot call as the id-based variant, with city names in place of ids.
		result = searchEngine.routePlanByFoot(param);
		return result;
	}

	/**
	 * 发起通过uid来进行场景详情检索
	 *
	 * @param uid
	 *            场景id
	 * @param extParams
	 *            扩展字段
	 * @return 操作是否成功
	 */
	public boolean searchPlaceDetailsByUid(String uid, Bundle extParams) {
		boolean result = false;
		if (searchEngine == null || uid == null) {
			return result;
		}
		// The uid is trimmed and must then be 1 to 99 characters; "  abc " is sent as "abc", while
		// an all-space uid or one of 100 characters returns false.
		String mtemp = uid.trim();
		if (mtemp.length() == 0 || mtemp.length() > 99) {
			return result;
		}
		// The trimmed value is what the client receives, not the caller's original string.
		result = searchEngine.poiDetailSearch(mtemp, extParams);
		return result;
	}

	/**
	 * 发起通过uid来进行场景详情检索
	 *
	 * @param cityid
	 *            城市的id
	 * @param uid
	 *            场景id
	 * @param extParams
	 *            扩展字段
	 * @return 操作是否成功
	 */
	public boolean searchPlaceDetailsInCity(int cityid, String uid,
			Bundle extParams) {
		boolean result = false;
		if (searchEngine == null || uid == null) {
			return result;
		}
		String mtemp = uid.trim();
		if (mtemp.length() == 0 || mtemp.length() > 99) {
			return result;
		}
		// The city id is converted to a String, so both detail variants pass a String city to
		// busLineDetailSearch.
		result = searchEngine.busLineDetailSearch(String.valueOf(cityid),
				mtemp, extParams);
		return result;
	}

	/**
	 * 发起通过uid来进行场景详情检索
	 *
	 * @param cityName
	 *            城市的名称
	 * @param uid
	 *            场景id
	 * @param extParams
	 *            扩展字段
	 * @return 操作是否成功
	 */
	public boolean searchPlaceDetailsInCityName(String cityName, String uid,
			Bundle extParams) {
		boolean result = false;
		// The city name must be non-empty as well as the uid non-null; the uid length rule is the
		// same 1 to 99 after trimming.
		if (searchEngine == null || uid == null || cityName == null
				|| cityName.equals("")) {
			return result;
		}
		String mtemp = uid.trim();
		if (mtemp.length() == 0 || mtemp.length() > 99) {
			return result;
		}
		result = searchEngine.busLineDetailSearch(cityName, mtemp, extParams);
		return result;
	}

	/**
	 * 发起suggest搜索
	 *
	 * @param key
	 *            查询关键字
	 * @param type
	 *            搜索类型, 只接受0或2
	 * @param cityid
	 *            指示城市ID
	 * @param mapbound
	 *            地图区域bound
	 * @param level
	 *            地图级别
	 * @param ptCenter
	 *            搜索的中心点
	 * @param highLightFlag
	 *            高亮标记
	 * @return 操作是否成功
	 */
	public boolean searchWithHighlight(String key, int type, int cityid,
									 MapBound mapbound, int level, Point ptCenter, String highLightFlag) {
		boolean result = false;
		// Only types 0 and 2 are accepted and a bound is mandatory here; the bound's corner points
		// themselves are read without a null check.
		if (searchEngine == null || mapbound == null
				|| (type != 0 && type != 2)) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		param.putString(SearchKeys.KEY_KEYWORD, key);
		param.putInt(SearchKeys.KEY_TYPE, type);
		param.putInt(SearchKeys.KEY_CITY_ID, cityid);
		param.putString(SearchKeys.KEY_HIGHLIGHT_FLAG, highLightFlag);
		// Level travels inside the nested bound Bundle alongside the four corner coordinates.
		Bundle mbound = new Bundle();
		mbound.putInt(SearchKeys.KEY_LEVEL, level);
		mbound.putInt(SearchKeys.KEY_LL_X, mapbound.leftBottomPt.x);
		mbound.putInt(SearchKeys.KEY_LL_Y, mapbound.leftBottomPt.y);
		mbound.putInt(SearchKeys.KEY_RU_X, mapbound.rightTopPt.x);
		mbound.putInt(SearchKeys.KEY_RU_Y, mapbound.rightTopPt.y);
		param.putBundle(SearchKeys.KEY_MAP_BOUND, mbound);
		// The centre is optional and, when present, goes in as flat loc_x/loc_y keys.
		if (ptCenter != null) {
			param.putInt(SearchKeys.KEY_LOC_X, ptCenter.x);
			param.putInt(SearchKeys.KEY_LOC_Y, ptCenter.y);
		}
		result = searchEngine.suggestionSearch(param);
		return result;
	}

	/**
	 * 按坐标点检索
	 *
	 * @param ptWantedPos
	 *            坐标点
	 * @param param
	 *            扩展字段
	 * @return 操作是否成功
	 */
	public boolean searchAroundPoint(Point ptWantedPos, Bundle param) {
		boolean result = false;
		if (searchEngine != null && ptWantedPos != null) {
			// Y is read before x, but the client receives them in x, y order.
			int mY = ptWantedPos.y;
			int mX = ptWantedPos.x;
			// The caller's Bundle is passed straight through rather than being built in the shared
			// parameter Bundle.
			result = searchEngine.reverseGeocodeSearch(mX, mY, param);
		}
		return result;
	}

	/**
	 * 按中心点和级别进行地图分享检索
	 *
	 * @param ptWantedPos
	 *            中心点
	 * @param level
	 *            地图级别
	 * @return 操作是否成功
	 */
	public boolean moveToCenter(Point ptWantedPos, int level) {
		boolean result = false;
		if (searchEngine != null && ptWantedPos != null) {
			// Centre coordinates and level are passed as plain arguments; no Bundle is built.
			result = searchEngine.mapShareUrlSearch(ptWantedPos.x,
					ptWantedPos.y, level);
		}
		return result;
	}

	/**
	 * 通过分享搜索
	 *
	 * @param pt
	 *            搜索点
	 * @param pointName
	 *            场景名称
	 * @param city
	 *            地址
	 * @return 操作是否成功
	 */
	public boolean searchByLocationAndAddress(Point pt, String pointName,
			String city) {
		boolean result = false;
		// Point, name and city must all be non-null; nothing else is validated.
		if (searchEngine == null || pt == null || pointName == null
				|| city == null) {
			return result;
		}
		result = searchEngine.poiRGCShareUrlSearch(pt.x, pt.y, pointName, city);
		return result;
	}

	/**
	 * 详情分享搜索
	 *
	 * @param strUrl
	 *            uuid
	 * @return 操作是否成功
	 */
	public boolean searchDetailsByStruid(String strUrl) {
		boolean result = false;
		if (searchEngine == null || strUrl == null) {
			return result;
		}
		// Only a null check is done; the string is passed through unchanged.
		result = searchEngine.poiDetailShareUrlSearch(strUrl);
		return result;
	}

	/**
	 * 公交线路分享搜索
	 *
	 * @param city
	 *            当前城市ID
	 * @param ptStart
	 *            起点坐标
	 * @param startName
	 *            起点名称
	 * @param ptEng
	 *            终点坐标
	 * @param endName
	 *            终点名称
	 * @param sxfs
	 *            方案序号
	 * @return 操作是否成功
	 */
	public boolean searchBusRoute(int city, Point ptStart, String startName,
			Point ptEng, String endName, int sxfs) {
		boolean result = false;
		// Both points are required, while either name may be null and is stored as given.
		if (searchEngine == null || ptStart == null || ptEng == null) {
			return result;
		}

		Bundle param = getSearchParamBundle();
		param.putInt(SearchKeys.KEY_CITY_ID, city);

		// Each endpoint is a nested Bundle with x, y and name, under st_pt for the start and en_pt
		// for the end.
		Bundle pt = new Bundle();
		pt.putInt(SearchKeys.KEY_X, ptStart.x);
		pt.putInt(SearchKeys.KEY_Y, ptStart.y);
		pt.putString(SearchKeys.KEY_NAME, startName);
		param.putBundle(SearchKeys.KEY_ST_PT, pt);

		Bundle pt1 = new Bundle();
		pt1.putInt(SearchKeys.KEY_X, ptEng.x);
		pt1.putInt(SearchKeys.KEY_Y, ptEng.y);
		pt1.putString(SearchKeys.KEY_NAME, endName);
		param.putBundle(SearchKeys.KEY_EN_PT, pt1);
		// sxfs is stored under the index key.
		param.putInt(SearchKeys.KEY_INDEX, sxfs);
		result = searchEngine.busRouteShareUrlSearch(param);
		return result;
	}

	/**
	 * 驾车路线分享搜索
	 *
	 * @param city
	 *            当前城市ID
	 * @param ptStart
	 *            起点坐标
	 * @param startName
	 *            起点名称
	 * @param startCity
	 *            起点城市ID
	 * @param ptEng
	 *            终点坐标
	 * @param endName
	 *            终点名称
	 * @param endCity
	 *            终点城市ID
	 * @return 操作是否成功
	 */
	public boolean searchBusRouteWithCity(int city, Point ptStart,
			String startName, int startCity, Point ptEng, String endName, int endCity) {
		boolean result = false;
		if (searchEngine == null || ptStart == null || ptEng == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		param.putInt(SearchKeys.KEY_CITY_ID, city);

		Bundle pt = new Bundle();
		pt.putInt(SearchKeys.KEY_X, ptStart.x);
		pt.putInt(SearchKeys.KEY_Y, ptStart.y);
		pt.putString(SearchKeys.KEY_NAME, startName);
		// Each endpoint also carries its own city id inside its nested Bundle, as an int.
		pt.putInt(SearchKeys.KEY_CITY_ID, startCity);
		param.putBundle(SearchKeys.KEY_ST_PT, pt);

		Bundle pt1 = new Bundle();
		pt1.putInt(SearchKeys.KEY_X, ptEng.x);
		pt1.putInt(SearchKeys.KEY_Y, ptEng.y);
		pt1.putString(SearchKeys.KEY_NAME, endName);
		pt1.putInt(SearchKeys.KEY_CITY_ID, endCity);
		param.putBundle(SearchKeys.KEY_EN_PT, pt1);
		// This method sends through carRouteShareUrlSearch, and no index key is written, unlike
		// searchBusRoute.
		result = searchEngine.carRouteShareUrlSearch(param);
		return result;
	}

	/**
	 * url搜索
	 *
	 * @param strUrl
	 *            url
	 * @return 操作是否成功
	 */
	public boolean searchByUrl(String strUrl) {
		boolean result = false;
		if (searchEngine != null && strUrl != null) {
			// A null string returns false; the value is otherwise passed through as is.
			result = searchEngine.longUrlSearch(strUrl);
		}
		return result;
	}

	/**
	 * 分享id搜索
	 *
	 * @param strshareID
	 * @return 操作是否成功
	 */
	public boolean searchByShareId(String strshareID) {
		boolean result = false;
		if (searchEngine != null && strshareID != null) {
			// Same pattern: a null id returns false, any other value goes to the client.
			result = searchEngine.poiRGCByShortUrlSearch(strshareID);
		}
		return result;
	}

	/**
	 *
	 * @param mapBound
	 *            当前地图范围
	 * @param level
	 *            级别
	 * @return 操作是否成功
	 */
	public boolean searchBoundsByLevel(MapBound mapBound, int level) {
		boolean result = false;
		// Only the bound itself is null-checked; its corners go in as flat keys with the level
		// beside them.
		if (searchEngine != null && mapBound != null) {
			Bundle param = getSearchParamBundle();
			param.putInt(SearchKeys.KEY_LEVEL, level);
			param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
			param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
			param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
			param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
			// This path calls currentCitySearch.
			result = searchEngine.currentCitySearch(param);
		}
		return result;
	}

	/**
	 * 周边检索
	 *
	 * @param key
	 *            关键字
	 * @param cityID
	 *            城市ID
	 * @param pagenum
	 *            页码
	 * @param mapBound
	 *            地图范围
	 * @param level
	 *            当前级别
	 * @param mapCenter
	 *            地图中心
	 * @param extparams
	 *            其它参数
	 * @return 操作是否成功
	 */
	public boolean searchPoiNearby(String key, int cityID, int pagenum,
			MapBound mapBound, int level, Point mapCenter,
			Map<String, Object> extparams) {
		boolean result = false;
		if (searchEngine == null) {
			return result;
		}
		// Unlike searchPoiInCityId, a bound is required here and a null one returns false, so the
		// inner null check on the same variable always passes.
		if (mapBound != null) {
			Bundle param = getSearchParamBundle();
			param.putString(SearchKeys.KEY_KEYWORD, key);
			param.putInt(SearchKeys.KEY_PAGE_NUM, pagenum);
			param.putInt(SearchKeys.KEY_COUNT, pageSize);
			// The city id is sent as a String, as in searchPoiInCityId.
			param.putString(SearchKeys.KEY_CITY_ID, String.valueOf(cityID));
			param.putInt(SearchKeys.KEY_LEVEL, level);
			if (mapBound != null) {
				param.putInt(SearchKeys.KEY_LL_X, mapBound.leftBottomPt.x);
				param.putInt(SearchKeys.KEY_LL_Y, mapBound.leftBottomPt.y);
				param.putInt(SearchKeys.KEY_RU_X, mapBound.rightTopPt.x);
				param.putInt(SearchKeys.KEY_RU_Y, mapBound.rightTopPt.y);
			}
			if (mapCenter != null) {
				param.putInt(SearchKeys.KEY_LOC_X, mapCenter.x);
				param.putInt(SearchKeys.KEY_LOC_Y, mapCenter.y);
			}
			if (extparams != null) {
				Bundle bundleExt = new Bundle();
				Set<Entry<String, Object>> entries = extparams.entrySet();
				for (Entry<String, Object> extRecord : entries) {
					if (extRecord != null && extRecord.getValue() != null) {
						bundleExt.putString(extRecord.getKey(), extRecord.getValue()
								.toString());
					}
				}
				param.putBundle("extparams", bundleExt);
			}
			// This path calls mapBoundSearch.
			result = searchEngine.mapBoundSearch(param);
		}
		return result;
	}

	/**
	 * 全景分享检索
	 * @param panoid
	 * @param pano_type
	 * @param heading
	 * @param pith
	 * @return
	 */
	public boolean searchPanorama(String panoid, String pano_type, int heading, int pith) {
		boolean result = false;
		// Id and type strings must be non-null; heading and pitch are passed as ints without a
		// range check.
		if (searchEngine == null || panoid == null || pano_type == null) {
			return result;
		}
		Bundle param = getSearchParamBundle();
		param.putString(SearchKeys.KEY_PANO_ID, panoid);
		param.putString(SearchKeys.KEY_PANO_TYPE, pano_type);
		param.putInt(SearchKeys.KEY_HEADING, heading);
		param.putInt(SearchKeys.KEY_PITCH, pith);
		// This path calls streetScapeShareUrlSearch.
		result = searchEngine.streetScapeShareUrlSearch(param);
		return result;
	}

	/**
	 * 取指定类型的检索结果，空白结果返回null
	 */
	String getNearestResult(int searchType) {
		// Returns null rather than throwing after destroy() or a failed init.
		if (searchEngine == null) {
			return null;
		}

		String result = searchEngine.getSearchResult(searchType);
		// A result that is empty or only whitespace is reported as null, so "   " and "" both
		// become null while any other text is returned untrimmed.
		if (result != null && result.trim().length() <= 0) {
			result = null;
		}
		return result;
	}

	/**
	 * Does nothing when there is no client, so it can be called at any time without a check.
	 */
	public void cancelSearch() {
		if (searchEngine != null) {
			searchEngine.cancelRequest();
		}
	}

	/**
	 * One Bundle shared by every search method; destroy() drops it, and the next
	 * getSearchParamBundle call creates a new one.
	 */
	private Bundle paramBundle = null;

	/**
	 * 复用同一个参数Bundle，每次使用前清空
	 */
	private Bundle getSearchParamBundle() {
		// Reusing and clearing one Bundle means a Bundle returned here is valid only until the
		// next search method on this manager calls this again.
		if (paramBundle == null) {
			paramBundle = new Bundle();
		} else {
			paramBundle.clear();
		}
		return paramBundle;
	}
}

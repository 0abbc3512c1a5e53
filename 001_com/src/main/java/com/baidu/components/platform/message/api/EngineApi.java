/*
 * Contract for the engine behind the commands: setup, city lookups, keyed data storage, route and
 * POI searches and request cancelling, each reporting back through a ComponentCallback. It also
 * holds the error kinds passed to callbacks, and CachedCallback, a callback base that keeps the
 * last JSON it received in the shared size-limited cache under its key.
 */
package com.baidu.components.platform.message.api;

import android.content.Context;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.manager.cache.SizeLimitedCache;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;

import java.util.Map;

import org.json.JSONObject;

public interface EngineApi {

	/**
	 * Kinds of failure passed to onMessageWithCallback alongside the JSON.
	 */
	public static enum ErrorCode {
		EngineError, NetError, ArgsError
	}

	/**
	 * Subclasses must still supply onClose and onMessageWithCallback, and an override of onMessage
	 * must call super.onMessage to keep the cache current.
	 */
	public static abstract class CachedCallback implements ComponentCallback {

		private String cacheKey;

		/**
		 * Reads the cache under this callback's key on every call, so it also reflects writes made
		 * by any other callback that shares the same key.
		 */
		public String getCachedJson() {
			return SizeLimitedCache.getInstance().get(cacheKey);
		}

		public CachedCallback(String cacheKey) {
			this.cacheKey = cacheKey;
		}
		
		private void saveJson(String json) {
			SizeLimitedCache.getInstance().put(cacheKey, json);
		}

		@Override
		public void onMessage(String json) {
			// Writes only when the JSON differs from what is cached; a null json throws here,
			// because equals is called on it.
			if (!json.equals(getCachedJson())) {
				saveJson(json);
			}

		}

		@Override
		public abstract void onClose();

		@Override
		public abstract void onMessageWithCallback(String json, ErrorCode error);
	}

	void startQuery(String searchKey, ComponentCallback listener) ;

	String getCurrentCity();
	
	String getCityId();

	public void init(Context context,String appId);

	public void registerCallback(ComponentCallback callback);

	public void execute(Point center, final ComponentCallback callback);
    
	public void saveData(String key, String name, String value);

	void removeData(String key, String url, String name);
	
	void  requestWithParams(String key,String api,String params , final ComponentCallback callback) ;
	
	void requestWithRange(String key,String api,String url,String name, final ComponentCallback callback);
	
	void requestData(String key, String url, ComponentCallback callback);

	void requestCity(String appId, String secKey, String name, String url, final ComponentCallback fetch);

	void startSearch(String key, GeoPoint centerPt, int poiRadius,
                            int pageNum, Map<String, Object> filterMap, final ComponentCallback fetch);

	void startSearchWithFlag(String appkey, String assetId, int pageNum,
                                          GeoPoint centerPt, int poiRadius, final ComponentCallback fetch);
	
	void loadData(String key, final ComponentCallback fetch);
	
	public void cancelRequest(String key,final ComponentCallback callback);

	public void dispatchJson(JSONObject json);
	
	public String getDefaultKey();

	public String getSearchParam(String key,String viewID);

	public String getSearchResult(String key, String viewID);

	public Point getCachedResult(String key);
	public String getQueryParam(String key, String viewID);
}

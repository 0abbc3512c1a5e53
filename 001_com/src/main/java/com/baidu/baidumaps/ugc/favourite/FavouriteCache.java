/*
 * In-memory caches of favourite places and routes, held in two static maps shared by every
 * instance. Building an instance creates any missing map. getPoi and getRoute load from the
 * manager on a miss or when refresh is set, and store the result after nulling some of its fields.
 * Each map has a cap, and when it is full it is emptied before the new entry goes in. clearAll
 * drops both maps, so later calls return null or false until a new instance is built.
 */
package com.baidu.baidumaps.ugc.favourite;

import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.fav.FavoriteRoute;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;

import java.util.HashMap;

public class FavouriteCache {
	/**
	 * Caps checked before each insert by cachePoi and cacheRoute.
	 */
	private final static int MAX_POI_COUNT = 500; 
	private final static int MAX_ROUTE_COUNT = 200; 
	
	private static HashMap<String, FavoritePoi> poiCache = null;
	private static HashMap<String, FavoriteRoute> routeCache = null;
	
	public FavouriteCache(){
		if (poiCache == null)
			poiCache = new HashMap<String, FavoritePoi>();
		if (routeCache == null)
			routeCache = new HashMap<String, FavoriteRoute>();
	}
	
	private boolean cachePoi(String key, FavoritePoi poi){
		
		if ((key == null) || (poi == null) || (poiCache == null))
			return false;
		
		synchronized (poiCache) {
			// The size is checked before put, so at 500 entries even storing an existing key
			// empties the map and leaves one entry.
			if (poiCache.size() < MAX_POI_COUNT)
				poiCache.put(key, poi);
			else
			{
				poiCache.clear();
				poiCache.put(key, poi);
			}
		}
		return true;
	}
	
	private boolean cacheRoute(String key, FavoriteRoute rout){
		
		if ((key == null) || (rout == null) || (routeCache == null))
			return false;
		
		synchronized (routeCache) {
			if (routeCache.size() < MAX_ROUTE_COUNT)
				routeCache.put(key, rout);
			else
			{
				routeCache.clear();
				routeCache.put(key, rout);
			}
		}
		return true;
	}
	
	public FavoriteRoute getRoute(String key, FavoriteRouteManager mFavouriteRoute, boolean refresh){
		FavoriteRoute tempRoute = null;
		
		if (routeCache == null)
			return tempRoute;
		
		// On refresh or a miss, a null manager or a null load leaves the cache as it is and
		// returns null, even if an older entry is cached.
		if (refresh || !routeCache.containsKey(key))
		{
			if (mFavouriteRoute != null)
			{
				tempRoute = mFavouriteRoute.getRoute(key);
				if (tempRoute != null)
				{
					// Cached routes drop rawJson and steps, also on refresh; a complete route is read
					// from the manager.
					tempRoute.rawJson = null;
					tempRoute.steps = null;
					cacheRoute(key, tempRoute);
				}
			}
		}
		else
		{
			tempRoute = routeCache.get(key);
		}
		
		return tempRoute;
	} 
	
	public FavoritePoi getPoi(String key, FavPoiManager mFavouritePoi, boolean refresh){
		FavoritePoi tempPoi = null;
		
		if (poiCache == null)
			return tempPoi;
		
		if (refresh || !poiCache.containsKey(key))
		{
			// No null check here, so the manager must be non-null whenever a load happens.
			tempPoi = mFavouritePoi.getPoi(key);
			if (tempPoi != null)
			{
				// The object returned to the caller also has extra set to null.
				tempPoi.extra = null;
				cachePoi(key, tempPoi);
			}
		}
		else
		{
			tempPoi = poiCache.get(key);
		}
		
		return tempPoi;
	} 
	
	public boolean removePoi(String key){
		if ((key == null) || (poiCache == null))
			return false;
		
		synchronized (poiCache) {
			poiCache.remove(key);
		}
		return true;
	}
	
	public boolean removeRoute(String key){
		if ((key == null) || (routeCache == null))
			return false;
		
		synchronized (routeCache) {
			routeCache.remove(key);
		}
		return true;
	}
	
	public boolean replaceRoute(String key, FavoriteRoute rout){
		if ((key == null) || (rout == null) || (routeCache == null))
			return false;
		
		synchronized (routeCache) {
			// No cap check here, so replacing can grow a map beyond its cap.
			routeCache.remove(key);
			routeCache.put(key, rout);
		}
		return true;
	}
	
	public boolean replacePoi(String key, FavoritePoi poi){
		if ((key == null) || (poi == null) || (poiCache == null))
			return false;
		
		synchronized (poiCache) {
			poiCache.remove(key);
			poiCache.put(key, poi);
		}
		return true;
	}
	
	public boolean hasPoi(String key)
	{
		if (poiCache == null)
			return false;
		else
			return poiCache.containsKey(key);
	}
	
	public boolean hasRoute(String key)
	{
		if (routeCache == null)
			return false;
		else
			return routeCache.containsKey(key);
	}
	
	/**
	 * The maps are set to null, not just emptied; only the constructor creates them again.
	 */
	public static void clearAll(){
		if (poiCache != null)
		{
			poiCache.clear();
			poiCache = null;
		}
		if (routeCache != null)
		{
			routeCache.clear();
			routeCache = null;
		}
	}
	
	/**
	 * Unlike clearAll, this keeps the map, so caching goes on at once.
	 */
	public static void clearPoiCache(){
		if (poiCache != null)
		{
			poiCache.clear();
		}
	}
	
	public static void clearRouteCache(){
		if (routeCache != null)
		{
			routeCache.clear();
		}
	}
}

/*
 * Caches favourite POIs and routes in memory, in two static HashMaps keyed by string and shared by
 * every instance. The get methods look a key up under the map's lock and, on a miss, load it
 * through the passed manager, clear some fields and store it; peek methods never load. Capacities
 * are per instance although the maps are shared, and reaching one empties the whole map before the
 * new entry goes in. clearAll sets both maps to null, after which puts fail and lookups return
 * null until a constructor runs again.
 */
package com.baidu.platform.comapi.fav;

import java.util.HashMap;

public class FavoriteCache {
    /**
     * Static, so instances share it; constructors create it only when null, and clearAll resets it
     * to null.
     */
    private static HashMap<String, FavoritePoi> poiCache = null;
    private static HashMap<String, FavoriteRoute> routeCache = null;
    /**
     * Default limits; the two-argument constructor replaces them for that instance only, while the
     * map it checks is shared.
     */
    private int poiCapacity = 500;
    private int routeCapacity = 200;

    public FavoriteCache() {
        if (poiCache == null) {
            poiCache = new HashMap<String, FavoritePoi>();
        }
        if (routeCache == null) {
            routeCache = new HashMap<String, FavoriteRoute>();
        }
    }

    public FavoriteCache(int poiCapacity, int routCapacity) {
        this.poiCapacity = poiCapacity;
        this.routeCapacity = routCapacity;
        if (poiCache == null) {
            poiCache = new HashMap<String, FavoritePoi>();
        }
        if (routeCache == null) {
            routeCache = new HashMap<String, FavoriteRoute>();
        }
    }

    private boolean putPoi(String key, FavoritePoi poi) {
        boolean flag = false;
        if (key != null && poi != null && poiCache != null) {
            synchronized (poiCache) {
                // Size is checked before the put, so a full map is cleared even when key is
                // already present: with poiCapacity 500 and 500 entries, any put leaves exactly
                // one entry.
                if (poiCache.size() < poiCapacity) {
                    poiCache.put(key, poi);
                } else {
                    poiCache.clear();
                    poiCache.put(key, poi);
                }
                flag = true;
            }
        }
        return flag;
    }

    private boolean putRoute(String key, FavoriteRoute rout) {
        boolean flag = false;
        if (key != null && rout != null && routeCache != null) {
            synchronized (routeCache) {
                // Same clear-when-full rule as putPoi, against routeCapacity (200 by default).
                if (routeCache.size() < routeCapacity) {
                    routeCache.put(key, rout);
                } else {
                    routeCache.clear();
                    routeCache.put(key, rout);
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * A hit returns the cached object itself. On a miss with a manager, rawJson and steps are
     * nulled on the loaded route before it is cached and returned, so callers never get those
     * fields from here. A null manager on a miss returns null. Lookups are synchronized on the map.
     */
    public FavoriteRoute getRoute(String key, FavoriteRouteManager mFavouriteRoute) {
        FavoriteRoute favRoute = null;
        // The static field is read once into a local, so the null check and the lock apply to the
        // same map even if clearAll runs meanwhile.
        HashMap<String, FavoriteRoute> cache = routeCache;
        if (cache != null) {
            synchronized (cache) {
                favRoute = cache.get(key);
            }
            if (favRoute == null) {
                if (mFavouriteRoute != null) {
                    favRoute = mFavouriteRoute.getRoute(key);
                    if (favRoute != null) {
                        favRoute.rawJson = null;
                        favRoute.steps = null;
                        putRoute(key, favRoute);
                    }
                }
            }
        }
        return favRoute;
    }

    /**
     * A hit returns the cached object. On a miss mFavouritePoi is called without a null check, so
     * it must be non-null; a loaded POI has extra set to null before it is cached and returned.
     */
    public FavoritePoi getPoi(String key, FavPoiManager mFavouritePoi) {
        FavoritePoi favPoi = null;
        HashMap<String, FavoritePoi> cache = poiCache;
        if (cache != null) {
            synchronized (cache) {
                favPoi = cache.get(key);
            }
            if (favPoi == null) {
                favPoi = mFavouritePoi.getPoi(key);
                if (favPoi != null) {
                    favPoi.extra = null;
                    putPoi(key, favPoi);
                }
            }
        }
        return favPoi;
    }

    /**
     * Returns true whenever key and the map are non-null, whether or not the key was present.
     */
    public boolean removePoi(String key) {
        boolean flag = false;
        if (key != null && poiCache != null) {
            synchronized (poiCache) {
                poiCache.remove(key);
                flag = true;
            }
        }
        return flag;
    }

    public boolean removeRoute(String key) {
        boolean flag = false;
        if (key != null && routeCache != null) {
            synchronized (routeCache) {
                routeCache.remove(key);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Unlike putRoute, this never checks routeCapacity, so it can take the map past that limit.
     */
    public boolean replaceRoute(String key, FavoriteRoute rout) {
        boolean flag = false;
        if (key != null && rout != null && routeCache != null) {
            synchronized (routeCache) {
                routeCache.remove(key);
                routeCache.put(key, rout);
                flag = true;
            }
        }

        return flag;
    }

    public boolean replacePoi(String key, FavoritePoi poi) {
        boolean flag = false;
        if (key != null && poi != null && poiCache != null) {
            synchronized (poiCache) {
                poiCache.remove(key);
                poiCache.put(key, poi);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 直接从缓存里面获取，不来自DB
     */
    public FavoritePoi peekPoi(String key) {
        // After clearAll, and before a constructor runs again, the map is null and this returns
        // null.
        HashMap<String, FavoritePoi> cache = poiCache;
        if (cache == null) {
            return null;
        }
        synchronized (cache) {
            return cache.get(key);
        }
    }

    public FavoriteRoute peekRoute(String key) {
        HashMap<String, FavoriteRoute> cache = routeCache;
        if (cache == null) {
            return null;
        }
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * Reads the map directly, without taking its lock as peekPoi does.
     */
    public boolean hasPoi(String key) {
        if (poiCache != null) {
            return poiCache.containsKey(key);
        }
        return false;
    }

    public boolean hasRoute(String key) {
        if (routeCache != null) {
            return routeCache.containsKey(key);
        }
        return false;
    }

    /**
     * Each map is cleared under its own lock before the field is nulled; existing instances get
     * working maps again only once a new FavoriteCache is constructed.
     */
    public static void clearAll() {
        HashMap<String, FavoritePoi> pois = poiCache;
        if (pois != null) {
            synchronized (pois) {
                pois.clear();
            }
            poiCache = null;
        }
        HashMap<String, FavoriteRoute> routes = routeCache;
        if (routes != null) {
            synchronized (routes) {
                routes.clear();
            }
            routeCache = null;
        }
    }

    /**
     * Empties the map but leaves it in place, so puts keep working afterwards, unlike clearAll; no
     * lock is taken here.
     */
    public static void clearPois() {
        if (poiCache != null) {
            poiCache.clear();
        }
    }

    public static void clearRoutes() {
        if (routeCache != null) {
            routeCache.clear();
        }
    }
}

/*
 * Wraps a JNISearch instance and the int handle returned by its Create. Each search,
 * route-planning and share-URL method forwards its own arguments together with that stored handle.
 * create() has to run before the other calls, because the handle stays 0 until it does, and
 * release() leaves it unchanged. Most methods return the boolean from JNISearch. getSearchResult
 * returns a String chosen by resultType, and cancelRequest returns nothing.
 */
package com.baidu.platform.comjni.map.search;

import android.os.Bundle;

public class SearchClient
{

    public SearchClient()
    {
        handle = 0;
        jniSearch = null;
        jniSearch = new JNISearch();
    }

    /**
     * Each call replaces the stored handle with the new value, so every later call uses only the
     * latest one.
     */
    public int create()
    {
        handle = jniSearch.Create();
        return handle;
    }

    public int queryInterface()
    {
        return jniSearch.QueryInterface(handle);
    }

    public int release()
    {
        return jniSearch.Release(handle);
    }

    /**
     * Returns whatever String JNISearch yields for the stored handle and the given resultType.
     * This method does no checking of its own.
     */
    public String getSearchResult(int resultType)
    {
        return jniSearch.GetSearchResult(handle, resultType);
    }

    /**
     * Returns nothing, so callers get no result from this method that tells whether a request was
     * pending.
     */
    public void cancelRequest()
    {
        jniSearch.CancelRequest(handle);
    }

    public boolean oneSearch(Bundle bundle)
    {
        return jniSearch.OneSearch(handle, bundle);
    }

    public boolean forceSearch(Bundle bundle)
    {
        return jniSearch.ForceSearch(handle, bundle);
    }

    public boolean areaSearch(Bundle bundle)
    {
        return jniSearch.AreaSearch(handle, bundle);
    }

    public boolean generalPOISearch(Bundle bundle)
    {
        return jniSearch.GeneralPOISearch(handle, bundle);
    }

    public boolean routePlanByBus(Bundle bundle)
    {
        return jniSearch.RoutePlanByBus(handle, bundle);
    }

    public boolean routePlanByCar(Bundle bundle)
    {
        return jniSearch.RoutePlanByCar(handle, bundle);
    }

    public boolean routePlanByFoot(Bundle bundle)
    {
        return jniSearch.RoutePlanByFoot(handle, bundle);
    }

    public boolean poiDetailSearch(String uid, Bundle bundle)
    {
        return jniSearch.POIDetailSearch(handle, uid, bundle);
    }

    public boolean busLineDetailSearch(String cityId, String uid, Bundle bundle)
    {
        return jniSearch.BusLineDetailSearch(handle, cityId, uid, bundle);
    }

    public boolean suggestionSearch(Bundle bundle)
    {
        return jniSearch.SuggestionSearch(handle, bundle);
    }

    /**
     * The x and y ints are passed through unchanged. This method does no conversion or range
     * check.
     */
    public boolean reverseGeocodeSearch(int x, int y, Bundle bundle)
    {
        return jniSearch.ReverseGeocodeSearch(handle, x, y, bundle);
    }

    /**
     * Takes x, y and level as plain ints and no Bundle, and they reach JNISearch exactly as given.
     */
    public boolean mapShareUrlSearch(int x, int y, int level)
    {
        return jniSearch.MapShareUrlSearch(handle, x, y, level);
    }

    /**
     * The name and address Strings go through as given, next to the raw x and y ints.
     */
    public boolean poiRGCShareUrlSearch(int x, int y, String name, String address)
    {
        return jniSearch.PoiRGCShareUrlSearch(handle, x, y, name, address);
    }

    public boolean poiDetailShareUrlSearch(String uid)
    {
        return jniSearch.PoiDetailShareUrlSearch(handle, uid);
    }

    public boolean busRouteShareUrlSearch(Bundle bundle)
    {
        return jniSearch.BusRouteShareUrlSearch(handle, bundle);
    }

    public boolean carRouteShareUrlSearch(Bundle bundle)
    {
        return jniSearch.CarRouteShareUrlSearch(handle, bundle);
    }

    public boolean longUrlSearch(String url)
    {
        return jniSearch.LongUrlSearch(handle, url);
    }

    public boolean poiRGCByShortUrlSearch(String shareId)
    {
        return jniSearch.PoiRGCByShortUrlSearch(handle, shareId);
    }

    /**
     * Needs only the stored handle. No other input is passed.
     */
    public boolean recommandLinkSearch()
    {
        return jniSearch.RecommandLinkSearch(handle);
    }

    public boolean currentCitySearch(Bundle bundle)
    {
        return jniSearch.CurrentCitySearch(handle, bundle);
    }

    public boolean mapBoundSearch(Bundle bundle)
    {
        return jniSearch.MapBoundSearch(handle, bundle);
    }

    public boolean streetScapeShareUrlSearch(Bundle bundle)
    {
        return jniSearch.StreetScapeShareUrlSearch(handle, bundle);
    }

    private int handle;
    private JNISearch jniSearch;
}

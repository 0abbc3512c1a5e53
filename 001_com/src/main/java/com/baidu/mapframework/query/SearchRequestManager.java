/*
 * Gives code outside this package one entry point to the search engine. It registers result and
 * progress listeners with SearchManager, starts and stops its dispatching, sets its page size, and
 * runs any SearchWrapper. Each run method only calls the wrapper's search(), which is
 * package-private, so these methods are how outside callers start a search. The wrapper's type,
 * not the run method chosen, decides which request is sent.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.parser.ProgressListener;
import com.baidu.platform.comapi.parser.SearchParamSink;

public final class SearchRequestManager {
    private static SearchRequestManager instance;

    private SearchRequestManager() {

    }

    /**
     * Created on first call and then reused. The class holds no state of its own, so every call
     * reaches the SearchManager singleton.
     */
    public static SearchRequestManager getInstance() {
        if (instance == null) {
            instance = new SearchRequestManager();
        }
        return instance;
    }

    /**
     * SearchResultHolder registers itself here when it is built, so search callbacks reach it and,
     * through it, its observers.
     */
    public void addResultListener(SearchParamSink listener) {
        com.baidu.platform.comapi.parser.SearchManager.getInstance().addSearchListener(listener);
    }

    /**
     * Delegates to SearchManager.startDispatch; SearchResultHolder.release calls this after
     * dropping its observers.
     */
    public void release() {
        com.baidu.platform.comapi.parser.SearchManager.getInstance().startDispatch();
    }

    public void addStatusListener(ProgressListener listener) {
        com.baidu.platform.comapi.parser.SearchManager.getInstance().addRouteListener(listener);
    }

    /**
     * Delegates to SearchManager.stopDispatch, the counterpart of release.
     */
    public void cancelAll() {
        com.baidu.platform.comapi.parser.SearchManager.getInstance().stopDispatch();
    }

    /**
     * Returns whatever the wrapper's search() returns; a null wrapper throws NullPointerException
     * here.
     */
    public boolean runOneSearch(SearchWrapper oneSearchWrapper) {
        return oneSearchWrapper.search();
    }

    public boolean runForceSearch(SearchWrapper forceSearchWrapper) {
        return forceSearchWrapper.search();
    }

    public boolean runAreaSearch(SearchWrapper areaSearchWrapper) {
        return areaSearchWrapper.search();
    }

    public boolean runGeneralPoiSearch(SearchWrapper generalPOISearchWrapper) {
        return generalPOISearchWrapper.search();
    }

    public boolean runBusRoutePlan(SearchWrapper routePlanByBusSearchWrapper) {
        return routePlanByBusSearchWrapper.search();
    }

    public boolean runCarRoutePlan(SearchWrapper routePlanByCarSearchWrapper) {
        return routePlanByCarSearchWrapper.search();
    }

    public boolean runFootRoutePlan(
            SearchWrapper routePlanByFootSearchWrapper) {
        return routePlanByFootSearchWrapper.search();
    }

    public boolean runPoiDetail(SearchWrapper poiDetailSearchWrapper) {
        return poiDetailSearchWrapper.search();
    }

    public boolean runBusLineDetail(
            SearchWrapper busLineDetailSearchWrapper) {
        return busLineDetailSearchWrapper.search();
    }

    public boolean runSuggestion(SearchWrapper suggestionSearchWrapper) {
        return suggestionSearchWrapper.search();
    }

    public boolean runReverseGeocode(SearchWrapper reverseGeocodeSearchWrapper) {
        return reverseGeocodeSearchWrapper.search();
    }

    public boolean runMapShareUrl(SearchWrapper mapShareUrlSearchWrapper) {
        return mapShareUrlSearchWrapper.search();
    }

    public boolean runPoiRgcShareUrl(SearchWrapper poiRGCShareUrlSearchWrapper) {
        return poiRGCShareUrlSearchWrapper.search();
    }

    public boolean runPoiDetailShareUrl(
            SearchWrapper poiDetailShareUrlSearchWrapper) {
        return poiDetailShareUrlSearchWrapper.search();
    }

    public boolean runBusRouteShareUrl(
            SearchWrapper busRouteShareUrlSearchWrapper) {
        return busRouteShareUrlSearchWrapper.search();
    }

    public boolean runCarRouteShareUrl(
            SearchWrapper carRouteShareUrlSearchWrapper) {
        return carRouteShareUrlSearchWrapper.search();
    }

    public boolean runLongUrl(SearchWrapper longUrlSearchWrapper) {
        return longUrlSearchWrapper.search();
    }

    public boolean runPoiRgcByShortUrl(
            SearchWrapper poiRGCByShortUrlSearchWrapper) {
        return poiRGCByShortUrlSearchWrapper.search();
    }

    public boolean runCurrentCity(SearchWrapper currentCitySearchWrapper) {
        return currentCitySearchWrapper.search();
    }

    public boolean runMapBound(SearchWrapper mapBoundSearchWrapper) {
        return mapBoundSearchWrapper.search();
    }

    public boolean runStreetScapeShareUrl(
            SearchWrapper streetScapeShareUrlSearchWrapper) {
        return streetScapeShareUrlSearchWrapper.search();
    }

    /**
     * Like the other run methods, this only runs the given wrapper as it is; the method itself
     * cancels nothing.
     */
    public boolean runCancel(SearchWrapper cancelSearchWrapper) {
        return cancelSearchWrapper.search();
    }

    /**
     * Returns SearchManager's page size, the same value setCapacity writes.
     */
    public int getSearchState() {
        return com.baidu.platform.comapi.parser.SearchManager.getInstance().getPageSize();
    }

    /**
     * Sets SearchManager's page size; getSearchState reads it back.
     */
    public void setCapacity(int capacity) {
        com.baidu.platform.comapi.parser.SearchManager.getInstance().setPageSize(capacity);
    }
}

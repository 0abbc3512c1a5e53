// Stand-in for the native search engine: there is no search server, so no request is accepted
// (every search returns false) and there are no results, except route plans, which RoutePlanner
// answers.
package com.baidu.platform.comjni.map.search;

import android.os.Bundle;

public class JNISearch {
    public int Create() {
        return 1;
    }

    public int QueryInterface(int h) {
        return 0;
    }

    public int Release(int h) {
        return 0;
    }

    public String GetSearchResult(int h, int type) {
        return RoutePlanner.getResult(type);
    }

    public void CancelRequest(int h) {
    }

    public boolean OneSearch(int h, Bundle b) {
        return false;
    }

    public boolean ForceSearch(int h, Bundle b) {
        return false;
    }

    public boolean AreaSearch(int h, Bundle b) {
        return false;
    }

    public boolean GeneralPOISearch(int h, Bundle b) {
        return false;
    }

    public boolean RoutePlanByBus(int h, Bundle b) {
        return RoutePlanner.planBus(b);
    }

    public boolean RoutePlanByCar(int h, Bundle b) {
        return RoutePlanner.planCar(b);
    }

    public boolean RoutePlanByFoot(int h, Bundle b) {
        return RoutePlanner.planFoot(b);
    }

    public boolean POIDetailSearch(int h, String uid, Bundle b) {
        return false;
    }

    public boolean BusLineDetailSearch(int h, String cityId, String uid, Bundle b) {
        return false;
    }

    public boolean SuggestionSearch(int h, Bundle b) {
        return false;
    }

    public boolean ReverseGeocodeSearch(int h, int x, int y, Bundle b) {
        return false;
    }

    public boolean MapShareUrlSearch(int h, int x, int y, int level) {
        return false;
    }

    public boolean PoiRGCShareUrlSearch(int h, int x, int y, String name, String address) {
        return false;
    }

    public boolean PoiDetailShareUrlSearch(int h, String uid) {
        return false;
    }

    public boolean BusRouteShareUrlSearch(int h, Bundle b) {
        return false;
    }

    public boolean CarRouteShareUrlSearch(int h, Bundle b) {
        return false;
    }

    public boolean LongUrlSearch(int h, String url) {
        return false;
    }

    public boolean PoiRGCByShortUrlSearch(int h, String shareId) {
        return false;
    }

    public boolean RecommandLinkSearch(int h) {
        return false;
    }

    public boolean CurrentCitySearch(int h, Bundle b) {
        return false;
    }

    public boolean MapBoundSearch(int h, Bundle b) {
        return false;
    }

    public boolean StreetScapeShareUrlSearch(int h, Bundle b) {
        return false;
    }
}

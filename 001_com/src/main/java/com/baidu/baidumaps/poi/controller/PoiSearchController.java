/*
 * Relays search notifications to views and unpacks a page's start bundle into a shared
 * SearchState. register and unregister attach the controller to SearchResultFacade, and update
 * forwards each notification unchanged to the views added through registerView. parseSearchBundle
 * combines the stored place result with the bundle keys written by callers such as
 * PoiResultController.openPoiList, and decides accFlag. searchState is never created here, so it
 * must be assigned before parseSearchBundle or getQid runs.
 */
package com.baidu.baidumaps.poi.controller;

import android.os.Bundle;

import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.app.mvc.BaseView;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Observable;

public class PoiSearchController extends BaseController {
    public SearchState searchState;

    public void register() {
        SearchResultFacade.getInstance().addObserver(this);
    }

    public void unregister() {
        SearchResultFacade.getInstance().removeObserver(this);
    }

    @Override
    public void registerView(BaseView observer) {
        addObserver(observer);
    }

    @Override
    public void unregisterView(BaseView observer) {
        deleteObserver(observer);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Passes data through untouched, so views see the facade's own result codes.
        notifyChange(data);
    }

    public boolean parseSearchBundle(Bundle bundle) {

        // has results already
        if (1 == bundle.getInt("ResultKey")) {
            Object object = SearchResultFacade.getInstance().getResult(1, 1);
            if (null != object) {
                searchState.result = (PlaceResult) object;
                searchState.resultName = (String) SearchResultFacade
                        .getInstance().getResult(1, 0);
            } else {
                searchState.result = null;
                searchState.resultName = null;
            }

            //统计本次搜索的qid
            String qid = getQid();
            // The qid statistic is sent even when no result was stored, in which case its value is
            // null.
            StatisticsManager.getInstance().putParam("qid", qid);
            StatisticsManager.getInstance().sendStatAction("poiresult_search_qid");
        }

        // Returning false leaves every field except result and resultName as it was.
        if (null == searchState.result) {
            return false;
        }

        // get search place name from search results
        PlaceResult.PlaceParam placeParam = searchState.result.getPlaceParam();
        if (null != placeParam) {
            searchState.placeName = placeParam.query;
        } else {
            searchState.placeName = null;
        }

        searchState.locX = bundle.getInt("LocX");
        searchState.locY = bundle.getInt("LocY");
        searchState.searchFrom = bundle
                .getString("SearchFrom");
        searchState.forceSearch = bundle
                .getBoolean("IsForceSearch");

        searchState.mapBoundSearch = bundle.getBoolean(
                "IsMapBoundSearch", false);
        searchState.orgSearchCenterX = bundle.getInt("org_search_center_x");
        searchState.orgSearchCenterY = bundle.getInt("org_search_center_y");
        searchState.nearbySearch = bundle.getBoolean("isNearbySearch");

        // The center, nearby name and radius are taken from the bundle only when the result's
        // pageSize equals 21.
        if (searchState.result.pageSize == 21) {
            searchState.centerX = bundle.getInt("CenterPtX");
            searchState.centerY = bundle.getInt("CenterPtY");
            searchState.nearByName = bundle.getString("NearByName");
            if ( bundle.containsKey("SearchRadius")) {
                searchState.result.radius = bundle.getInt("SearchRadius");
            }
        }

        // A result with no keyword falls back to the caller's SearchKey. originKey then defaults
        // to that keyword unless OriginKey is given.
        if( (searchState.result.keyword==null||searchState.result.keyword.equals("")) && bundle.containsKey("SearchKey")) {
            searchState.result.keyword = bundle.getString("SearchKey");
        }

        if ( bundle.containsKey("OriginKey") ) {
            searchState.originKey = bundle.getString("OriginKey");
        } else {
            searchState.originKey = searchState.result.keyword;
        }

        searchState.pageIndex = bundle.getInt("PageIndex");
        searchState.totalCount = searchState.result.getTotalNum();
        searchState.expectedCount = searchState.result.getCountNum();
        // currentPage always restarts at 0, while pageIndex comes from the bundle, with 0 if
        // absent.
        searchState.currentPage = 0;
        // When AccFlag is nonzero, the code counts items whose distance is 1 and stops once the
        // count reaches 11. accFlag becomes true when the count differs from expectedCount: 3
        // matches with expectedCount 3 gives false, and with 5 gives true. An empty list leaves
        // accFlag unchanged.
        if (bundle.containsKey("AccFlag")) {
            if (bundle.getInt("AccFlag") == 0) {
                searchState.accFlag = false;
                searchState.skipAcc = false;
            } else {
                ArrayList<PlaceResult.PlaceItem> pois = searchState.result.getPoiInfo();
                if (pois != null && pois.size() != 0) {
                    int checkNum = 0;
                    for (int i = 0; i < pois.size(); i++) {
                        if (1 == pois.get(i).distance) {
                            checkNum++;
                        }
                        if (checkNum > 10) {
                            break;
                        }
                    }
                    if (checkNum != searchState.expectedCount) {
                        searchState.accFlag = true;
                    } else {
                        searchState.accFlag = false;
                    }
                }
            }
        } else {
            searchState.accFlag = shouldSearchAcc();
        }

        // The bundle is stored only on success, after every field above has been set.
        searchState.searchBundle = bundle;
        return true;
    }

    public String getQid() {
        return searchState.result == null ? null : searchState.result.status;
    }

    /**
     * Finds the first item with distance 1. If its index equals expectedCount, the answer is
     * false: with expectedCount 10, a first match at index 3 gives true, and one at index 10 gives
     * false. No match gives false, and so does skipAcc.
     */
    private boolean shouldSearchAcc() {
        if (searchState.skipAcc) {
            return false;
        }
        ArrayList<PlaceResult.PlaceItem> pois = searchState.result.getPoiInfo();
        if (pois == null || pois.size() == 0) {
            return false;
        }

        boolean found = false;
        int i = 0;
        for (; i < pois.size(); i++) {
            if (1 == pois.get(i).distance) {
                found = true;
                break;
            }
        }
        if (i == searchState.expectedCount) {
            found = false;
        }

        return found;
    }

    /**
     * Plain mutable holder shared between this controller and its views. This class writes nothing
     * from nextSearchBundle onward, nor defaultFlag.
     */
    public static class SearchState {
        // search place name from search results
        public String placeName;
        public String nearByName = "";
        public PlaceResult result;
        public String resultName;

        public Bundle searchBundle;
        public String searchFrom = "";
        public int locX;
        public int locY;
        public int centerX;
        public int centerY;
        public boolean forceSearch;
        public boolean mapBoundSearch;
        public int orgSearchCenterX;
        public int orgSearchCenterY;
        public boolean nearbySearch;

        public int currentPage;
        public int totalCount;
        public int expectedCount;
        public int pageIndex;
        public boolean accFlag;
        public boolean skipAcc;
        public String originKey;

        // default value is true
        public boolean defaultFlag = true;

        public Bundle nextSearchBundle;
        public String configType;
        public String distanceValue;
        public String sortType;
        public String sortRule;
        public String subType;
        public String searchUid;
        public boolean showHidden;
        public boolean filterAvailable;
        public boolean filterEnabled;
        public int selectedIndex;
        public int distanceIndex, sortIndex, typeIndex, typeOneIndex, typeTwoIndex;
        public int pendingDistanceIndex, pendingSortIndex, pendingTypeIndex, pendingTypeOneIndex, pendingTypeTwoIndex;
        public int lastDistanceIndex, lastSortIndex, lastTypeIndex, lastTypeOneIndex, lastTypeTwoIndex;
        public int savedDistanceIndex, savedSortIndex, savedTypeIndex, savedTypeOneIndex, savedTypeTwoIndex;
    }
}

/*
 * Holds the route parameters edited on a start/end input screen, builds the suggestion rows shown
 * while typing, logs suggestion clicks and starts suggestion and route searches through the shared
 * RouteStateManager. The constructor creates searchParam and savedParam and registers this as the
 * manager's observer. Setters fill the start or end node from typed text, favorites, map picks or
 * the device location. When the manager notifies, update reads the JSON for a handled result type,
 * parses it into searchParam, dismisses the progress dialog and posts a Message whose what equals
 * the result type to handler, which setHandler must supply. release unregisters, clears the
 * manager's cached results and drops the handler.
 */
package com.baidu.baidumaps.route.result;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.RoutePreferences;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.app.mvc.BaseView;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SuggestController extends BaseController {
    public static final int INPUT_TYPE_START = 0;
    public static final int INPUT_TYPE_END = 1;
    private static final String TAG = SuggestController.class.getSimpleName();
    public Handler handler;
    /**
     * searchParam is the copy that every setter edits; savedParam is written only by
     * restoreSearchParam, so getSavedParamBundle returns the state as last restored.
     */
    private RouteSearchParam searchParam = null;
    private RouteSearchParam savedParam = null;
    /**
     * Meant for the progress dialog: cancelling it aborts the manager's search as well as
     * dismissing the dialog.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            RouteStateManager.getInstance().cancelRouteSearch();
            ProgressDialogHelper.dismissDialog();
        }
    };

    public SuggestController() {
        initParams();
        registerListener();
    }

    public void restoreSearchParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("param")) {
            // Both params receive the same parcel, so savedParam can be handed back unchanged
            // while searchParam is edited; a bundle without "param" leaves both untouched.
            RouteSearchParam param = ((RouteSearchParam) bundle.getParcelable("param"));
            savedParam.copyFrom(param);
            searchParam.copyFrom(param);
        }
    }

    public void switchSuggestion(int inputType) {
        if (inputType == INPUT_TYPE_START) {
            RouteStateManager.getInstance().clearStartSuggestion();
        } else {
            RouteStateManager.getInstance().clearEndSuggestion();
        }
    }

    public void cancelSearch() {
        RouteStateManager.getInstance().cancelRouteSearch();
    }

    public int getRouteType() {
        RoutePreferences routeConfig = RoutePreferences.getInstance();
        // Falls back to 1 only when the preferences singleton is null.
        if (routeConfig != null) {
            return routeConfig.getLastVehicleType();
        }
        return 1;
    }

    /**
     * Sets the node's source tag; favorite and map picks later overwrite it with their own fixed
     * tags.
     */
    public void setParamKey(int inputType, String key) {
        if (inputType == INPUT_TYPE_START) {
            searchParam.startNode.source = key;
        } else {
            searchParam.endNode.source = key;
        }
    }

    public void setEndSuggestion(String text) {
        // Marks the end node as name-based with routeType 2, where location, favorite and map
        // picks use 1, records 0 under "suge" and drops any "sle" entry; extras must already be
        // non-null.
        searchParam.endNode.routeType = 2;
        searchParam.endNode.startName = text;
        if (searchParam.extras.containsKey("suge")) {
            searchParam.extras.remove("suge");
        }
        searchParam.extras.put("suge", 0);
        if (searchParam.extras.containsKey("sle")) {
            searchParam.extras.remove("sle");
        }
    }

    public void setStartSuggestion(String text) {
        // Start-side mirror of setEndSuggestion using the "sugs" and "sls" keys.
        searchParam.startNode.routeType = 2;
        searchParam.startNode.startName = text;
        if (searchParam.extras.containsKey("sugs")) {
            searchParam.extras.remove("sugs");
        }
        searchParam.extras.put("sugs", 0);
        if (searchParam.extras.containsKey("sls")) {
            searchParam.extras.remove("sls");
        }
    }

    public void setStartToMyLocation(Context context) {
        searchParam.startNode.routeType = 1;
        // Each coordinate is cast to int, dropping the fraction: a longitude of 12948523.7 becomes
        // 12948523. Without a location the point falls back to (0, 0), while the name still reads
        // as the my-location text.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            searchParam.startNode.point = new Point((int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).longitude, (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).latitude);
        } else {
            searchParam.startNode.point = new Point(0, 0);
        }
        searchParam.startNode.startName = context.getString(R.string.nav_text_mylocation);
        searchParam.startIndex = RouteResultUtils.getMapZoomLevel();
    }

    public void logSuggestionClick(int index, String text, int vehicleType, boolean isStart) {
        String cat = "";
        int locHistoryCount = 0;
        // Rows are classified by comparing index with the count of favorites matching the start
        // name plus one: with 3 favorites, indexes 0 to 3 get "本地" and 4 onward get "在线". If
        // FavoriteManager is absent, cat stays empty. The start name is used here even when
        // isStart is false.
        if (FavoriteManager.getInstance() != null) {
            ArrayList<String> array = FavoriteManager.getInstance().listFavorites(
                    searchParam.startNode.startName, 5);
            if (array != null) {
                locHistoryCount = array.size() + 1;
            }
            if (index < locHistoryCount) {
                cat = "本地";
            } else {
                cat = "在线";
            }
        }

        MapBound bound = RouteResultUtils.getMapBound();
        String boundString = "";
        // Serialized as left-bottom x,y then right-top x,y, or left empty when the bound or either
        // corner is missing.
        if (bound != null) {
            if (bound.leftBottomPt != null && bound.rightTopPt != null) {
                boundString = bound.leftBottomPt.x + "," + bound.leftBottomPt.y + ","
                        + bound.rightTopPt.x + "," + bound.rightTopPt.y;
            }
        }

        String locationString;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            LocationManager2.LocationInfo location = LocationManager2.getInstance().getLocation(
                    (LocationListener2.CoordType) null);
            locationString = location.longitude + "," + location.latitude;
        } else {
            locationString = "0,0";
        }

        // cityId is taken from getMapZoomLevel, and index becomes 1-based before logging, so the
        // first row reports no=1.
        int cityId = RouteResultUtils.getMapZoomLevel();
        index++;
        sendClickStat(cat, boundString, locationString, cityId, index, vehicleType, isStart);
        // After logging, the clicked text becomes the node's name with routeType 2, like the
        // suggestion setters but without touching extras.
        if (isStart) {
            searchParam.startNode.routeType = 2;
            searchParam.startNode.startName = text;
        } else {
            searchParam.endNode.routeType = 2;
            searchParam.endNode.startName = text;
        }
    }

    public RouteSearchParam getSearchParam() {
        return searchParam;
    }

    private void sendClickStat(String cat, String boundString, String locationString, int cityId,
                               int no, int vehicleType, boolean isStart) {
        // Vehicle types 0, 1 and 2 pick the car, bus or foot action names; any other value puts no
        // parameters and sends nothing. In each branch the parameters are put before
        // sendStatAction.
        switch (vehicleType) {
            case 0:
                StatisticsManager.getInstance().putIntParam("no", no);
                StatisticsManager.getInstance().putParam("cat", cat);
                StatisticsManager.getInstance().putParam("bound", boundString);
                StatisticsManager.getInstance().putParam("loc", locationString);
                StatisticsManager.getInstance().putIntParam("cityid", cityId);
                if (isStart) {
                    StatisticsManager.getInstance().sendStatAction("sug_car_st_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("sug_car_en_click");
                }
                break;
            case 1:
                StatisticsManager.getInstance().putIntParam("no", no);
                StatisticsManager.getInstance().putParam("cat", cat);
                StatisticsManager.getInstance().putParam("bound", boundString);
                StatisticsManager.getInstance().putParam("loc", locationString);
                StatisticsManager.getInstance().putIntParam("cityid", cityId);
                if (isStart) {
                    StatisticsManager.getInstance().sendStatAction("sug_bus_st_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("sug_bus_en_click");
                }
                break;
            case 2:
                StatisticsManager.getInstance().putIntParam("no", no);
                StatisticsManager.getInstance().putParam("cat", cat);
                StatisticsManager.getInstance().putParam("bound", boundString);
                StatisticsManager.getInstance().putParam("loc", locationString);
                StatisticsManager.getInstance().putIntParam("cityid", cityId);
                if (isStart) {
                    StatisticsManager.getInstance().sendStatAction("sug_foot_st_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("sug_foot_en_click");
                }
                break;
        }
    }

    public boolean requestRoute(int vehicleType, boolean isStart) {
        // Input 1 maps to searchParam.vehicleType 2; every other input, including 0 and 2, maps to
        // 0.
        if (vehicleType == 1) {
            searchParam.vehicleType = 2;
        } else {
            searchParam.vehicleType = 0;
        }
        // The map context is refreshed on every request; startIndex, endIndex and mode all take
        // the same getMapZoomLevel value, overwriting any city ids set by setPointFromFavorite,
        // setStartCityId or setEndCityId.
        searchParam.mapBound = RouteResultUtils.getMapBound();
        searchParam.routeFlags = RouteResultUtils.getMapRotation();
        searchParam.startIndex = RouteResultUtils.getMapZoomLevel();
        searchParam.endIndex = RouteResultUtils.getMapZoomLevel();
        searchParam.mode = RouteResultUtils.getMapZoomLevel();

        return RouteStateManager.getInstance().searchSuggestion(searchParam, isStart);
    }

    public void clearSuggestionResult(int currentInputType) {
        // Only nulls the manager's cached result, whereas switchSuggestion goes through the
        // manager's clear methods.
        if (currentInputType == INPUT_TYPE_START) {
            RouteStateManager.getInstance().startSuggestion = null;
        } else {
            RouteStateManager.getInstance().endSuggestion = null;
        }
    }

    public void setEndToMyLocation(Context context) {
        searchParam.endNode.routeType = 1;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            searchParam.endNode.point = new Point((int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).longitude, (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).latitude);
        } else {
            searchParam.endNode.point = new Point(0, 0);
        }
        searchParam.endNode.startName = context.getString(R.string.nav_text_mylocation);
        searchParam.endIndex = RouteResultUtils.getMapZoomLevel();
    }

    public Intent buildFavIntent(Intent favSelect, boolean asStart) {
        Bundle bundle = new Bundle();
        // Both branches store the same start and end names, and only nodeType differs (0 for
        // start, 1 for end); the caller's intent is modified and returned.
        if (asStart) {
            bundle.putInt("nodeType", INPUT_TYPE_START);
            bundle.putString("nodeStartName", searchParam.startNode.startName);
            bundle.putString("nodeEndName", searchParam.endNode.startName);
        } else {
            bundle.putInt("nodeType", INPUT_TYPE_END);
            bundle.putString("nodeStartName", searchParam.startNode.startName);
            bundle.putString("nodeEndName", searchParam.endNode.startName);
        }
        favSelect.putExtra("com.baidu.BaiduMap.FAV_SELECT_BUNDLE", bundle);
        return favSelect;
    }

    public void setPointFromFavorite(boolean isStart, Bundle bundle) {
        // Coordinates come from CenterPtX and CenterPtY, defaulting to 0, and a missing CityId
        // falls back to searchParam.mode. Only the start branch copies "uid", which goes into
        // startNode.endName.
        if (isStart) {
            searchParam.startNode.routeType = 1;
            searchParam.startNode.point = new Point(bundle.getInt("CenterPtX", 0),
                    bundle.getInt("CenterPtY", 0));
            searchParam.startNode.startName = bundle.getString("NearByName");
            searchParam.startNode.endName = bundle.getString("uid");
            searchParam.startIndex = bundle.getInt("CityId", searchParam.mode);
            searchParam.startNode.source = "Favorite";
        } else {
            searchParam.endNode.routeType = 1;
            searchParam.endNode.point = new Point(bundle.getInt("CenterPtX", 0),
                    bundle.getInt("CenterPtY", 0));
            searchParam.endNode.startName = bundle.getString("NearByName");
            searchParam.endIndex = bundle.getInt("CityId", searchParam.mode);
            searchParam.endNode.source = "Favorite";
        }
    }

    public void setPointFromMap(boolean isStart, Intent data, String keyword) {
        // Same shape as setPointFromFavorite, but the coordinates come from the intent's ptx and
        // pty extras and the name from keyword.
        if (isStart) {
            searchParam.startNode.routeType = 1;
            searchParam.startNode.point = new Point(data.getIntExtra("ptx", 0),
                    data.getIntExtra("pty", 0));
            searchParam.startNode.startName = keyword;
            searchParam.startIndex = RouteResultUtils.getMapZoomLevel();
            searchParam.startNode.source = "MapSelect";
        } else {
            searchParam.endNode.routeType = 1;
            searchParam.endNode.point = new Point(data.getIntExtra("ptx", 0),
                    data.getIntExtra("pty", 0));
            searchParam.endNode.startName = keyword;
            searchParam.endIndex = RouteResultUtils.getMapZoomLevel();
            searchParam.endNode.source = "MapSelect";
        }
    }

    public void setParamName(int inputType, String key) {
        if (inputType == INPUT_TYPE_START) {
            searchParam.startNode.startName = key;
        } else {
            searchParam.endNode.startName = key;
        }
    }

    public String getParamName(int inputType) {
        return inputType == INPUT_TYPE_START ? searchParam.startNode.startName : searchParam.endNode.startName;
    }

    /**
     * Shares its keys with getParamBundle; the only difference is that savedParam is parcelled
     * here instead of the edited searchParam.
     */
    public Bundle getSavedParamBundle(int currentInputType) {
        Bundle bundle = new Bundle();
        bundle.putString("handle_type", "input_param");
        bundle.putInt("input_start_end", currentInputType);
        bundle.putParcelable("param", savedParam);
        return bundle;
    }

    public Bundle getParamBundle(int currentInputType) {
        Bundle bundle = new Bundle();
        bundle.putString("handle_type", "input_param");
        bundle.putInt("input_start_end", currentInputType);
        bundle.putParcelable("param", searchParam);
        return bundle;
    }

    public boolean requestRouteWithExtras(HashMap<String, Object> extParams) {
        // Unlike requestRoute, sets sortType to 0, replaces extras wholesale with extParams and
        // searches with route type 1 without publishing the param through setRouteParam.
        int routeType = 1;
        searchParam.sortType = 0;
        searchParam.extras = extParams;
        return RouteStateManager.getInstance().searchRouteByType(searchParam, routeType);
    }

    // Wraps a leading keyword match (or the whole text when the keyword is empty) in a font tag
    public String highlightKeyword(String str, String keyword) {
        StringBuilder title = new StringBuilder(str);
        if (keyword.length() == 0) {
            title.append("</font>");
            title.insert(0, "<font color=\"#333333\">");
        } else {
            // Example: str "West Station" with keyword "West" yields <font
            // color="#333333">West</font> Station. A keyword that is not at the start of str
            // returns str unchanged, and keyword must be non-null.
            if (title.indexOf(keyword) == 0) {
                if (title.length() == keyword.length()) {
                    title.append("</font>");
                } else {
                    title.insert(keyword.length(), "</font>");
                }
                title.insert(0, "<font color=\"#333333\">");
            }
        }
        return title.toString();
    }

    /**
     * addSuggestionItem writes each type as the row's "flag" string, and only ITEM_TYPE_START rows
     * also get a "history" key.
     */
    private static final int ITEM_TYPE_START = 0;
    private static final int ITEM_TYPE_END = 1;
    private static final int ITEM_TYPE_SEPARATOR = 2;
    private static final int ITEM_TYPE_OPERATION = 4;

    public ArrayList<HashMap<String, Object>> buildSuggestionList(String searchInput,
                                                                  Context context, boolean isStart, boolean isGoNavi, boolean isInputForStart) {
        // Rows are built in this order: up to five favorites matching the current node's name,
        // each highlighted against searchInput, then the online POI suggestions, then a
        // delete-history row, and finally a my-location row.
        ArrayList<HashMap<String, Object>> mAutolistItem = new ArrayList<HashMap<String, Object>>();
        final int MAX_HISTORY_COUNT = 5;
        ArrayList<String> array = null;
        if (FavoriteManager.getInstance() != null) {
            array = FavoriteManager.getInstance().listFavorites(
                    isStart ? searchParam.startNode.startName : searchParam.endNode.startName, MAX_HISTORY_COUNT);
            if (array != null) {
                for (int i = 0; i < array.size() && i < MAX_HISTORY_COUNT; ++i) {
                    String content = array.get(i);
                    String title = highlightKeyword(content, searchInput);
                    String text = "";
                    addSuggestionItem(mAutolistItem, title, text, -1, null,
                            ITEM_TYPE_START);
                }
            }
        }
        AddressComponents suggestionResult;
        if (isStart) {
            suggestionResult = RouteStateManager.getInstance().startSuggestion;
        } else {
            suggestionResult = RouteStateManager.getInstance().endSuggestion;
        }
        // An empty input or a missing result also clears the manager's cached suggestion for that
        // side, so the next build sees none there either.
        if (suggestionResult == null || !(searchInput.length() > 0)
                || suggestionResult.getPoiNames() == null) {
            if (isStart) {
                RouteStateManager.getInstance().clearStartSuggestion();
            } else {
                RouteStateManager.getInstance().clearEndSuggestion();
            }
        } else {
            for (int i = 0; i < suggestionResult.getPoiNames().length; ++i) {
                // POIs are filtered against the favorites list: a POI whose "name city+district"
                // text equals a favorite after trimming is skipped.
                addSuggestionItem(mAutolistItem, suggestionResult.getPoiName(i), suggestionResult
                        .getCityName(i)
                        + suggestionResult.getDistrictName(i), -1, array, ITEM_TYPE_END);
            }
        }
        // Needs empty input and at least one row; since POI rows require non-empty input, the
        // existing rows can only be favorites.
        if (mAutolistItem.size() > 0 && searchInput.length() == 0) {
            addSuggestionItem(mAutolistItem, context.getString(R.string.nav_text_delete_history),
                    "", -1, null, ITEM_TYPE_SEPARATOR);
        }
        if (isGoNavi != true && isInputForStart == true) {
            // Position 0 puts the my-location row at the head of the list, ahead of the favorites;
            // it is offered only for start input outside navigation mode.
            addSuggestionItem(mAutolistItem, context.getString(R.string.nav_text_mylocation), "", 0,
                    null, ITEM_TYPE_OPERATION);
        }
        return mAutolistItem;
    }

    private void addSuggestionItem(ArrayList<HashMap<String, Object>> arrayList,
                                   String itemTitle, String ItemText, int position, ArrayList<String> filterArray, int type) {
        // A null list, title or text drops the row without adding anything.
        if (arrayList == null || itemTitle == null || ItemText == null) {
            return;
        }
        // Skip items that duplicate an entry of the filter list
        boolean canInsert = true;
        if (filterArray != null && filterArray.size() > 0) {
            for (String str : filterArray) {
                String fullStr = itemTitle + " " + ItemText;
                if (fullStr.trim().equals(str.trim())) {
                    canInsert = false;
                    break;
                }
            }
        }
        if (canInsert) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemTitle", itemTitle);
            item.put("ItemText", ItemText);
            if (type == ITEM_TYPE_START) {
                item.put("flag", "0");
                item.put("history", "history");
            } else if (type == ITEM_TYPE_END) {
                item.put("flag", "1");
            } else if (type == ITEM_TYPE_SEPARATOR) {
                item.put("flag", "2");
            } else if (type == ITEM_TYPE_OPERATION) {
                item.put("flag", "4");
            }
            // Any position from 0 to the size inserts there; -1, which every caller except the
            // my-location row passes, appends.
            if (position >= 0 && position <= arrayList.size()) {
                arrayList.add(position, item);
            } else {
                arrayList.add(item);
            }
        }
    }

    public boolean isMyLocation(Context context, String string) {
        // TextUtils.equals treats two nulls as equal; the comparison is against the localized
        // resource text.
        return TextUtils.equals(string, context.getString(R.string.nav_text_mylocation));
    }

    public boolean isMapLocation(Context context, String string) {
        return TextUtils.equals(string, context.getString(R.string.nav_text_maplocation));
    }

    public int getState() {
        return RouteStateManager.getInstance().defaultCityId;
    }

    private boolean isHandledResult(int resultType) {
        boolean ret = false;
        // Types 0, 3, 8, 9, 10 and 13 are handled; update ignores every other type.
        if (resultType == 0
                || resultType == 3
                || resultType == 8
                || resultType == 9
                || resultType == 10
                || resultType == 13
        ) {
            ret = true;
        }
        return ret;
    }

    private void handleResult(String jsonString, int resultType) {
        boolean ret = RouteStateManager.getInstance().parseResult(jsonString, resultType, true,
                searchParam);
        // The dialog is dismissed for every handled type except 13, whether or not parsing
        // succeeded; messages go out only when parsing succeeds.
        if (resultType != 13) {
            ProgressDialogHelper.dismissDialog();
        }
        if (ret) {
            dispatchResult(resultType);
        }

    }

    public BusRouteInfo getRouteCallback() {
        return RouteStateManager.getInstance().busResult;
    }

    public void setStartCityId(int cityId) {
        searchParam.startIndex = cityId;
    }

    public void setEndCityId(int cityId) {
        searchParam.endIndex = cityId;
    }

    private void dispatchResult(int resultType) {
        // Every handled type is posted with what equal to the type: 13 goes through notifyNoRoute,
        // and 0 falls to default, which also posts 0.
        switch (resultType) {
            case 3:
                Message.obtain(handler, 3).sendToTarget();
                break;
            case 8:
                Message.obtain(handler, 8).sendToTarget();
                break;
            case 9:
                Message.obtain(handler, 9).sendToTarget();
                break;
            case 10:
                Message.obtain(handler, 10).sendToTarget();
                break;
            case 13:
                notifyNoRoute();
                break;
            default:
                Message.obtain(handler, 0).sendToTarget();
                break;
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        Integer resultType = (Integer) data;

        if (isHandledResult(resultType)) {
            String jsonstr = (String) SearchResultFacade.getInstance().getResult(resultType, 0);
            handleResult(jsonstr, resultType);
        }
    }

    public void registerObserver(Observer observer) {
        // Adds an observer to this controller itself, which is separate from this controller's own
        // registration on RouteStateManager.
        this.addObserver(observer);
    }

    public void registerListener() {
        // Same registration the constructor performs; attachListener does the same.
        RouteStateManager.getInstance().addObserver(this);
    }

    public void unregisterListener() {
        RouteStateManager.getInstance().removeObserver(this);
    }

    @Override
    public void onData(Object instance) {
    }

    @Override
    public void onDetach(BaseView controllerView) {
    }

    private void initParams() {
        // Runs only from the constructor, so these checks always create both params there.
        if (searchParam == null) {
            searchParam = new RouteSearchParam();
        }
        if (savedParam == null) {
            savedParam = new RouteSearchParam();
        }
    }

    public RouteSearchParam getParam() {
        return searchParam;
    }

    @Override
    public void onAttach(BaseView controllerView) {
    }

    public void attachListener() {
        RouteStateManager.getInstance().addObserver(this);
    }

    public void detachListener() {
        // Besides unregistering, clears the manager's cached start and end suggestions and bus
        // result, which buildSuggestionList and getRouteCallback read.
        RouteStateManager.getInstance().removeObserver(this);
        RouteStateManager.getInstance().startSuggestion = null;
        RouteStateManager.getInstance().endSuggestion = null;
        RouteStateManager.getInstance().busResult = null;
    }

    public void release() {
        detachListener();
        // Cached results are cleared before the handler is dropped; setHandler must run again
        // before any further dispatch.
        handler = null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void notifyNoRoute() {
        Message.obtain(handler, 13).sendToTarget();
    }

    public void clearParam() {
        // initParams is not called again, so searchParam stays null afterward.
        searchParam = null;
    }
}

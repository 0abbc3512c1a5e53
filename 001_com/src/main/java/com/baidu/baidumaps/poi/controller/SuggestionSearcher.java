/*
 * Collects replies to suggestion and place searches and turns them into rows for a suggestion
 * list. Each result callback stores its payload in a field and posts a message to the Handler from
 * setHandler, which then reads the fields. loadSuggestions fills suggestions from the
 * SuggestionManager; buildLocalList reuses that list and adds one row per city entry of the last
 * raw result. Every row is a map with keys type, title and address, where type is one of the TYPE
 * constants.
 */
package com.baidu.baidumaps.poi.controller;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.baidu.baidumaps.poi.state.SuggestionManager;
import com.baidu.mapframework.query.KeywordSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.HistoryInfo;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.MapLocation;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.SuggestParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SuggestionSearcher extends PoiCommonController {
    public CityResult suggestResult;
    public String suggestText;
    public String titleText;
    public String addressText;
    public SuggestParam searchResult;
    public PlaceResult detailResult;
    public MapLocation stationResult;
    private AddressComponents rawResult;
    public Handler handler;
    /**
     * Strings from the last loadSuggestions call; clearCache empties the list, clearData sets it
     * to null.
     */
    public List<String> suggestions;
    /**
     * Rows rebuilt by buildLocalList; that method returns this same list object to callers.
     */
    public List<HashMap<String, Object>> resultItems = null;
    private SuggestionManager searchModel = null;

    /**
     * Values under the type key: suggestion row, local place row and the clear-history action row.
     */
    public static final String TYPE_SUGGEST = "0";
    public static final String TYPE_LOCAL = "1";
    public static final String TYPE_CLEAR_HISTORY = "2";

    public SuggestionSearcher() {
        resultItems = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
    }

    public void setSearchModel(SuggestionManager searchModel) {
        this.searchModel = searchModel;
    }
    /**
     * Empties suggestions but keeps the list, and clears favorites when a FavoriteManager instance
     * exists.
     */
    public void clearCache(){

        if (suggestions != null) {
            suggestions.clear();
        }

        if(FavoriteManager.getInstance() != null)
            FavoriteManager.getInstance().clearFavorites();
    }

    @Override
    public void onStationResult(MapLocation result) {
        super.onStationResult(result);
        this.stationResult = result;
        Message.obtain(handler, 106).sendToTarget();
    }

    @Override
    public void onTextResult(String result, int type) {
        super.onTextResult(result, type);
        // Unlike the title and address callbacks, the text is not stored in a field; it travels in
        // msg.obj with the type in arg1.
        Message msg = Message.obtain(handler, 110);
        msg.arg1 = type;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(int errorcode) {
        super.onError(errorcode);
        Message.obtain(handler, 109).sendToTarget();
    }

    @Override
    public void onAreaResult(CityInfo result) {
        super.onAreaResult(result);
        areaResult = result;
        Message.obtain(handler, 107).sendToTarget();
    }

    @Override
    public void onTitleResult(String result, int type) {
        super.onTitleResult(result, type);
        titleText = result;
        // The title stays in titleText; the message carries only the type in arg1.
        Message msg = Message.obtain(handler, 105);
        msg.arg1 = type;
        handler.sendMessage(msg);
    }

    @Override
    public void onKeywordResult(String result) {
        super.onKeywordResult(result);
        suggestText = result;
        Message.obtain(handler, 103).sendToTarget();
    }

    public CityInfo areaResult;

    @Override
    public void onSuggestResult(CityResult result) {
        super.onSuggestResult(result);
        suggestResult = result;
        Message.obtain(handler, 102).sendToTarget();
    }

    @Override
    public void onAddressResult(String result, int type) {
        super.onAddressResult(result, type);
        addressText = result;
        Message msg = Message.obtain(handler, 104);
        msg.arg1 = type;
        handler.sendMessage(msg);
    }

    @Override
    public void onSearchResult(SuggestParam result) {
        super.onSearchResult(result);
        searchResult = result;
        handleClientResult(result, handler);
    }

    @Override
    public void onDetailResult(PlaceResult result) {
        super.onDetailResult(result);
        detailResult = result;
        Message.obtain(handler, 101).sendToTarget();
    }

    @Override
    public void onRawResult(AddressComponents result) {
        super.onRawResult(result);
        // Only this callback fills rawResult, which buildLocalList needs before it builds
        // anything.
        rawResult = result;
        Message.obtain(handler, 100).sendToTarget();
    }


    /**
     * Unlike clearCache, this sets both lists to null after clearing them.
     */
    public void clearData() {
        if (suggestions != null) {
            suggestions.clear();
            suggestions = null;
        }
        if (resultItems != null) {
            resultItems.clear();
            resultItems = null;
        }
    }

    public void release() {
        unregister();
        handler = null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void saveHistory(String key) {
        // The entry is stamped with the current time in milliseconds as a string, marked unsynced,
        // and synced under the key itself with action type 3.
        HistoryInfo history = new HistoryInfo();
        history.addTime = String.valueOf(System.currentTimeMillis());
        history.isSync = false;
        history.actionType = 3;
        history.nid = 0;
        history.version = 0;
        history.content = key;
        if(FavoriteManager.getInstance() != null) {
            FavoriteManager.getInstance().syncFavorite(key, history, 3);
        }
    }

    public boolean requestSuggest(String keyWord, int dataType, int cityId,
                                  MapBound mapBound, int level, Point point, String extras) {
        // Returns false without a request for blank input or more than 99 characters after
        // trimming; "  cafe " is sent as "cafe".
        String key = keyWord.trim();
        if (key.length() == 0 || key.length() > 99)
            return false;

        KeywordSearchWrapper task = new KeywordSearchWrapper(key, dataType,
                cityId, mapBound, level, point, extras);

        return SearchRequestManager.getInstance().runSuggestion(task);
    }

    /**
     * Returns null with no raw result, a blank format text or no city ids; otherwise rebuilds
     * resultItems with suggestion rows first, then local rows.
     */
    public List<HashMap<String, Object>> buildLocalList(final String formatStr) {

        if (rawResult == null)
            return null;

        String keywords = formatStr.trim();
        if (keywords.length() == 0)
            return null;

        if (rawResult.getCityIds() == null || rawResult.getCityIds().length == 0)
            return null;

        try {
            resultItems.clear();
            appendSuggestions(formatStr);

            for (int i = 0; i < rawResult.getCityIds().length; i++) {
                boolean bExisted = false;
                if (resultItems != null && resultItems.size() > 0) {
                    for (int j = 0; j < resultItems.size(); j++) {
                        // The city label is the city name directly followed by the district name:
                        // city "A" and district "B" give "AB".
                        String cityName = new StringBuilder(
                                String.valueOf(rawResult.getCityName(i)))
                                .append(rawResult.getDistrictName(i)).toString();
                        if (resultItems.size() >= j - 1) {
                            String str = (String) resultItems.get(j).get( "title");
                            // Titles may hold font markup from highlightKeyword, so it is stripped
                            // before comparing.
                            str = Html.fromHtml(str).toString();
                            // A match is the POI name alone when the label is empty, or name, one
                            // space and label otherwise, such as "Park AB"; local rows store only
                            // the POI name as title, so they match only entries with an empty
                            // label.
                            if ((cityName.length() == 0) && rawResult.getPoiName(i).equals(str)
                                    || (cityName.length() > 0)
                                    && new StringBuilder(
                                    String.valueOf(rawResult.getPoiName(i)))
                                    .append(" ").append(cityName)
                                    .toString().equals(str)) {
                                bExisted = true;
                                break;
                            }
                        }
                    }
                }

                if (bExisted)
                    continue;

                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("type", TYPE_LOCAL);
                itemMap.put("title", rawResult.getPoiName(i));
                itemMap.put("address", new StringBuilder(
                        String.valueOf(rawResult.getCityName(i)))
                        .append(rawResult.getDistrictName(i)).toString());
                if (resultItems != null) {
                    resultItems.add(itemMap);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop; rows added so far are still returned.
            e.printStackTrace();
        }

        return resultItems;
    }

    /**
     * Wraps only a leading match in a dark grey font tag: for "coffee shop" and "coffee" the
     * closing tag lands after "coffee"; an empty formatStr wraps the whole string, and a src not
     * starting with formatStr is returned unchanged.
     */
    public String highlightKeyword(String src, String formatStr) {
        String all;
        StringBuilder strTemp = new StringBuilder(src);
        if (formatStr.length() == 0) {
            strTemp.append("</font>");
            strTemp.insert(0, "<font color=\"#333333\">");
            all = strTemp.toString();
        } else {
            if (strTemp.indexOf(formatStr) == 0) {
                if (strTemp.length() == formatStr.length()) {
                    strTemp.append("</font>");
                } else {
                    // The closing tag goes in first, so the later insert at index 0 does not shift
                    // its position.
                    strTemp.insert(formatStr.length(), "</font>");
                }
                strTemp.insert(0, "<font color=\"#333333\">");
            }
            all = strTemp.toString();
        }
        return all;
    }

    /**
     * Does nothing while suggestions is null; otherwise each entry becomes a highlighted row with
     * an empty address.
     */
    public void appendSuggestions(final String formatStr) {
        if (suggestions == null)
            return;

        for (int i = 0; i < suggestions.size(); i++) {
            HashMap<String, Object> itemMap = new HashMap<String, Object>();
            itemMap.put("type", TYPE_SUGGEST);
            itemMap.put("title", highlightKeyword(suggestions.get(i), formatStr));
            itemMap.put("address", "");
            resultItems.add(itemMap);
        }
    }

    /**
     * Returns an empty list when searchModel is null and null on an exception; suggestions is
     * replaced by the model's list, which buildLocalList later reuses.
     */
    public List<HashMap<String, Object>> loadSuggestions(String formatStr, int maxNum, boolean isSugSearch) {
        try {
            List<HashMap<String, Object>> retItemList = new ArrayList<HashMap<String, Object>>();
            if (searchModel != null) {
                if(suggestions == null){
                suggestions = Collections
                        .synchronizedList(new ArrayList<String>());
                }
                suggestions.clear();
                suggestions = searchModel.getSuggestions(formatStr, maxNum);
                retItemList.clear();
                if (suggestions != null && suggestions.size() > 0) {
                    for (int i = 0; i < suggestions.size(); i++) {
                        HashMap<String, Object> itemMap = new HashMap<String, Object>();
                        itemMap.put("type", TYPE_SUGGEST);
                        if (suggestions != null && suggestions.size() > i)
                            itemMap.put( "title", highlightKeyword(suggestions.get(i), formatStr));

                        itemMap.put("address", "");

                        if (retItemList != null)
                            retItemList.add(itemMap);
                    }

                    // The clear-history row comes last, only for non-suggestion lists with at
                    // least one entry.
                    if(!isSugSearch) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("type", TYPE_CLEAR_HISTORY);
                        map.put("title", "清空历史记录");
                        map.put("address", "");

                        if (retItemList != null)
                            retItemList.add(map);
                    }
                }
            }
            return retItemList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }}

/*
 * Declares the callbacks through which search replies arrive, one per kind of parsed result:
 * address components, city suggestions, keyword, title, address and free text, place detail, area,
 * search list, station location and secondary tag, plus onError with a numeric code. The title,
 * address and text callbacks also carry an int type.
 */
package com.baidu.baidumaps.poi.controller;

import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.MapLocation;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.SuggestParam;

public interface SearchResultListener {
    public void onRawResult(AddressComponents result);

    public void onSuggestResult(CityResult result);

    public void onKeywordResult(String result);

    public void onTitleResult(String result, int type);

    public void onAddressResult(String result, int type);

    public void onDetailResult(PlaceResult result);

    public void onAreaResult(CityInfo result);

    public void onTextResult(String result, int type);

    public void onSearchResult(SuggestParam result);

    public void onError(int errorCode);

    public void onStationResult(MapLocation result);

    public void onSecondaryResult(NameTag result);

}

/*
 * Turns JSON search responses into the fields of result objects that the caller supplies, with one
 * static method per response shape and no state shared between calls. Each method checks that the
 * string is non-null and non-empty and that the target is non-null. It then parses the string with
 * org.json, copies values into the target and into nested inner-class objects created from it, and
 * builds lists for repeated elements. Points come from GeoUtils.parsePoint/parsePath, or from
 * JNITools.TransGeoStr2Pt, which is given the string in a Bundle under "strkey" and read back from
 * "ptx" and "pty". Fields are written while parsing goes on, so a failure partway can leave the
 * target partly filled.
 */
package com.baidu.platform.comapi.parser;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.GeoUtils;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills result objects from JSON search responses. Each parser returns true once the
 * response has been read, false for empty input or a failed parse.
 */
public class JsonResultParser {
    /**
     * Copies five top-level keys into the PoiItem: "result_type" into index, "name" into name,
     * "address" into uid, and "x"/"y" into a new Point. The opt* getters return 0 or "" for absent
     * keys, so a valid JSON object with none of these keys still succeeds and yields index 0,
     * empty strings and Point(0, 0). Only text that the JSONObject constructor rejects reaches the
     * catch.
     */
    public static boolean parsePlaceResult(String strRst, PoiItem result) {
        // ret is set to true only right before the successful return, so it is always false when
        // the catch block returns it.
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject res = new JSONObject(strRst);
                result.index = res.optInt("result_type");
                result.name = res.optString("name");
                result.uid = res.optString("address");
                result.point = new Point(res.optInt("x"), res.optInt("y"));
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Fills a RouteSearchResult from a transit response. It reads top-level counters, then the
     * optional current_city, start_point and end_point objects, then the "routes" array with its
     * legs, steps and buslines, and finally the optional taxi object. Sections that are absent
     * leave the matching result field as it was before the call. Any exception, including a
     * NullPointerException from a required nested element, is caught and turns the result into
     * false.
     */
    public static boolean parseTransitRoute(String strRst, RouteSearchResult result) {
        boolean ret = false;
        try {
            // Empty or null input returns false before any field of result is touched. A non-null
            // result is required because every later step writes into it.
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject res = new JSONObject(strRst);
                // Top-level values go into the fields as coded: "result_type" into pageNum,
                // "total" into pageSize, "strategy" into total, "plankind" into type and
                // "have_subway" into hasMore. Absent keys give 0 or false.
                result.pageNum = res.optInt("result_type");
                result.pageSize = res.optInt("total");
                result.total = res.optInt("strategy");
                result.type = res.optInt("plankind");
                result.hasMore = res.optBoolean("have_subway");
                // The "exptime" string is wrapped in a fresh TextItem on every call, so
                // result.text is replaced even when the key is missing, and then holds an empty
                // string.
                TextItem mSlogan = new TextItem();
                mSlogan.text = res.optString("exptime");
                result.text = mSlogan;
                // current_city is optional. When it is present, a new CityInfo replaces
                // result.city, and its center comes from GeoUtils.parsePoint on the "geo" string.
                // The three support flags come from "sup_bus", "sup_subway" and "sup_lukuang" and
                // default to false.
                JSONObject current_city = res.optJSONObject("current_city");
                if (current_city != null) {
                    CityInfo curCity = new CityInfo();
                    curCity.type = current_city.optInt("type");
                    curCity.cityCode = current_city.optInt("code");
                    curCity.cityName = current_city.optString("name");
                    curCity.level = current_city.optInt("level");
                    curCity.supportBus = current_city.optBoolean("sup_bus");
                    curCity.supportSubway = current_city.optBoolean("sup_subway");
                    curCity.supportTraffic = current_city.optBoolean("sup_lukuang");
                    String strPt = current_city.optString("geo");
                    curCity.center = GeoUtils.parsePoint(strPt);
                    result.city = curCity;
                }
                JSONObject start_point = res.optJSONObject("start_point");
                if (start_point != null) {
                    // RouteHint is an inner class, so it is created through result.new and tied to
                    // this result instance. The start hint stores "uid" in text and "name" in url.
                    // The end_point block that follows uses the same mapping for destination.
                    RouteSearchResult.RouteHint mOrigin = result.new RouteHint();
                    mOrigin.isValid = start_point.optBoolean("bus_stop");
                    mOrigin.text = start_point.optString("uid");
                    mOrigin.url = start_point.optString("name");
                    mOrigin.point = GeoUtils.parsePoint(start_point.optString("geo"));
                    result.origin = mOrigin;
                }
                JSONObject end_point = res.optJSONObject("end_point");
                if (end_point != null) {
                    RouteSearchResult.RouteHint mDest = result.new RouteHint();
                    mDest.isValid = end_point.optBoolean("bus_stop");
                    mDest.text = end_point.optString("uid");
                    mDest.url = end_point.optString("name");
                    mDest.point = GeoUtils.parsePoint(end_point.optString("geo"));
                    result.destination = mDest;
                }
                // result.routes is replaced with a new list only when the array has at least one
                // element. An absent or empty "routes" array keeps the previous routes list, which
                // may still be null.
                JSONArray routes = res.optJSONArray("routes");
                if (routes != null && routes.length() > 0) {
                    result.routes = new ArrayList<>();
                    for (int i = 0; i < routes.length(); i++) {
                        // Each element must be a JSON object. A non-object entry makes
                        // optJSONObject return null, and the next call throws a
                        // NullPointerException that the outer catch turns into false. A route
                        // whose "legs" object is missing is skipped and not added.
                        JSONObject mid = routes.optJSONObject(i);
                        JSONObject legs = mid.optJSONObject("legs");
                        if (legs != null) {
                            RouteSearchResult.RouteOption mRoute = result.new RouteOption();
                            // The single legs object becomes one RouteDetail that holds start and
                            // end points, distance, "time" as duration, and the tip fields.
                            // mRoute.detail is assigned before the steps list is built, so
                            // mRoute.detail and mLegs refer to the same object.
                            RouteSearchResult.RouteOption.RouteDetail mLegs = mRoute.new RouteDetail();
                            mLegs.start = GeoUtils.parsePoint(legs.optString("start_geo"));
                            mLegs.end = GeoUtils.parsePoint(legs.optString("end_geo"));
                            mLegs.distance = legs.optInt("distance");
                            mLegs.duration = legs.optInt("time");
                            mLegs.name = legs.optString("start_address");
                            mLegs.desc = legs.optString("end_address");
                            mLegs.type = legs.optInt("tip");
                            mLegs.label = legs.optString("tip_background");
                            mLegs.tag = legs.optString("tip_text");
                            mLegs.note = legs.optString("arrive_time");
                            mRoute.detail = mLegs;
                            // steps is a list of lists. Each JSON step contributes one inner list
                            // that holds a RouteStep for each object in its "busline" array. For
                            // example, two steps with three and one busline entries give steps of
                            // size 2, with inner sizes 3 and 1.
                            JSONArray steps = legs.optJSONArray("steps");
                            if (steps != null && steps.length() > 0) {
                                // Creating the list through mRoute.detail is the same as creating
                                // it through mLegs, because both names point to one object. That
                                // is why the mLegs.steps.add call below finds the list
                                // initialised.
                                mRoute.detail.steps = new ArrayList<>();
                                for (int indexSteps = 0; indexSteps < steps.length(); indexSteps++) {
                                    // Every step object must carry a "busline" array. If it does
                                    // not, item is null, item.length() throws, and the whole parse
                                    // returns false.
                                    JSONArray item = steps.optJSONObject(indexSteps).optJSONArray("busline");
                                    ArrayList<RouteSearchResult.RouteOption.RouteDetail.RouteStep> mSteps = new ArrayList<>();
                                    for (int indexTest = 0; indexTest < item.length(); indexTest++) {
                                        JSONObject test = item.optJSONObject(indexTest);
                                        if (test != null) {
                                            // Busline values are stored under the field names as
                                            // coded: "distance" into index, "duration" into type
                                            // and "type" into distance. Start and end locations
                                            // are parsed as points, and "path_geo" is parsed as a
                                            // path by GeoUtils.parsePath.
                                            RouteSearchResult.RouteOption.RouteDetail.RouteStep mStep2 = Objects.requireNonNull(mRoute.detail).new RouteStep();
                                            mStep2.index = test.optInt("distance");
                                            mStep2.type = test.optInt("duration");
                                            mStep2.distance = test.optInt("type");
                                            mStep2.point = GeoUtils.parsePoint(test.optString("start_location"));
                                            mStep2.exit = GeoUtils.parsePoint(test.optString("end_location"));
                                            mStep2.segment = GeoUtils.parsePath(test.optString("path_geo"));
                                            mStep2.name = test.optString("instructions");
                                            mStep2.order = test.optInt("tip");
                                            mStep2.note = test.optString("tip_background");
                                            mStep2.desc = test.optString("tip_text");
                                            // The optional vehicle object becomes a StepDetail
                                            // attached as stop. Its string fields take the start
                                            // and end times, uids and names, and its integer
                                            // fields take the stop count, prices and remaining
                                            // distance, stops and time. When "vehicle" is absent,
                                            // stop is left as the new RouteStep created it.
                                            JSONObject vehicle = test.optJSONObject("vehicle");
                                            if (vehicle != null) {
                                                RouteSearchResult.RouteOption.RouteDetail.RouteStep.StepDetail mDetail = Objects.requireNonNull(mStep2).new StepDetail();
                                                mDetail.name = vehicle.optString("name");
                                                mDetail.index = vehicle.optInt("type");
                                                mDetail.uid = vehicle.optString("uid");
                                                mDetail.addr = vehicle.optString("start_time");
                                                mDetail.phone = vehicle.optString("end_time");
                                                mDetail.tag = vehicle.optString("start_uid");
                                                mDetail.desc = vehicle.optString("end_uid");
                                                mDetail.url = vehicle.optString("start_name");
                                                mDetail.code = vehicle.optString("end_name");
                                                mDetail.type = vehicle.optInt("stop_num");
                                                mDetail.distance = vehicle.optInt("total_price");
                                                mDetail.duration = vehicle.optInt("zone_price");
                                                mDetail.endIndex = vehicle.optInt("remain_dis");
                                                mDetail.lineIndex = vehicle.optInt("remain_stops");
                                                mDetail.startIndex = vehicle.optInt("remain_time");
                                                mStep2.stop = mDetail;
                                            }
                                            mSteps.add(mStep2);
                                        }
                                    }
                                    // The inner list is added even when it stays empty, for
                                    // example when every busline entry is a non-object. The outer
                                    // list therefore keeps one entry per JSON step, in order.
                                    mLegs.steps.add(mSteps);
                                }
                            }
                            result.routes.add(mRoute);
                        }
                    }
                }
                // The taxi object is optional. When it is present, an AreaInfo replaces
                // result.taxi. Its numeric fields are read as doubles and truncated toward zero.
                JSONObject taxi = res.optJSONObject("taxi");
                if (taxi != null) {
                    RouteSearchResult.AreaInfo mPoint = result.new AreaInfo();
                    mPoint.name = taxi.optString("remark");
                    // The conversion goes through Double.intValue, so 12.7 becomes 12 and -3.9
                    // becomes -3. A missing key yields optDouble's NaN, which converts to 0.
                    mPoint.level = new Double(taxi.optDouble("distance")).intValue();
                    mPoint.count = new Double(taxi.optDouble("duration")).intValue();
                    mPoint.flag = new Double(taxi.optDouble("total_price")).intValue();
                    JSONArray detail = taxi.optJSONArray("detail");
                    // Each object in "detail" becomes an AreaItem whose four string fields take
                    // "desc", "km_price", "start_price" and "total_price", in that order.
                    // Non-object elements are skipped. items is replaced only when the array is
                    // non-empty.
                    if (detail != null && detail.length() > 0) {
                        mPoint.items = new ArrayList<>();
                        for (int j = 0; j < detail.length(); j++) {
                            JSONObject mItem = detail.optJSONObject(j);
                            if (mItem != null) {
                                RouteSearchResult.AreaInfo.AreaItem mAreaItem = Objects.requireNonNull(mPoint).new AreaItem();
                                mAreaItem.id = mItem.optString("desc");
                                mAreaItem.code = mItem.optString("km_price");
                                mAreaItem.name = mItem.optString("start_price");
                                mAreaItem.type = mItem.optString("total_price");
                                mPoint.items.add(mAreaItem);
                            }
                        }
                    }
                    result.taxi = mPoint;
                }
                // This is reached only after every section has been read without an exception, so
                // true means the whole response was walked.
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the other parsers, this one uses the throwing getters (getJSONObject, getInt,
     * getString) for "result", its three fields, and each item's "action", "ext_param" and
     * "jumpto". Any of these keys missing raises a JSONException. The exception is printed, and
     * the method returns false with the fields read so far already written.
     */
    public static boolean parseContentList(String strRst, SuggestParam result) {
        boolean ret = false;
        // The input check sits outside the try, so a null or empty string returns false without
        // creating a parser.
        if (strRst != null && !strRst.equals("") && result != null) {
            try {
                JSONObject res = new JSONObject(strRst);
                // "result" must be an object with integer "type" and "error" and a string
                // "version". These go into result.filter, which has to exist already, because it
                // is written to and not created here.
                JSONObject resObject = res.getJSONObject("result");
                result.filter.type = resObject.getInt("type");
                result.filter.error = resObject.getInt("error");
                result.filter.version = resObject.getString("version");
                // The content array itself is optional. It is read with optJSONArray, and when it
                // is absent or empty result.items keeps its previous value.
                JSONArray contents = res.optJSONArray("content");
                if (contents != null && contents.length() > 0) {
                    result.items = new ArrayList<>();
                    for (int j = 0; j < contents.length(); j++) {
                        JSONObject mItem = contents.optJSONObject(j);
                        if (mItem != null) {
                            LocationRef mcontent = new LocationRef();
                            // Every object in "content" must have "action" and an "ext_param"
                            // object that contains a "jumpto" object with "cf_tag". If any one of
                            // them is missing, the loop stops, and the items added so far stay in
                            // result.items.
                            mcontent.name = mItem.getString("action");
                            // Each LocationRef gets a LocationDetail whose info is a LocationText
                            // that holds the "cf_tag" value. The nesting of the objects follows
                            // the nesting of the JSON.
                            JSONObject mExtparam = mItem.getJSONObject("ext_param");
                            if (mExtparam != null) {
                                LocationDetail mparam = new LocationDetail();
                                mcontent.detail = mparam;
                                JSONObject mJump = mExtparam.getJSONObject("jumpto");
                                if (mJump != null) {
                                    LocationText mjump = new LocationText();
                                    mjump.text = mJump.getString("cf_tag");
                                    mparam.info = mjump;
                                }
                            }
                            result.items.add(mcontent);
                        }
                    }
                }
                // ret becomes true only when the try block finishes, so the caught exception path
                // leaves it false.
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Fills a SearchResponse from a block search response. Top-level counters come first, then one
     * SearchGroup for each object in "dataelem" and one SearchEntry for each object in that
     * group's "data" array. Any exception is caught and returns false.
     */
    public static boolean parseBlockSearch(String strRst, SearchResponse result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject res = new JSONObject(strRst);
                // Values are stored under the field names as coded: "result_type" into
                // selectedIndex, "count" into count, "error" into pageIndex and "keyword" into
                // keyword.
                result.selectedIndex = res.optInt("result_type");
                result.count = res.optInt("count");
                result.pageIndex = res.optInt("error");
                result.keyword = res.optString("keyword");
                // groups is replaced only when "dataelem" has at least one element. Non-object
                // elements are skipped, so the group count can be smaller than the array length.
                JSONArray dataelemList = res.optJSONArray("dataelem");
                if (dataelemList != null && dataelemList.length() > 0) {
                    result.groups = new ArrayList<>();
                    for (int i = 0; i < dataelemList.length(); i++) {
                        JSONObject dataelem = dataelemList.optJSONObject(i);
                        if (dataelem != null) {
                            SearchResponse.SearchGroup mGroup = result.new SearchGroup();
                            // Group fields take "level" as groupId, "indexX" as total and "indexY"
                            // as pageNum. A group is still added when its "data" array is missing
                            // or empty, and its items then stay as the SearchGroup constructor
                            // left them.
                            mGroup.groupId = dataelem.optInt("level");
                            mGroup.total = dataelem.optInt("indexX");
                            mGroup.pageNum = dataelem.optInt("indexY");
                            JSONArray dataList = dataelem.optJSONArray("data");
                            if (dataList != null && dataList.length() > 0) {
                                mGroup.items = new ArrayList<>();
                                for (int j = 0; j < dataList.length(); j++) {
                                    JSONObject data = dataList.optJSONObject(j);
                                    if (data != null) {
                                        SearchResponse.SearchGroup.SearchEntry bkg = mGroup.new SearchEntry();
                                        // The point is built directly from the integer "x" and "y"
                                        // keys, with no geo string conversion. Missing coordinates
                                        // give Point(0, 0).
                                        Point location = new Point(data.optInt("x"), data.optInt("y"));
                                        bkg.point = location;
                                        // The entry takes "name" into uid, "uid" into name, "tel"
                                        // into phone, "addr" into address, "indoor_pano" into tag
                                        // and the integer "pano" into distance.
                                        bkg.uid = data.optString("name");
                                        bkg.name = data.optString("uid");
                                        bkg.phone = data.optString("tel");
                                        bkg.address = data.optString("addr");
                                        bkg.tag = data.optString("indoor_pano");
                                        bkg.distance = data.optInt("pano");
                                        // When a "place" object is present, eight fixed keys are
                                        // copied as strings into the entry's extras map. A key
                                        // missing from "place" is stored as an empty string, not
                                        // left out, so readers always find all eight.
                                        JSONObject placeJson = data.optJSONObject("place");
                                        if (placeJson != null) {
                                            bkg.extras.put("src_name", placeJson.optString("src_name"));
                                            bkg.extras.put("overall_rating", placeJson.optString("overall_rating"));
                                            bkg.extras.put("image", placeJson.optString("image"));
                                            bkg.extras.put("price", placeJson.optString("price"));
                                            bkg.extras.put("tag", placeJson.optString("tag"));
                                            bkg.extras.put("premium_flag", placeJson.optString("premium_flag"));
                                            bkg.extras.put("comment_num", placeJson.optString("comment_num"));
                                            bkg.extras.put("groupon_flag", placeJson.optString("groupon_flag"));
                                        }
                                        mGroup.items.add(bkg);
                                    }
                                }
                            }
                            result.groups.add(mGroup);
                        }
                    }
                }
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads "result_type" into typeId and "url" into url. Absent keys give 0 and "", so any
     * well-formed JSON object succeeds, and only unparsable text returns false through the catch.
     */
    public static boolean parseUrlResult(String strRst, NameTag result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject res = new JSONObject(strRst);
                result.typeId = res.optInt("result_type");
                result.url = res.optString("url");
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Fills an AddressComponents from a suggestion response made of parallel arrays. Index j of
     * every array describes the same suggestion. The catch handles only JSONException, so a
     * NullPointerException raised in the loop is not caught here and reaches the caller.
     */
    public static boolean parseSuggestion(String strRst, AddressComponents result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject res = new JSONObject(strRst);
                result.resultType = res.optInt("result_type");
                result.address = res.optString("keyword");
                // "ispinyin" is read with an explicit default of false, so a missing key and a
                // false value give the same result.valid.
                result.valid = res.optBoolean("ispinyin", false);
                result.resultCount = res.optInt("type");
                JSONArray mPoiNames = res.optJSONArray("poiname");
                JSONArray mPoiAddrs = res.optJSONArray("poiaddr");
                JSONArray mCityNames = res.optJSONArray("cityname");
                JSONArray mDistrictNames = res.optJSONArray("districtname");
                JSONArray mRoadNames = res.optJSONArray("roadname");
                JSONArray cityids = res.optJSONArray("cityid");
                // The poiname array decides how many suggestions there are. When it is absent or
                // empty, none of the six setters runs and the previous arrays on result are kept.
                if (mPoiNames != null && mPoiNames.length() > 0) {
                    // All six output arrays have this length. With poiname of length 3 and
                    // cityname of length 2, cityNames becomes [c0, c1, ""], because optString
                    // returns "" for an index past the end.
                    int temp = mPoiNames.length();
                    String[] poiNames = new String[temp];
                    String[] poiAddrs = new String[temp];
                    String[] cityNames = new String[temp];
                    String[] districtNames = new String[temp];
                    String[] roadNames = new String[temp];
                    String[] mCityIds = new String[temp];
                    for (int j = 0; j < temp; j++) {
                        poiNames[j] = mPoiNames.optString(j);
                        // The other five arrays must be present whenever poiname is non-empty. A
                        // missing one is null here, and the call throws a NullPointerException
                        // that the JSONException catch does not handle.
                        poiAddrs[j] = mPoiAddrs.optString(j);
                        mCityIds[j] = cityids.optString(j);
                        cityNames[j] = mCityNames.optString(j);
                        districtNames[j] = mDistrictNames.optString(j);
                        roadNames[j] = mRoadNames.optString(j);
                    }
                    // The arrays are handed over only after the loop has finished, so an exception
                    // in the loop leaves the previous arrays on result in place.
                    result.setPoiNames(poiNames);
                    result.setPoiAddrs(poiAddrs);
                    result.setCityIds(mCityIds);
                    result.setCityNames(cityNames);
                    result.setDistrictNames(districtNames);
                    result.setRoadNames(roadNames);
                }
                ret = true;
                return true;
            }
            return false;
        } catch (JSONException e) {
            return ret;
        }
    }

    /**
     * Fills a RouteSegment from a reverse geocoding response: the address, optional address
     * details, a required point, and a rebuilt list of surrounding POIs. Only JSONException is
     * caught, so a NullPointerException from a missing "point" object reaches the caller.
     */
    public static boolean parseReverseGeoCode(String strRst, RouteSegment result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject res = new JSONObject(strRst);
                result.name = res.optString("address");
                // addr_detail is optional. When it is present, a new AddressDetail replaces
                // routeInfo and takes the city code, city, district, province, street and street
                // number. When it is absent, the previous routeInfo is kept.
                JSONObject poi = res.optJSONObject("addr_detail");
                if (poi != null) {
                    result.routeInfo = result.new AddressDetail();
                    result.routeInfo.cityCode = poi.optInt("city_code");
                    result.routeInfo.city = poi.optString("city");
                    result.routeInfo.district = poi.optString("district");
                    result.routeInfo.province = poi.optString("province");
                    result.routeInfo.street = poi.optString("street");
                    result.routeInfo.streetNumber = poi.optString("street_number");
                }
                // Values are stored under the field names as coded: "result_type" into distance,
                // "rgcRst" into isStart (default false), "pano" into duration and "id" into
                // direction.
                result.distance = res.optInt("result_type");
                result.isStart = res.optBoolean("rgcRst", false);
                result.duration = res.optInt("pano");
                result.direction = res.optString("id");
                // The "point" object is required and is read twice, once for x and once for y. Its
                // absence makes optJSONObject return null, and that NullPointerException is not
                // caught here.
                int mPtx = res.optJSONObject("point").optInt("x");
                int mPty = res.optJSONObject("point").optInt("y");
                result.setPoint(new Point(mPtx, mPty));
                // Existing stops are cleared before the surround_poi entries are appended through
                // addStop. Without this, calling the method again on the same result would add a
                // second set of POIs to the first.
                if (result.getStops() != null) {
                    result.getStops().clear();
                }
                // Every element of surround_poi must be an object with a "point" object. Otherwise
                // the NullPointerException that follows escapes the method, and the stops added so
                // far stay on result.
                JSONArray surround = res.optJSONArray("surround_poi");
                if (surround != null) {
                    for (int i = 0; i < surround.length(); i++) {
                        RouteSegment.StopInfo stops = result.new StopInfo();
                        JSONObject poiobj = surround.optJSONObject(i);
                        // Each StopInfo takes "distance" as a double, "addr" into uid, "tel" into
                        // type, "uid" into price, "zip" into time, "name", "pano" into order and
                        // "indoor_pano" into tag.
                        stops.distance = poiobj.optDouble("distance");
                        stops.uid = poiobj.optString("addr");
                        stops.type = poiobj.optString("tel");
                        stops.price = poiobj.optString("uid");
                        stops.time = poiobj.optString("zip");
                        stops.name = poiobj.optString("name");
                        stops.order = poiobj.optInt("pano");
                        stops.tag = poiobj.optString("indoor_pano");
                        int mPtx2 = poiobj.optJSONObject("point").optInt("x");
                        int mPty2 = poiobj.optJSONObject("point").optInt("y");
                        stops.setPoint(new Point(mPtx2, mPty2));
                        result.addStop(stops);
                    }
                }
                ret = true;
                return true;
            }
            return false;
        } catch (JSONException e) {
            return ret;
        }
    }

    /**
     * Fills a TransitDetail from a bus line response. Each object in "details" becomes a
     * StationGroup, with a path and one StationPoint per object in its "stations" array. Only
     * JSONException is caught. ret is set at the end of the try block, so the method returns false
     * after a caught JSONException and true after a full pass.
     */
    public static boolean parseBusLineResult(String strRst, TransitDetail result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject bundle = new JSONObject(strRst);
                // Values are stored under the field names as coded: "count" into totalCount,
                // "result_type" into pageIndex and "total" into pageCount.
                result.totalCount = bundle.optInt("count");
                result.pageIndex = bundle.optInt("result_type");
                result.pageCount = bundle.optInt("total");
                // "details" is read with optJSONArray but is then used without a null check. A
                // response without it throws a NullPointerException from length(), which escapes
                // the method after the counters and the clear below have already run.
                JSONArray midarry = bundle.optJSONArray("details");
                // The existing details are cleared before new lines are appended through
                // addDetail, so a repeated call replaces the lines and does not add to them.
                if (result.getDetails() != null) {
                    result.getDetails().clear();
                }
                for (int i = 0; i < midarry.length(); i++) {
                    JSONObject testJson = midarry.optJSONObject(i);
                    TransitDetail.StationGroup oneLine = result.new StationGroup();
                    // Line fields are stored as coded: "starttime" into startName, "maxprice" into
                    // type, "ismonticket" into isWalk, "endtime" into endName and "uid" into
                    // lineName. "geo" is parsed as a path into lineInfo.
                    oneLine.startName = testJson.optString("starttime");
                    oneLine.type = testJson.optInt("maxprice");
                    oneLine.isWalk = testJson.optBoolean("ismonticket");
                    oneLine.endName = testJson.optString("endtime");
                    oneLine.lineName = testJson.optString("uid");
                    oneLine.name = testJson.optString("name");
                    String strGeo = testJson.optString("geo");
                    oneLine.lineInfo = GeoUtils.parsePath(strGeo);
                    JSONArray midstation = testJson.optJSONArray("stations");
                    // Every line object must carry a "stations" array, because it is used without
                    // a null check. An empty array adds the line with no stations.
                    for (int k = 0; k < midstation.length(); k++) {
                        TransitDetail.StationGroup.StationPoint stationPoint = oneLine.new StationPoint();
                        JSONObject stationPointJson = midstation.optJSONObject(k);
                        stationPoint.uid = stationPointJson.optString("uid");
                        stationPoint.name = stationPointJson.optString("name");
                        String strPt = stationPointJson.optString("geo");
                        stationPoint.setPoint(GeoUtils.parsePoint(strPt));
                        // Real-time data is optional at two levels. A StationExtra is created only
                        // when both rt_info and its next_vehicle object exist, and otherwise extra
                        // keeps what the new StationPoint set.
                        JSONObject rt_info = stationPointJson.optJSONObject("rt_info");
                        if (rt_info != null) {
                            JSONObject next_vehicle = rt_info.optJSONObject("next_vehicle");
                            if (next_vehicle != null) {
                                stationPoint.extra = stationPoint.new StationExtra();
                                // The next vehicle's "remain_time" goes into timing.startTime,
                                // "remain_dist" into endTime and "remain_stops" into interval, as
                                // coded.
                                stationPoint.extra.timing.startTime = next_vehicle.optInt("remain_time");
                                stationPoint.extra.timing.endTime = next_vehicle.optInt("remain_dist");
                                stationPoint.extra.timing.interval = next_vehicle.optInt("remain_stops");
                            }
                        }
                        oneLine.addStation(stationPoint);
                    }
                    result.addDetail(oneLine);
                }
                ret = true;
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Fills a BusResult from a detail response. It reads "baseinfo" for the point and identity
     * fields, then the optional "buslines" array and the optional "deepdetail" object with its
     * several sub-lists. RuntimeExceptions are rethrown to the caller, while checked exceptions,
     * mainly JSONException, are printed and leave ret false.
     */
    public static boolean parseBusDetail(String strRst, BusResult result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject bundle = new JSONObject(strRst);
                // "baseinfo" is required. Without it testJson is null, and the first use throws a
                // NullPointerException, which the RuntimeException catch rethrows.
                JSONObject testJson = bundle.optJSONObject("baseinfo");
                result.type = bundle.optInt("result_type");
                // A fresh Point(0, 0) is installed before conversion because the following line
                // calls set on it.
                result.point = new Point(0, 0);
                String strPt = testJson.optString("geo");
                // The "geo" string goes into the Bundle under "strkey". JNITools.TransGeoStr2Pt is
                // expected to put the coordinates back under "ptx" and "pty". Bundle.getInt
                // returns 0 for a key that is absent.
                Bundle output = new Bundle();
                output.putString("strkey", strPt);
                JNITools.TransGeoStr2Pt(output);
                result.point.set(output.getInt("ptx"), output.getInt("pty"));
                // An explicit "point" object overrides the coordinates taken from "geo". When it
                // is present, its x and y are the final values. getJSONObject throws a
                // JSONException if "point" exists but is not an object, which makes the method
                // return false.
                if (testJson.has("point")) {
                    JSONObject ptObjson = testJson.getJSONObject("point");
                    result.point.set(ptObjson.optInt("x"), ptObjson.optInt("y"));
                }
                // Base info fields are stored as coded: "type" into total, "address" into desc,
                // "tel" into address, "zip" into phone, "cityid" into count and "distance" into
                // timestamp. The next two lines read "pano" and "indoor_pano" from the top level,
                // not from baseinfo.
                result.name = testJson.optString("name");
                result.total = testJson.optInt("type");
                result.uid = testJson.optString("uid");
                result.desc = testJson.optString("address");
                result.address = testJson.optString("tel");
                result.phone = testJson.optString("zip");
                result.count = testJson.optInt("cityid");
                result.timestamp = testJson.optInt("distance");
                result.level = bundle.optInt("pano");
                result.url = bundle.optString("indoor_pano");
                // When "buslines" is present, the whole list is replaced through setBusLines, even
                // when the array is empty. Each element must be an object, because a null element
                // makes the next access throw.
                JSONArray midTest = testJson.optJSONArray("buslines");
                if (midTest != null) {
                    ArrayList<BusResult.BusLineItem> buslines = new ArrayList<>();
                    for (int i = 0; i < midTest.length(); i++) {
                        JSONObject pacelitemJson = midTest.optJSONObject(i);
                        // Bus line items take "addr" into name, "name" into uid and "uid" into
                        // type. A BusSchedule is attached only when rt_info.next_vehicle exists.
                        BusResult.BusLineItem buslineitem = result.new BusLineItem();
                        buslineitem.name = pacelitemJson.optString("addr");
                        buslineitem.uid = pacelitemJson.optString("name");
                        buslineitem.type = pacelitemJson.optString("uid");
                        JSONObject rt_info = pacelitemJson.optJSONObject("rt_info");
                        if (rt_info != null) {
                            JSONObject next_vehicle = rt_info.optJSONObject("next_vehicle");
                            if (next_vehicle != null) {
                                buslineitem.schedule = result.new BusSchedule();
                                buslineitem.schedule.timing.startTime = next_vehicle.optInt("remain_time");
                                buslineitem.schedule.timing.endTime = next_vehicle.optInt("remain_dist");
                                buslineitem.schedule.timing.interval = next_vehicle.optInt("remain_stops");
                            }
                        }
                        buslines.add(buslineitem);
                    }
                    result.setBusLines(buslines);
                }
                // deepdetail is optional. When it is present, a new BusDetail collects all of its
                // sub-sections and is installed with setDetail only at the end. A failure inside
                // this block therefore leaves the previous detail on result.
                JSONObject deepdetail = bundle.optJSONObject("deepdetail");
                if (deepdetail != null) {
                    BusResult.BusDetail mDetail = result.new BusDetail();
                    mDetail.count = deepdetail.optInt("type");
                    // "detailinfos", "titlelinks" and "housearos" all have the same title/value
                    // shape. Each becomes a list of BusStop and is stored in stops, exits and
                    // transfers respectively, and only when the array is present.
                    JSONArray midTest2 = deepdetail.optJSONArray("detailinfos");
                    if (midTest2 != null) {
                        ArrayList<BusResult.BusStop> detailinfos = new ArrayList<>();
                        for (int j = 0; j < midTest2.length(); j++) {
                            BusResult.BusStop busStop = result.new BusStop();
                            JSONObject pacelitemJson2 = midTest2.optJSONObject(j);
                            busStop.name = pacelitemJson2.optString("title");
                            busStop.uid = pacelitemJson2.optString("value");
                            detailinfos.add(busStop);
                        }
                        mDetail.stops = detailinfos;
                    }
                    JSONArray midTest3 = deepdetail.optJSONArray("titlelinks");
                    if (midTest3 != null) {
                        ArrayList<BusResult.BusStop> titlelinks = new ArrayList<>();
                        for (int j2 = 0; j2 < midTest3.length(); j2++) {
                            BusResult.BusStop busStop2 = result.new BusStop();
                            JSONObject pacelitemJson3 = midTest3.optJSONObject(j2);
                            busStop2.name = pacelitemJson3.optString("title");
                            busStop2.uid = pacelitemJson3.optString("value");
                            titlelinks.add(busStop2);
                        }
                        mDetail.exits = titlelinks;
                    }
                    JSONArray piclinksJson = deepdetail.optJSONArray("piclinks");
                    // tags is replaced only for a non-empty "piclinks" array, and holds the
                    // array's elements as strings in order.
                    if (piclinksJson != null && piclinksJson.length() > 0) {
                        mDetail.tags = new String[piclinksJson.length()];
                        for (int j3 = 0; j3 < piclinksJson.length(); j3++) {
                            mDetail.tags[j3] = piclinksJson.optString(j3);
                        }
                    }
                    mDetail.desc = deepdetail.optString("price");
                    JSONArray midTest4 = deepdetail.optJSONArray("housearos");
                    if (midTest4 != null) {
                        ArrayList<BusResult.BusStop> housearos = new ArrayList<>();
                        for (int j4 = 0; j4 < midTest4.length(); j4++) {
                            BusResult.BusStop busStop3 = result.new BusStop();
                            JSONObject pacelitemJson4 = midTest4.optJSONObject(j4);
                            busStop3.name = pacelitemJson4.optString("title");
                            busStop3.uid = pacelitemJson4.optString("value");
                            housearos.add(busStop3);
                        }
                        mDetail.transfers = housearos;
                    }
                    // Each object in "lines" becomes a BusLineInfo with "firsttime" in name,
                    // "lasttime" in uid, "name" in type, "terminal" in startName, "uid" in endName
                    // and "abb" in desc.
                    JSONArray midTest5 = deepdetail.optJSONArray("lines");
                    if (midTest5 != null) {
                        ArrayList<BusResult.BusLineInfo> lines = new ArrayList<>();
                        for (int j5 = 0; j5 < midTest5.length(); j5++) {
                            BusResult.BusLineInfo busLineInfo = result.new BusLineInfo();
                            JSONObject pacelitemJson5 = midTest5.optJSONObject(j5);
                            busLineInfo.name = pacelitemJson5.optString("firsttime");
                            busLineInfo.uid = pacelitemJson5.optString("lasttime");
                            busLineInfo.type = pacelitemJson5.optString("name");
                            busLineInfo.startName = pacelitemJson5.optString("terminal");
                            busLineInfo.endName = pacelitemJson5.optString("uid");
                            busLineInfo.desc = pacelitemJson5.optString("abb");
                            // Any parse failure is swallowed so that one bad colour does not drop
                            // the line. For example, "0xFF3366" leaves "FF3366", which is
                            // 16724838. A string shorter than two characters, non-hex digits, or a
                            // value past Integer.MAX_VALUE such as "0xFFFFFFFF" throws, and order
                            // keeps the value the new BusLineInfo had.
                            try {
                                // colour string: two prefix characters, then hex digits
                                busLineInfo.order = Integer.parseInt(midTest5.optJSONObject(j5).optString("clr").substring(2), 16);
                            } catch (Exception e) {
                            }
                            lines.add(busLineInfo);
                        }
                        mDetail.lines = lines;
                    }
                    // Each object in "aroundinfos" becomes a BusLineRef with "bsinfo" in name,
                    // "exitname" in uid and "exitround" in type, and the list is stored in
                    // segments.
                    JSONArray aroundinfosJSOn = deepdetail.optJSONArray("aroundinfos");
                    if (aroundinfosJSOn != null) {
                        ArrayList<BusResult.BusLineRef> aroundBuslines = new ArrayList<>();
                        for (int i2 = 0; i2 < aroundinfosJSOn.length(); i2++) {
                            BusResult.BusLineRef linkItem = result.new BusLineRef();
                            JSONObject midJson = aroundinfosJSOn.optJSONObject(i2);
                            linkItem.name = midJson.optString("bsinfo");
                            linkItem.uid = midJson.optString("exitname");
                            linkItem.type = midJson.optString("exitround");
                            aroundBuslines.add(linkItem);
                        }
                        mDetail.segments = aroundBuslines;
                    }
                    // The same eight place keys as in the block search are copied into the
                    // detail's extras, with "" for any key that is absent.
                    JSONObject placeJson = deepdetail.optJSONObject("place");
                    if (placeJson != null) {
                        mDetail.extras.put("src_name", placeJson.optString("src_name"));
                        mDetail.extras.put("overall_rating", placeJson.optString("overall_rating"));
                        mDetail.extras.put("image", placeJson.optString("image"));
                        mDetail.extras.put("price", placeJson.optString("price"));
                        mDetail.extras.put("tag", placeJson.optString("tag"));
                        mDetail.extras.put("premium_flag", placeJson.optString("premium_flag"));
                        mDetail.extras.put("comment_num", placeJson.optString("comment_num"));
                        mDetail.extras.put("groupon_flag", placeJson.optString("groupon_flag"));
                    }
                    result.setDetail(mDetail);
                }
                ret = true;
            }
        } catch (RuntimeException e2) {
            throw e2;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return ret;
    }

    /**
     * Fills a RouteSummary from a driving response and always builds exactly one route with one
     * leg. The objects "current_city", "start_point", "end_point", "start_city", "end_city",
     * "taxi", "routes" and routes.legs must all be present. A missing one gives a
     * NullPointerException, which the catch turns into false after the earlier fields are written.
     */
    public static boolean parseDrivingRoute(String strRst, RouteSummary result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject bundle = new JSONObject(strRst);
                // Values are stored under the field names as coded: "result_type" into
                // totalDistance, "total" into totalDuration and "strategy" into trafficLights.
                result.totalDistance = bundle.optInt("result_type");
                result.totalDuration = bundle.optInt("total");
                result.trafficLights = bundle.optInt("strategy");
                CityInfo mCity = new CityInfo();
                JSONObject mid2 = bundle.optJSONObject("current_city");
                mCity.type = mid2.optInt("type");
                mCity.cityCode = mid2.optInt("code");
                mCity.cityName = mid2.optString("name");
                mCity.level = mid2.optInt("level");
                mCity.uid = mid2.optString("uid");
                mCity.supportBus = mid2.optBoolean("sup_bus");
                mCity.supportSubway = mid2.optBoolean("sup_subway");
                mCity.supportTraffic = mid2.optBoolean("sup_lukuang");
                String strPt = mid2.optString("geo");
                // One Bundle is reused for every conversion in this method. The city center is
                // read from it first, and the start and end points follow.
                Bundle out = new Bundle();
                out.putString("strkey", strPt);
                JNITools.TransGeoStr2Pt(out);
                mCity.center = new Point(out.getInt("ptx"), out.getInt("pty"));
                result.setCurrentCity(mCity);
                JSONObject mid3 = bundle.optJSONObject("start_point");
                RouteSummary.RouteNodeRef mStartNode = result.new RouteNodeRef();
                mStartNode.isValid = mid3.optBoolean("bus_stop");
                mStartNode.point = new Point(0, 0);
                String strPt2 = mid3.optString("geo");
                // clear() removes the previous "strkey", "ptx" and "pty". If the conversion does
                // not set new coordinates, getInt then returns 0 and does not repeat the earlier
                // point.
                out.clear();
                out.putString("strkey", strPt2);
                JNITools.TransGeoStr2Pt(out);
                mStartNode.point.set(out.getInt("ptx"), out.getInt("pty"));
                // As in the transit parser, the node takes "uid" into name and "name" into uid.
                // The end_point block below does the same.
                mStartNode.name = mid3.optString("uid");
                mStartNode.uid = mid3.optString("name");
                result.setStartNode(mStartNode);
                JSONObject mid4 = bundle.optJSONObject("end_point");
                RouteSummary.RouteNodeRef mEndNode = result.new RouteNodeRef();
                mEndNode.isValid = mid4.optBoolean("bus_stop");
                mEndNode.point = new Point(0, 0);
                String strPt3 = mid4.optString("geo");
                out.clear();
                out.putString("strkey", strPt3);
                JNITools.TransGeoStr2Pt(out);
                mEndNode.point.set(out.getInt("ptx"), out.getInt("pty"));
                mEndNode.name = mid4.optString("uid");
                mEndNode.uid = mid4.optString("name");
                result.setEndNode(mEndNode);
                // The two city objects are stored in the toll fields as coded: start_city's "code"
                // and "name" go into tollCount and summary, and end_city's go into tollFee and
                // tips.
                JSONObject mid5 = bundle.optJSONObject("start_city");
                result.tollCount = mid5.optInt("code");
                result.summary = mid5.optString("name");
                JSONObject mid6 = bundle.optJSONObject("end_city");
                result.tollFee = mid6.optInt("code");
                result.tips = mid6.optString("name");
                JSONObject mid7 = bundle.optJSONObject("taxi");
                RouteSummary.TaxiSummary mTaxi = result.new TaxiSummary();
                // The taxi summary takes "distance" into price, "duration" into distance and
                // "remark" into desc. The detail segments store "desc", "start_price", "km_price"
                // and "total_price" in name, uid, type and desc.
                mTaxi.price = mid7.optInt("distance");
                mTaxi.distance = mid7.optInt("duration");
                mTaxi.desc = mid7.optString("remark");
                // Every element of "detail" must be an object, because a null element throws on
                // the next access. The segment list is set only when the array exists.
                JSONArray midarray = mid7.optJSONArray("detail");
                if (midarray != null) {
                    ArrayList<RouteSummary.TaxiSummary.TaxiSegment> details = new ArrayList<>();
                    for (int i = 0; i < midarray.length(); i++) {
                        RouteSummary.TaxiSummary.TaxiSegment mSegment = Objects.requireNonNull(mTaxi).new TaxiSegment();
                        JSONObject mb = midarray.optJSONObject(i);
                        mSegment.name = mb.optString("desc");
                        mSegment.uid = mb.optString("start_price");
                        mSegment.type = mb.optString("km_price");
                        mSegment.desc = mb.optString("total_price");
                        details.add(mSegment);
                    }
                    mTaxi.setDetails(details);
                }
                result.setTaxi(mTaxi);
                // "routes" is read as a single object here, not as an array. Its "legs" object
                // supplies the one leg that is wrapped into the single RouteAlternative below.
                JSONObject mid8 = bundle.optJSONObject("routes");
                JSONObject legObj = mid8.optJSONObject("legs");
                RouteSummary.RouteAlternative mRouteAlter = result.new RouteAlternative();
                RouteSummary.RouteAlternative.RouteLegInfo mLegInfo = Objects.requireNonNull(mRouteAlter).new RouteLegInfo();
                mLegInfo.start = new Point(0, 0);
                out.clear();
                out.putString("strkey", legObj.optString("start_location"));
                JNITools.TransGeoStr2Pt(out);
                mLegInfo.start.set(out.getInt("ptx"), out.getInt("pty"));
                mLegInfo.end = new Point(0, 0);
                out.clear();
                out.putString("strkey", legObj.optString("end_location"));
                JNITools.TransGeoStr2Pt(out);
                mLegInfo.end.set(out.getInt("ptx"), out.getInt("pty"));
                mLegInfo.startName = legObj.optString("start_address");
                mLegInfo.endName = legObj.optString("end_address");
                mLegInfo.distance = legObj.optInt("distance");
                mLegInfo.duration = legObj.optInt("duration");
                // Each step object gets its path from GeoUtils.parsePath on "path". Its start and
                // end points come through the Bundle conversion of "start_loc" and "end_loc".
                JSONArray stepsObj = legObj.optJSONArray("steps");
                if (stepsObj != null) {
                    ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail> steps = new ArrayList<>();
                    for (int i2 = 0; i2 < stepsObj.length(); i2++) {
                        RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail mStepDetail = mLegInfo.new RouteStepDetail();
                        JSONObject stepobj = stepsObj.optJSONObject(i2);
                        mStepDetail.setPath(GeoUtils.parsePath(stepobj.optString("path")));
                        // Step fields are stored as coded: "type" into index, "description" into
                        // name, "start_desc" into instruction, "end_desc" into vehicle,
                        // "direction" into type and "area" into code.
                        mStepDetail.index = stepobj.optInt("type");
                        mStepDetail.name = stepobj.optString("description");
                        mStepDetail.instruction = stepobj.optString("start_desc");
                        mStepDetail.vehicle = stepobj.optString("end_desc");
                        mStepDetail.startPoint = new Point(0, 0);
                        mStepDetail.endPoint = new Point(0, 0);
                        out.clear();
                        out.putString("strkey", stepobj.optString("start_loc"));
                        JNITools.TransGeoStr2Pt(out);
                        mStepDetail.startPoint.set(out.getInt("ptx"), out.getInt("pty"));
                        out.clear();
                        out.putString("strkey", stepobj.optString("end_loc"));
                        JNITools.TransGeoStr2Pt(out);
                        mStepDetail.endPoint.set(out.getInt("ptx"), out.getInt("pty"));
                        mStepDetail.distance = stepobj.optInt("distance");
                        mStepDetail.duration = stepobj.optInt("duration");
                        mStepDetail.type = stepobj.optInt("direction");
                        mStepDetail.code = stepobj.optInt("area");
                        // POIs along a step are optional. Each POI object must contain a "detail"
                        // object, or the read of "instructions" throws and the whole parse returns
                        // false.
                        JSONArray stepPoiobj = stepobj.optJSONArray("pois");
                        if (stepPoiobj != null) {
                            ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail.StepPoiInfo> step_pois = new ArrayList<>();
                            for (int j = 0; j < stepPoiobj.length(); j++) {
                                JSONObject stepPoibObj = stepPoiobj.optJSONObject(j);
                                RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail.StepPoiInfo mPoiinfo = Objects.requireNonNull(mStepDetail).new StepPoiInfo();
                                mPoiinfo.name = stepPoibObj.optString("name");
                                mPoiinfo.point = new Point(0, 0);
                                out.clear();
                                out.putString("strkey", stepPoibObj.optString("location"));
                                JNITools.TransGeoStr2Pt(out);
                                mPoiinfo.point.set(out.getInt("ptx"), out.getInt("pty"));
                                mPoiinfo.type = stepPoibObj.optInt("type");
                                JSONObject test = stepPoibObj.optJSONObject("detail");
                                // From detail, "instructions" goes into uid, "position" into order
                                // and "speed" into distanceToNext.
                                mPoiinfo.uid = test.optString("instructions");
                                mPoiinfo.order = test.optInt("position");
                                mPoiinfo.distanceToNext = test.optInt("speed");
                                step_pois.add(mPoiinfo);
                            }
                            mStepDetail.setPois(step_pois);
                        }
                        steps.add(mStepDetail);
                    }
                    mLegInfo.setSteps(steps);
                }
                // The single leg and the single alternative are each wrapped in a one-element
                // list, because the setters take lists. A response therefore always produces
                // routes of size 1 with legs of size 1.
                ArrayList<RouteSummary.RouteAlternative.RouteLegInfo> legsMid = new ArrayList<>();
                legsMid.add(mLegInfo);
                mRouteAlter.setLegs(legsMid);
                ArrayList<RouteSummary.RouteAlternative> route = new ArrayList<>();
                route.add(mRouteAlter);
                result.setRoutes(route);
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Reads the status, an integer point from "x"/"y", the level, and an optional current_city
     * into a MapLocation. Every exception is swallowed. ret is set only after the last step, so a
     * failure returns false while the earlier setters have already run.
     */
    public static boolean parseLocationResult(String strRst, MapLocation result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject bundle2 = new JSONObject(strRst);
                result.status = bundle2.optInt("result_type");
                result.setPoint(new Point(bundle2.optInt("x"), bundle2.optInt("y")));
                result.setLevel(bundle2.optInt("level"));
                // The CityInfo is created on every call but reaches result only when current_city
                // is present. Otherwise the location's previous city is kept.
                CityInfo pCity = new CityInfo();
                JSONObject mid = bundle2.optJSONObject("current_city");
                if (mid != null) {
                    pCity.type = mid.optInt("type");
                    pCity.cityCode = mid.optInt("code");
                    pCity.cityName = mid.optString("name");
                    pCity.level = mid.optInt("level");
                    pCity.uid = mid.optString("uid");
                    pCity.supportBus = mid.optBoolean("sup_bus");
                    pCity.supportSubway = mid.optBoolean("sup_subway");
                    pCity.supportTraffic = mid.optBoolean("sup_lukuang");
                    String strPt = mid.optString("geo");
                    Bundle out = new Bundle();
                    out.putString("strkey", strPt);
                    // The city center comes from the native conversion of "geo" through the Bundle
                    // keys "strkey", "ptx" and "pty".
                    JNITools.TransGeoStr2Pt(out);
                    pCity.center = new Point(out.getInt("ptx"), out.getInt("pty"));
                    result.setCity(pCity);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Fills a PlaceResult from a POI search response. It reads the counters and strings, then
     * optional spelling correction, suggested queries, place parameters and current city, then an
     * address block gated by a flag, the POI list, the radius and the center points. Any exception
     * returns false and leaves the fields that were already written.
     */
    public static boolean parsePoiSearch(String strRst, PlaceResult result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject midJson = new JSONObject(strRst);
                // Top-level values are stored as coded: "result_type" into pageSize, "loc_attr"
                // into pageIndex, "op_gel" into isSuccess, "op_addr" into isFromCache, "from" into
                // regionName, "qid" into status, "strategy" into language and "rp_strategy" into
                // message. "total" and "count" go through their setters.
                result.pageSize = midJson.optInt("result_type");
                int iTotal = midJson.optInt("total");
                int iCurrNumPois = midJson.optInt("count");
                result.setTotalNum(iTotal);
                result.setCountNum(iCurrNumPois);
                result.pageIndex = midJson.optInt("loc_attr");
                result.isSuccess = midJson.optBoolean("op_gel");
                result.isFromCache = midJson.optBoolean("op_addr");
                result.keyword = midJson.optString("keyword");
                result.regionName = midJson.optString("from");
                result.status = midJson.optString("qid");
                result.language = midJson.optString("strategy");
                result.message = midJson.optString("rp_strategy");
                new JSONObject();
                // py_correct and suggest_query share a shape: a "num" count and a "result" string
                // array. Whichever of them is present must contain "result", or length() on null
                // throws and the parse fails.
                JSONObject pycorrectJson = midJson.optJSONObject("py_correct");
                if (pycorrectJson != null) {
                    PlaceResult.PyCorrection mPycorrect = result.new PyCorrection();
                    mPycorrect.correction = pycorrectJson.optInt("num");
                    JSONArray resArray = pycorrectJson.optJSONArray("result");
                    // words has exactly as many entries as the "result" array, independent of
                    // "num". For example, num 3 with ["a","b"] gives correction 3 and a words
                    // array of length 2.
                    mPycorrect.words = new String[resArray.length()];
                    for (int i = 0; i < resArray.length(); i++) {
                        mPycorrect.words[i] = resArray.optString(i);
                    }
                    result.setPyCorrect(mPycorrect);
                }
                JSONObject suggestJson = midJson.optJSONObject("suggest_query");
                if (suggestJson != null) {
                    PlaceResult.SuggestQuery mSuggest = result.new SuggestQuery();
                    mSuggest.count = suggestJson.optInt("num");
                    JSONArray resArray2 = suggestJson.optJSONArray("result");
                    mSuggest.queries = new String[resArray2.length()];
                    for (int i2 = 0; i2 < resArray2.length(); i2++) {
                        mSuggest.queries[i2] = resArray2.optString(i2);
                    }
                    result.setSuggestQuery(mSuggest);
                }
                // Place parameters are stored as coded: "type" into query, "sortkey" into region,
                // "sortrule" into pageSize and "filtersshowflag" into pageIndex. A RegionRef
                // filter with a link and an image URL is added only when "d_act_card" exists.
                JSONObject placeparam = midJson.optJSONObject("placeparam");
                if (placeparam != null) {
                    PlaceResult.PlaceParam placeParam = result.new PlaceParam();
                    placeParam.query = placeparam.optString("type");
                    placeParam.region = placeparam.optString("sortkey");
                    placeParam.pageSize = placeparam.optInt("sortrule");
                    placeParam.pageIndex = placeparam.optInt("filtersshowflag");
                    JSONObject obj = placeparam.optJSONObject("d_act_card");
                    if (obj != null) {
                        placeParam.filter = result.new RegionRef();
                        placeParam.filter.url = obj.optString("link");
                        placeParam.filter.imageUrl = obj.optString("img_url");
                    }
                    result.setPlaceParam(placeParam);
                }
                // The city center is converted through the Bundle keys "strkey", "ptx" and "pty"
                // into a Point that starts at (0, 0). The result is installed with setCurrentCity
                // only when current_city is present.
                JSONObject city = midJson.optJSONObject("current_city");
                if (city != null) {
                    CityInfo mCityInfo = new CityInfo();
                    mCityInfo.type = city.optInt("type");
                    mCityInfo.cityCode = city.optInt("code");
                    mCityInfo.cityName = city.optString("name");
                    mCityInfo.level = city.optInt("level");
                    mCityInfo.supportBus = city.optBoolean("sup_bus");
                    mCityInfo.supportSubway = city.optBoolean("sup_subway");
                    mCityInfo.supportTraffic = city.optBoolean("sup_lukuang");
                    mCityInfo.center = new Point(0, 0);
                    String strPt = city.optString("geo");
                    Bundle out = new Bundle();
                    out.putString("strkey", strPt);
                    JNITools.TransGeoStr2Pt(out);
                    mCityInfo.center.set(out.getInt("ptx"), out.getInt("pty"));
                    result.setCurrentCity(mCityInfo);
                }
                // The address block is read only when "op_addr" was true. In that case "addrinfo"
                // must exist, or the NullPointerException ends the parse with false. "address"
                // goes into province, "name" into city and "precise" into level.
                if (result.isFromCache) {
                    JSONObject city2 = midJson.optJSONObject("addrinfo");
                    PlaceResult.AddressInfo mAddrInfo = result.new AddressInfo();
                    mAddrInfo.province = city2.optString("address");
                    mAddrInfo.city = city2.optString("name");
                    mAddrInfo.point = new Point(0, 0);
                    String strPt2 = city2.optString("geo");
                    Bundle out2 = new Bundle();
                    out2.putString("strkey", strPt2);
                    JNITools.TransGeoStr2Pt(out2);
                    mAddrInfo.point.set(out2.getInt("ptx"), out2.getInt("pty"));
                    mAddrInfo.level = city2.optInt("precise");
                    result.setAddrInfo(mAddrInfo);
                }
                // setPoiInfo is called whenever "pois" exists, even for an empty array, which
                // replaces any earlier list. Each element must be an object.
                JSONArray pacelitem = midJson.optJSONArray("pois");
                if (pacelitem != null) {
                    ArrayList<PlaceResult.PlaceItem> arrayPoiInfo = new ArrayList<>();
                    for (int i3 = 0; i3 < pacelitem.length(); i3++) {
                        JSONObject test = pacelitem.optJSONObject(i3);
                        PlaceResult.PlaceItem info = result.new PlaceItem();
                        // Each POI gets its point from the native conversion of its own "geo"
                        // string, using a new Bundle per POI. The POI takes "acc_flag" into
                        // distance, "addr" into address and "sep_char" into uid.
                        String strPt3 = test.optString("geo");
                        Bundle out3 = new Bundle();
                        out3.putString("strkey", strPt3);
                        JNITools.TransGeoStr2Pt(out3);
                        info.point = new Point(out3.getInt("ptx"), out3.getInt("pty"));
                        info.distance = test.optInt("acc_flag");
                        info.address = test.optString("addr");
                        info.uid = test.optString("sep_char");
                        // Recommendation reasons are copied in order into tagList, which is
                        // created only for a non-empty array. getString throws a JSONException for
                        // an element it cannot return, and that ends the whole parse with false.
                        JSONArray rec_array = test.optJSONArray("rec_reason");
                        if (rec_array != null && rec_array.length() > 0) {
                            info.tagList = new ArrayList<>();
                            for (int i4 = 0; i4 < rec_array.length(); i4++) {
                                info.tagList.add(rec_array.getString(i4));
                            }
                        }
                        // Each show flag is true only when its key holds the integer 1. A missing
                        // key gives optInt's 0 and so false. For example, {"address":1,"image":0}
                        // sets showAddress to true and leaves showImage and all the others false.
                        JSONObject showTemplet = test.optJSONObject("show");
                        if (showTemplet != null) {
                            info.flags = new PlaceResult.PlaceFlags();
                            info.flags.showAddress = showTemplet.optInt("address") == 1;
                            info.flags.showImage = showTemplet.optInt("image") == 1;
                            info.flags.showName = showTemplet.optInt("name") == 1;
                            info.flags.showIcon = showTemplet.optInt("icon") == 1;
                            info.flags.showDistance = showTemplet.optInt("distance") == 1;
                            info.flags.showOverallRating = showTemplet.optInt("overall_rating") == 1;
                            info.flags.showPrice = showTemplet.optInt("price") == 1;
                            info.flags.showEpChar = showTemplet.optInt("ep_char") == 1;
                            info.flags.showEcReason = showTemplet.optInt("ec_reason") == 1;
                            info.flags.showPhoneButton = showTemplet.optInt("phone_button") == 1;
                            info.flags.showMapButton = showTemplet.optInt("map_button") == 1;
                            info.flags.showBookInfo = showTemplet.optInt("book_info") == 1;
                        }
                        // The remaining POI fields are stored as coded: "tel" into phone, "uid"
                        // into poiId, "distance" into rating, "detail" as a boolean into isOpen,
                        // "rp_des" into summary, "indoor_pano" into desc and "pano" into count.
                        info.name = test.optString("name");
                        info.phone = test.optString("tel");
                        info.poiId = test.optString("uid");
                        info.type = test.optInt("type");
                        info.rating = test.optInt("distance");
                        info.isOpen = test.optBoolean("detail");
                        info.summary = test.optString("rp_des");
                        info.desc = test.optString("indoor_pano");
                        info.count = test.optInt("pano");
                        // Unlike the fixed key lists elsewhere, every key in "place" is copied
                        // into extras. "flag" becomes a list of strings and "oril_detail" becomes
                        // a list of maps. Any other key is stored as its string form.
                        JSONObject placeJson = test.optJSONObject("place");
                        if (placeJson != null) {
                            Iterator<String> sIterator = placeJson.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                // A "flag" key whose value is not an array, or is an empty array,
                                // adds nothing to extras. A non-empty array becomes an ArrayList
                                // of its elements as strings.
                                if (key.equals("flag")) {
                                    JSONArray array = placeJson.optJSONArray("flag");
                                    if (array != null && array.length() > 0) {
                                        ArrayList<String> flags = new ArrayList<>();
                                        for (int j = 0; j < array.length(); j++) {
                                            flags.add(array.getString(j));
                                        }
                                        info.extras.put("flag", flags);
                                    }
                                } else if (key.equals("oril_detail")) {
                                    JSONArray array2 = placeJson.optJSONArray("oril_detail");
                                    if (array2 != null && array2.length() > 0) {
                                        ArrayList<Map<String, String>> rentalList = new ArrayList<>();
                                        for (int j2 = 0; j2 < array2.length(); j2++) {
                                            Map<String, String> rentalMap = new HashMap<>();
                                            JSONObject rentalObj = array2.getJSONObject(j2);
                                            rentalMap.put("oril_price", rentalObj.optString("oril_price"));
                                            rentalMap.put("oril_type", rentalObj.optString("oril_type"));
                                            rentalList.add(rentalMap);
                                        }
                                        info.extras.put("oril_detail", rentalList);
                                    }
                                } else {
                                    info.extras.put(key, placeJson.optString(key));
                                }
                            }
                        }
                        arrayPoiInfo.add(info);
                    }
                    result.setPoiInfo(arrayPoiInfo);
                }
                // radius is read after the POI list, so a failure inside the POI loop leaves the
                // previous radius in place.
                result.radius = midJson.optInt("radius");
                // Center points are parsed as PlaceItems with only a point, "name", "uid" and
                // "distance" as rating. setCenterPoints replaces the list whenever the array
                // exists.
                JSONArray centerpackArry = midJson.optJSONArray("center_points");
                if (centerpackArry != null) {
                    ArrayList<PlaceResult.PlaceItem> centerArrayPoiInfo = new ArrayList<>();
                    for (int i5 = 0; i5 < centerpackArry.length(); i5++) {
                        JSONObject test2 = centerpackArry.optJSONObject(i5);
                        PlaceResult.PlaceItem info2 = result.new PlaceItem();
                        String strPt4 = test2.optString("geo");
                        Bundle out4 = new Bundle();
                        out4.putString("strkey", strPt4);
                        JNITools.TransGeoStr2Pt(out4);
                        info2.point = new Point(out4.getInt("ptx"), out4.getInt("pty"));
                        info2.name = test2.optString("name");
                        info2.poiId = test2.optString("uid");
                        info2.rating = test2.optInt("distance");
                        // Center point extras copy seven fixed keys as strings, and missing keys
                        // are stored as "". The key set differs from the one used for POIs: it
                        // includes "overall" and "premium".
                        JSONObject placeJoson = test2.optJSONObject("place");
                        if (placeJoson != null) {
                            info2.extras.put("src_name", placeJoson.optString("src_name"));
                            info2.extras.put("overall", placeJoson.optString("overall"));
                            info2.extras.put("image", placeJoson.optString("image"));
                            info2.extras.put("price", placeJoson.optString("price"));
                            info2.extras.put("tag", placeJoson.optString("tag"));
                            info2.extras.put("premium", placeJoson.optString("premium"));
                            info2.extras.put("comment_num", placeJoson.optString("comment_num"));
                        }
                        centerArrayPoiInfo.add(info2);
                    }
                    result.setCenterPoints(centerArrayPoiInfo);
                }
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Fills a CityResult with the current city and an optional list of cities. "current_city" is
     * required. Without it the NullPointerException is caught and the method returns false, after
     * total, the city count and hasMore are already set.
     */
    public static boolean parseCityList(String strRst, CityResult result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject citylist = new JSONObject(strRst);
                result.total = citylist.optInt("result_type");
                result.setCityCount(citylist.optInt("count"));
                // hasMore takes the boolean "current_null" and is false when the key is absent.
                // "result_type" goes into total.
                result.hasMore = citylist.optBoolean("current_null");
                JSONObject censor = citylist.optJSONObject("current_city");
                CityInfo citymode = new CityInfo();
                citymode.type = censor.optInt("type");
                citymode.cityCode = censor.optInt("code");
                citymode.cityName = censor.optString("name");
                citymode.level = censor.optInt("level");
                citymode.uid = censor.optString("uid");
                citymode.supportBus = censor.optBoolean("sup_bus");
                citymode.supportTraffic = censor.optBoolean("sup_lukuang");
                citymode.supportSubway = censor.optBoolean("sup_subway");
                String citygeo = censor.optString("geo");
                Bundle out = new Bundle();
                out.putString("strkey", citygeo);
                // The city center is converted through the Bundle keys "strkey", "ptx" and "pty";
                // a missing "geo" just passes "" to the conversion.
                JNITools.TransGeoStr2Pt(out);
                citymode.center = new Point(out.getInt("ptx"), out.getInt("pty"));
                result.setCity(citymode);
                // Each city object contributes "code" as cityId, "num" as count and "name". Every
                // element must be an object, and the list is replaced whenever "citys" exists.
                JSONArray midCity = citylist.optJSONArray("citys");
                if (midCity != null) {
                    ArrayList<CityResult.CityItem> arrayCitys = new ArrayList<>();
                    for (int i = 0; i < midCity.length(); i++) {
                        JSONObject test = midCity.optJSONObject(i);
                        CityResult.CityItem info = result.new CityItem();
                        info.cityId = test.optInt("code");
                        info.count = test.optInt("num");
                        info.cityName = test.optString("name");
                        arrayCitys.add(info);
                    }
                    result.setCitys(arrayCitys);
                }
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Fills a BusRouteInfo with address flags and with the candidate cities and candidate points
     * for the start and the end. Every section is optional, and an absent one leaves its field
     * unchanged. A non-object element inside a present array causes a NullPointerException that
     * the catch turns into false.
     */
    public static boolean parseRouteSuggest(String strRst, BusRouteInfo result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject bundle = new JSONObject(strRst);
                result.resultType = bundle.optInt("result_type");
                // address_info supplies the keywords, city names and codes, candidate counts and
                // the four "have_*" flags, which default to false. Note that "have_enprio" sets
                // hasEndPlace and "have_stprio" sets hasStartPlace.
                JSONObject address_info = bundle.optJSONObject("address_info");
                if (address_info != null) {
                    result.hasStartCityList = address_info.optBoolean("have_stcitylist");
                    result.hasEndCityList = address_info.optBoolean("have_encitylist");
                    result.hasEndPlace = address_info.optBoolean("have_enprio");
                    result.hasStartPlace = address_info.optBoolean("have_stprio");
                    result.startName = address_info.optString("st_keyword");
                    result.endName = address_info.optString("en_keyword");
                    // The readers take this flag as "start and end lie in different cities".
                    result.crossCity = !address_info.optBoolean("is_incity", true);
                    result.startCityName = address_info.optString("st_cityname");
                    result.startCityCode = address_info.optInt("st_citycode");
                    result.endCityName = address_info.optString("en_cityname");
                    result.endCityCode = address_info.optInt("en_citycode");
                    result.startPointCount = address_info.optInt("st_count");
                    result.endPointCount = address_info.optInt("en_count");
                }
                // startcitys and endcitys share one shape: "code", "num" and "name" go into
                // cityCode, count and cityName of a LineSegment. The lists are assigned directly
                // to startCities and endCities.
                JSONArray startcity = bundle.optJSONArray("startcitys");
                if (startcity != null) {
                    ArrayList<BusRouteInfo.LineSegment> arrayStartCitys = new ArrayList<>();
                    for (int i = 0; i < startcity.length(); i++) {
                        JSONObject test = startcity.optJSONObject(i);
                        BusRouteInfo.LineSegment info = result.new LineSegment();
                        info.cityCode = test.optInt("code");
                        info.count = test.optInt("num");
                        info.cityName = test.optString("name");
                        arrayStartCitys.add(info);
                    }
                    result.startCities = arrayStartCitys;
                }
                JSONArray endcity = bundle.optJSONArray("endcitys");
                if (endcity != null) {
                    ArrayList<BusRouteInfo.LineSegment> arrayEndCitys = new ArrayList<>();
                    for (int i2 = 0; i2 < endcity.length(); i2++) {
                        JSONObject test2 = endcity.optJSONObject(i2);
                        BusRouteInfo.LineSegment info2 = result.new LineSegment();
                        info2.cityCode = test2.optInt("code");
                        info2.count = test2.optInt("num");
                        info2.cityName = test2.optString("name");
                        arrayEndCitys.add(info2);
                    }
                    result.endCities = arrayEndCitys;
                }
                // Start and end candidate points are StationInfo objects with uid, name, "addr" as
                // address and a point from the native "geo" conversion. Each element uses its own
                // new Bundle.
                JSONArray startpoints = bundle.optJSONArray("startpoints");
                if (startpoints != null) {
                    ArrayList<BusRouteInfo.StationInfo> arrayStartPoints = new ArrayList<>();
                    for (int i3 = 0; i3 < startpoints.length(); i3++) {
                        JSONObject test3 = startpoints.optJSONObject(i3);
                        BusRouteInfo.StationInfo info3 = result.new StationInfo();
                        info3.uid = test3.optString("uid");
                        info3.name = test3.optString("name");
                        info3.address = test3.optString("addr");
                        String stringat = test3.optString("geo");
                        Bundle out = new Bundle();
                        out.putString("strkey", stringat);
                        JNITools.TransGeoStr2Pt(out);
                        info3.point = new Point(out.getInt("ptx"), out.getInt("pty"));
                        arrayStartPoints.add(info3);
                    }
                    result.startPoints = arrayStartPoints;
                }
                JSONArray endpoints = bundle.optJSONArray("endpoints");
                if (endpoints != null) {
                    ArrayList<BusRouteInfo.StationInfo> arrayEndPoints = new ArrayList<>();
                    for (int i4 = 0; i4 < endpoints.length(); i4++) {
                        JSONObject test4 = endpoints.optJSONObject(i4);
                        BusRouteInfo.StationInfo info4 = result.new StationInfo();
                        info4.uid = test4.optString("uid");
                        info4.name = test4.optString("name");
                        info4.address = test4.optString("addr");
                        String stringend = test4.optString("geo");
                        Bundle out2 = new Bundle();
                        out2.putString("strkey", stringend);
                        JNITools.TransGeoStr2Pt(out2);
                        info4.point = new Point(out2.getInt("ptx"), out2.getInt("pty"));
                        arrayEndPoints.add(info4);
                    }
                    result.endPoints = arrayEndPoints;
                }
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Fills a CityInfo directly. The result_type decides where the code and name come from, and
     * the other city fields are always read from the top level. Any exception returns false.
     */
    public static boolean parseCityResult(String strRst, CityInfo result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject json = new JSONObject(strRst);
                result.resultType = json.optInt("result_type");
                result.type = json.optInt("type");
                // With result_type 4, "code" and "name" are read from the top level. For example,
                // {"result_type":4,"code":131} sets cityCode to 131.
                if (result.resultType == 4) {
                    result.cityCode = json.optInt("code");
                    result.cityName = json.optString("name");
                }
                // With result_type 2, the code and name come from the nested current_city, if it
                // exists. For any other result_type, cityCode and cityName keep their earlier
                // values.
                if (result.resultType == 2) {
                    JSONObject mid = json.optJSONObject("current_city");
                    if (mid != null) {
                        result.cityCode = mid.optInt("code");
                        result.cityName = mid.optString("name");
                    }
                }
                // The top-level "name" always goes into name, whatever the result_type. The fields
                // from here on are set on every successful call.
                result.name = json.optString("name");
                result.level = json.optInt("level");
                result.uid = json.optString("uid");
                result.supportBus = json.optBoolean("sup_bus");
                result.supportSubway = json.optBoolean("sup_subway");
                result.supportTraffic = json.optBoolean("sup_lukuang");
                String cityPt = json.optString("geo");
                Bundle b = new Bundle();
                b.putString("strkey", cityPt);
                JNITools.TransGeoStr2Pt(b);
                result.center = new Point(b.getInt("ptx"), b.getInt("pty"));
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Fills a RouteResult from a driving response. Its structure matches parseDrivingRoute, with
     * two differences: the taxi and route sections are read only when "routes" exists, and an
     * optional "traffic" object is added. current_city, start_point, end_point, start_city and
     * end_city must exist, or the parse returns false.
     */
    public static boolean parseDrivingRouteResult(String strRst, RouteResult result) {
        boolean ret = false;
        try {
            if (strRst != null && !strRst.equals("") && result != null) {
                JSONObject bundle = new JSONObject(strRst);
                result.totalDistance = bundle.optInt("result_type");
                result.totalDuration = bundle.optInt("total");
                result.trafficLights = bundle.optInt("strategy");
                // "avoid_jam" is stored in transferCount as coded. The other counters follow the
                // same mapping as parseDrivingRoute.
                result.transferCount = bundle.optInt("avoid_jam");
                CityInfo mCity = new CityInfo();
                JSONObject mid2 = bundle.optJSONObject("current_city");
                mCity.type = mid2.optInt("type");
                mCity.cityCode = mid2.optInt("code");
                mCity.cityName = mid2.optString("name");
                mCity.level = mid2.optInt("level");
                mCity.uid = mid2.optString("uid");
                mCity.supportBus = mid2.optBoolean("sup_bus");
                mCity.supportSubway = mid2.optBoolean("sup_subway");
                mCity.supportTraffic = mid2.optBoolean("sup_lukuang");
                String strPt = mid2.optString("geo");
                Bundle out = new Bundle();
                out.putString("strkey", strPt);
                JNITools.TransGeoStr2Pt(out);
                mCity.center = new Point(out.getInt("ptx"), out.getInt("pty"));
                result.setCurrentCity(mCity);
                JSONObject mid3 = bundle.optJSONObject("start_point");
                RouteResult.RouteEndpoint mStartNode = result.new RouteEndpoint();
                mStartNode.isValid = mid3.optBoolean("bus_stop");
                mStartNode.point = new Point(0, 0);
                String strPt2 = mid3.optString("geo");
                out.clear();
                out.putString("strkey", strPt2);
                JNITools.TransGeoStr2Pt(out);
                mStartNode.point.set(out.getInt("ptx"), out.getInt("pty"));
                mStartNode.name = mid3.optString("uid");
                mStartNode.uid = mid3.optString("name");
                result.setStartNode(mStartNode);
                JSONObject mid4 = bundle.optJSONObject("end_point");
                RouteResult.RouteEndpoint mEndNode = result.new RouteEndpoint();
                mEndNode.isValid = mid4.optBoolean("bus_stop");
                mEndNode.point = new Point(0, 0);
                String strPt3 = mid4.optString("geo");
                out.clear();
                out.putString("strkey", strPt3);
                JNITools.TransGeoStr2Pt(out);
                mEndNode.point.set(out.getInt("ptx"), out.getInt("pty"));
                mEndNode.name = mid4.optString("uid");
                mEndNode.uid = mid4.optString("name");
                result.setEndNode(mEndNode);
                JSONObject mid5 = bundle.optJSONObject("start_city");
                result.tollCount = mid5.optInt("code");
                result.summary = mid5.optString("name");
                JSONObject mid6 = bundle.optJSONObject("end_city");
                result.tollFee = mid6.optInt("code");
                result.tips = mid6.optString("name");
                JSONObject mid7 = bundle.optJSONObject("routes");
                if (mid7 != null) {
                    // Taxi data is taken only when "routes" exists, "taxi" exists and its "remark"
                    // is non-empty. An empty remark skips the taxi entirely, so setTaxi is not
                    // called.
                    JSONObject mid8 = bundle.optJSONObject("taxi");
                    RouteResult.TaxiInfo mTaxi = result.new TaxiInfo();
                    if (mid8 != null && !mid8.optString("remark").equalsIgnoreCase("")) {
                        mTaxi.price = mid8.optInt("distance");
                        mTaxi.distance = mid8.optInt("duration");
                        mTaxi.desc = mid8.optString("remark");
                        JSONArray midarray = mid8.optJSONArray("detail");
                        if (midarray != null) {
                            ArrayList<RouteResult.TaxiInfo.TaxiDetail> details = new ArrayList<>();
                            for (int i = 0; i < midarray.length(); i++) {
                                RouteResult.TaxiInfo.TaxiDetail mSegment = Objects.requireNonNull(mTaxi).new TaxiDetail();
                                JSONObject mb = midarray.optJSONObject(i);
                                mSegment.name = mb.optString("desc");
                                mSegment.uid = mb.optString("start_price");
                                mSegment.type = mb.optString("km_price");
                                mSegment.desc = mb.optString("total_price");
                                details.add(mSegment);
                            }
                            mTaxi.setDetails(details);
                        }
                        if (mTaxi != null) {
                            result.setTaxi(mTaxi);
                        }
                    }
                    // routes.legs must exist once "routes" does. Its data is converted point by
                    // point through the shared Bundle, which is cleared before each conversion so
                    // that stale "ptx"/"pty" values are not read.
                    JSONObject legObj = mid7.optJSONObject("legs");
                    RouteResult.RouteItem mRouteItem = result.new RouteItem();
                    RouteResult.RouteItem.RouteLeg mLegInfo = Objects.requireNonNull(mRouteItem).new RouteLeg();
                    mLegInfo.start = new Point(0, 0);
                    out.clear();
                    out.putString("strkey", legObj.optString("start_location"));
                    JNITools.TransGeoStr2Pt(out);
                    mLegInfo.start.set(out.getInt("ptx"), out.getInt("pty"));
                    mLegInfo.end = new Point(0, 0);
                    out.clear();
                    out.putString("strkey", legObj.optString("end_location"));
                    JNITools.TransGeoStr2Pt(out);
                    mLegInfo.end.set(out.getInt("ptx"), out.getInt("pty"));
                    mLegInfo.startName = legObj.optString("start_address");
                    mLegInfo.endName = legObj.optString("end_address");
                    mLegInfo.distance = legObj.optInt("distance");
                    mLegInfo.duration = legObj.optInt("duration");
                    JSONArray stepsObj = legObj.optJSONArray("steps");
                    if (stepsObj != null) {
                        ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo> steps = new ArrayList<>();
                        for (int i2 = 0; i2 < stepsObj.length(); i2++) {
                            RouteResult.RouteItem.RouteLeg.RouteStepInfo mStepDetail = mLegInfo.new RouteStepInfo();
                            JSONObject stepobj = stepsObj.optJSONObject(i2);
                            mStepDetail.setPath(GeoUtils.parsePath(stepobj.optString("path")));
                            mStepDetail.index = stepobj.optInt("type");
                            mStepDetail.name = stepobj.optString("description");
                            mStepDetail.instruction = stepobj.optString("start_desc");
                            mStepDetail.vehicle = stepobj.optString("end_desc");
                            mStepDetail.startPoint = new Point(0, 0);
                            mStepDetail.endPoint = new Point(0, 0);
                            out.clear();
                            out.putString("strkey", stepobj.optString("start_loc"));
                            JNITools.TransGeoStr2Pt(out);
                            mStepDetail.startPoint.set(out.getInt("ptx"), out.getInt("pty"));
                            out.clear();
                            out.putString("strkey", stepobj.optString("end_loc"));
                            JNITools.TransGeoStr2Pt(out);
                            mStepDetail.endPoint.set(out.getInt("ptx"), out.getInt("pty"));
                            mStepDetail.distance = stepobj.optInt("distance");
                            mStepDetail.duration = stepobj.optInt("duration");
                            mStepDetail.type = stepobj.optInt("direction");
                            mStepDetail.code = stepobj.optInt("area");
                            // This is the one step field that parseDrivingRoute does not read:
                            // "turn" is stored in turn.
                            mStepDetail.turn = stepobj.optInt("turn");
                            JSONArray stepPoiobj = stepobj.optJSONArray("pois");
                            if (stepPoiobj != null) {
                                ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo.StepPoi> step_pois = new ArrayList<>();
                                for (int j = 0; j < stepPoiobj.length(); j++) {
                                    JSONObject stepPoibObj = stepPoiobj.optJSONObject(j);
                                    RouteResult.RouteItem.RouteLeg.RouteStepInfo.StepPoi mPoiinfo = Objects.requireNonNull(mStepDetail).new StepPoi();
                                    mPoiinfo.name = stepPoibObj.optString("name");
                                    mPoiinfo.point = new Point(0, 0);
                                    out.clear();
                                    out.putString("strkey", stepPoibObj.optString("location"));
                                    JNITools.TransGeoStr2Pt(out);
                                    mPoiinfo.point.set(out.getInt("ptx"), out.getInt("pty"));
                                    mPoiinfo.type = stepPoibObj.optInt("type");
                                    JSONObject test = stepPoibObj.optJSONObject("detail");
                                    mPoiinfo.uid = test.optString("instructions");
                                    mPoiinfo.order = test.optInt("position");
                                    mPoiinfo.distanceToNext = test.optInt("speed");
                                    step_pois.add(mPoiinfo);
                                }
                                mStepDetail.setPois(step_pois);
                            }
                            steps.add(mStepDetail);
                        }
                        mLegInfo.setSteps(steps);
                    }
                    ArrayList<RouteResult.RouteItem.RouteLeg> legsMid = new ArrayList<>();
                    legsMid.add(mLegInfo);
                    mRouteItem.setLegs(legsMid);
                    ArrayList<RouteResult.RouteItem> router = new ArrayList<>();
                    router.add(mRouteItem);
                    result.setRoutes(router);
                }
                // The traffic object is optional and independent of "routes". Its "digest" goes
                // into description and "haveits" into hasTraffic.
                JSONObject pacelitemTraffic = bundle.optJSONObject("traffic");
                if (pacelitemTraffic != null) {
                    TrafficInfo onetraffic = new TrafficInfo();
                    onetraffic.description = pacelitemTraffic.optString("digest");
                    onetraffic.hasTraffic = pacelitemTraffic.optBoolean("haveits");
                    JSONObject trafficleg = pacelitemTraffic.optJSONObject("legs");
                    if (trafficleg != null) {
                        JSONArray trafficsteps = trafficleg.optJSONArray("steps");
                        // segments gets a list whenever "legs" exists, and that list is empty when
                        // there are no steps. When "legs" is absent, segments is left as the new
                        // TrafficInfo created it.
                        ArrayList<TrafficInfo.TrafficSegment> allstap = new ArrayList<>();
                        if (trafficsteps != null && trafficsteps.length() > 0) {
                            for (int j2 = 0; j2 < trafficsteps.length(); j2++) {
                                TrafficInfo.TrafficSegment oneitsstep = onetraffic.new TrafficSegment();
                                JSONObject onetrafficstep = trafficsteps.optJSONObject(j2);
                                // The "status" and "end" arrays fill xCoords and yCoords
                                // independently, each with its own length. For example, status
                                // [1,2,3] and end [4,9] give xCoords {1,2,3} and yCoords {4,9}. A
                                // missing or empty array leaves that field as the new
                                // TrafficSegment created it.
                                JSONArray status = onetrafficstep.optJSONArray("status");
                                JSONArray ends = onetrafficstep.optJSONArray("end");
                                if (status != null && status.length() > 0) {
                                    oneitsstep.xCoords = new int[status.length()];
                                    for (int index = 0; index < status.length(); index++) {
                                        oneitsstep.xCoords[index] = status.optInt(index);
                                    }
                                }
                                if (ends != null && ends.length() > 0) {
                                    oneitsstep.yCoords = new int[ends.length()];
                                    for (int index2 = 0; index2 < ends.length(); index2++) {
                                        oneitsstep.yCoords[index2] = ends.optInt(index2);
                                    }
                                }
                                allstap.add(oneitsstep);
                            }
                        }
                        onetraffic.segments = allstap;
                    }
                    result.setTraffic(onetraffic);
                }
                // true means that every section present was read without an exception.
                ret = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            return ret;
        }
    }
}

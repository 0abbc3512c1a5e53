/*
 * Turns a page-arguments Bundle into a PoiDetailInfo holder, reads and updates that holder for
 * favourites, sharing and route or nearby searches, and writes parts of it back into new Bundles.
 * readArguments runs first: it copies keys into fields, then fills busLineResult or location from
 * the SearchResultFacade cache, from JSON in the arguments, or from plain keys, and the other
 * methods read those two fields. Favourite handling shares the holder's geoPoint, openTime and
 * commentCount: buildFavInfo must fill geoPoint before FavPoiManager is asked for a matching key,
 * and add, remove and lookup keep commentCount and openTime in step. Current-location values come
 * from LocationManager2 and are truncated to int wherever they are used.
 */
package com.baidu.baidumaps.poi.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.event.CityEvent;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.common.util.UrlOpener;
import com.baidu.baidumaps.poi.page.PoiScenesPage;
import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.ShareLocationTask;
import com.baidu.mapframework.query.UidTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.JsonResultParser;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.parser.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Holds no state of its own: apart from four int constants every member is a static method, so all
 * state lives in the PoiDetailInfo, Bundles and singletons handed to or reached from each call.
 */
public class PoiStateUtils {
    /**
     * classifyPoi returns one of these four values, but it writes the literals 1 to 4 rather than
     * the constants, so a change here has to be mirrored there.
     */
    public static final int TYPE_BUS = 3;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_PLACE = 2;
    public static final int TYPE_SUBWAY = 4;

    // The node type decides first, then the poi type; a poi with a uid falls back to normal.
    public static int classifyPoi(BusResult result, int detail) {
        // Each stage writes its own variable and uses -1 to hand the choice on to the next stage.
        int type;
        int type2;
        int type3;
        // The detail value maps 9 and 10 to 3, 11 and 12 to 4, and 13, 14, 15 and 101 to 2; any
        // other value is marked -1 and left to the next stage.
        switch (detail) {
            case 9:
            case 10:
                type = 3;
                break;
            case 11:
            case 12:
                type = 4;
                break;
            case 13:
            case 14:
            case 15:
            case 101:
                type = 2;
                break;
            default:
                type = -1;
                break;
        }
        // result is read only when the detail value matched nothing, so with a matching detail a
        // null result is never dereferenced. Here total 1 or 3 gives 3, 2 or 4 gives 4, and 5, 9
        // or 10 gives 2.
        if (type == -1) {
            switch (result.total) {
                case 1:
                case 3:
                    type2 = 3;
                    break;
                case 2:
                case 4:
                    type2 = 4;
                    break;
                case 5:
                case 9:
                case 10:
                    type2 = 2;
                    break;
                default:
                    type2 = -1;
                    break;
            }
        } else {
            type2 = type;
        }
        // Worked cases: detail 0, total 7 and uid "" give 2; the same with a non-empty uid give 1;
        // detail 12 gives 4 whatever result holds.
        if (type2 == -1) {
            if (result.uid == null || result.uid.length() <= 0) {
                type3 = 2;
            } else {
                type3 = 1;
            }
        } else {
            type3 = type2;
        }
        return type3;
    }

    /**
     * Fills the holder in four steps: copy plain keys, clear five derived fields, fill
     * busLineResult and/or location from one of four sources, then run a common tail. The source
     * is chosen in order: the SearchResultFacade cache when hasDetail is true and isVerified
     * false; favourite data when maxPrice is 1; JSON in subCategories when isOpen is true;
     * otherwise plain bundle keys. Every early return inside a source skips the whole tail, so
     * AccFlag, the name and desc defaults, updateFavoriteState and the six Back keys are then left
     * unapplied.
     */
    public static void readArguments(Bundle bundle, PoiDetailInfo mStateHolder) {
        // Each field takes whatever its key holds, whatever the field name suggests: hasDetail
        // reads "fromsearch", isVerified "FromGeo", maxPrice "fromfav", isOpen "fromjson", and
        // startHour reads "SearchType", which picks the case in each switch below. Missing keys
        // give false, 0 or null from the Bundle getters.
        mStateHolder.hasDetail = bundle.getBoolean("fromsearch");
        mStateHolder.isSelected = bundle.getBoolean("fromtravel");
        mStateHolder.favorite = bundle.getBoolean("FromMap");
        mStateHolder.isVerified = bundle.getBoolean("FromGeo");
        mStateHolder.isLoading = bundle.getBoolean("is_from_listRecommendDetails");
        mStateHolder.isSelectedOnMap = bundle.getBoolean("ispoilist");
        mStateHolder.isChain = bundle.getBoolean("IsAddr");
        mStateHolder.hasError = bundle.getBoolean("isNearbySearch");
        mStateHolder.isOpen = bundle.getBoolean("fromjson");
        mStateHolder.startHour = bundle.getInt("SearchType");
        mStateHolder.totalCount = bundle.getInt("LocX");
        mStateHolder.viewCount = bundle.getInt("LocY");
        mStateHolder.pageNum = bundle.getInt("MapLevel");
        mStateHolder.price = bundle.getString("SearchKey");
        mStateHolder.maxPrice = bundle.getInt("fromfav");
        mStateHolder.openTime = bundle.getString("FavKey");
        mStateHolder.placeType = bundle.getString("PlaceType");
        mStateHolder.brand = bundle.getString("SearchFrom");
        mStateHolder.source = bundle.getString("poi_name");
        mStateHolder.rank = bundle.getInt("nodeType");
        mStateHolder.resultCount = bundle.getInt("pano");
        mStateHolder.keyword = bundle.getString("indoor_pano");
        mStateHolder.subCategories = bundle.getString("JsonData");
        mStateHolder.address = bundle.getString("placename");
        mStateHolder.imageUrl = bundle.getString("placerate");
        mStateHolder.zipCode = bundle.getString("price");
        mStateHolder.shortName = bundle.getString("strategy");
        mStateHolder.email = bundle.getString("qid");
        mStateHolder.minPrice = bundle.getInt("mark_back");
        mStateHolder.commentCount = bundle.getInt("havafav");
        mStateHolder.width = bundle.getInt("poiindex");
        mStateHolder.height = bundle.getInt("PageIndex");
        mStateHolder.endHour = bundle.getInt("arMode");
        mStateHolder.zoomLevel = bundle.getInt("CenterPtX");
        mStateHolder.iconType = bundle.getInt("CenterPtY");
        mStateHolder.uid = bundle.getString("subway");
        // Cleared because the sources below set them only on some paths, e.g. location only for
        // search type 44 and photos only through collectPoiTags. Other derived fields such as
        // busLineResult, extras, score, sourceUrl and isNearby are not cleared and keep earlier
        // values when no path writes them.
        mStateHolder.photos = null;
        mStateHolder.location = null;
        mStateHolder.description = null;
        mStateHolder.category = null;
        mStateHolder.website = null;
        // Source 1, the search-result cache. For type 6 the first getResult call gives a String
        // kept in website and the second gives the BusResult itself. Search types other than 6,
        // 11, 21, 44 and 510 match no case, leaving busLineResult as it was before the call.
        if (mStateHolder.hasDetail && !mStateHolder.isVerified) {
            switch (mStateHolder.startHour) {
                case 6:
                    String reverseResult = (String) SearchResultFacade.getInstance().getResult(6, 0);
                    Object requestResult = SearchResultFacade.getInstance().getResult(6, 1);
                    // With nothing cached, busLineResult is cleared and the method returns before
                    // the tail.
                    if (requestResult == null) {
                        mStateHolder.busLineResult = null;
                        return;
                    }
                    mStateHolder.busLineResult = (BusResult) requestResult;
                    // These replace the "pano" and "indoor_pano" values read above with the
                    // BusResult's level and url.
                    mStateHolder.resultCount = mStateHolder.busLineResult.level;
                    mStateHolder.keyword = mStateHolder.busLineResult.url;
                    mStateHolder.website = reverseResult;
                    // When there is no detail or it has no extras, extras is cleared rather than
                    // left from an earlier read.
                    BusResult.BusDetail detail = mStateHolder.busLineResult.getDetail();
                    if (detail == null || detail.extras == null) {
                        mStateHolder.extras = null;
                    } else {
                        mStateHolder.extras = detail.extras;
                        // comment_num becomes score: "12" gives 12, "12a" gives 0 through the
                        // NumberFormatException, and null or "" leaves score unchanged. The outer
                        // catch also swallows any other exception from the read, such as a
                        // ClassCastException when the value is not a String, again leaving score
                        // as it was.
                        try {
                            String commentNum = (String) detail.extras.get("comment_num");
                            if (!TextUtils.isEmpty(commentNum)) {
                                try {
                                    mStateHolder.score = Integer.valueOf(commentNum);
                                } catch (NumberFormatException e) {
                                    mStateHolder.score = 0;
                                }
                            }
                        } catch (Exception e2) {
                        }
                        // image and src_name are defaulted to "" so sourceUrl and address end
                        // non-null on this path.
                        mStateHolder.sourceUrl = (String) detail.extras.get("image");
                        if (mStateHolder.sourceUrl == null) {
                            mStateHolder.sourceUrl = "";
                        }
                        mStateHolder.address = (String) detail.extras.get("src_name");
                        if (mStateHolder.address == null) {
                            mStateHolder.address = "";
                        }
                    }
                    break;
                case 11:
                case 21:
                    // Types 11 and 21 both read the cache with a first argument of 1, not their
                    // own type number.
                    PlaceResult placeResult = (PlaceResult) SearchResultFacade.getInstance().getResult(1, 1);
                    // A result with isFromCache set yields only a point built from its address
                    // info, with total 5, which classifyPoi maps to 2 when the detail value
                    // matches nothing; with no address info the method returns early and skips the
                    // tail.
                    if (placeResult != null && placeResult.isFromCache) {
                        mStateHolder.isSelectedOnMap = false;
                        PlaceResult.AddressInfo addrInfo = placeResult.getAddrInfo();
                        if (addrInfo != null) {
                            mStateHolder.busLineResult = new BusResult();
                            mStateHolder.busLineResult.name = addrInfo.city;
                            mStateHolder.busLineResult.desc = addrInfo.province;
                            mStateHolder.busLineResult.total = 5;
                            mStateHolder.busLineResult.point = addrInfo.point;
                            break;
                        } else {
                            return;
                        }
                    } else if (mStateHolder.width >= 0) {
                        // isNearby is true only for a one-entry list: 1 entry gives true, while 0
                        // or 3 entries or a null result give false.
                        if (placeResult != null && placeResult.getPoiInfo() != null && placeResult.getPoiInfo().size() == 1) {
                            mStateHolder.isNearby = true;
                        } else {
                            mStateHolder.isNearby = false;
                        }
                        // The size check bounds width: with 3 entries, widths 0 to 2 build a
                        // BusResult, while width 3 sets nothing further.
                        if (placeResult != null && placeResult.getPoiInfo() != null && placeResult.getPoiInfo().size() > mStateHolder.width) {
                            PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) placeResult.getPoiInfo().get(mStateHolder.width);
                            mStateHolder.busLineResult = new BusResult();
                            mStateHolder.busLineResult.uid = poi.uid;
                            mStateHolder.busLineResult.name = poi.name;
                            mStateHolder.busLineResult.desc = poi.address;
                            mStateHolder.busLineResult.total = poi.type;
                            mStateHolder.busLineResult.address = poi.phone;
                            mStateHolder.busLineResult.count = placeResult.getCurrentCity().cityCode;
                            // A new Point is built from the coordinates instead of storing
                            // poi.point itself.
                            mStateHolder.busLineResult.point = new Point(poi.point.x, poi.point.y);
                            mStateHolder.extras = poi.extras;
                            if (poi.extras != null) {
                                mStateHolder.sourceUrl = (String) poi.extras.get("image");
                                mStateHolder.imageUrl = (String) poi.extras.get("overall_rating");
                                mStateHolder.description = (String) poi.extras.get("price_text");
                                mStateHolder.zipCode = (String) poi.extras.get("price");
                                String commentNum2 = (String) poi.extras.get("comment_num");
                                if (!TextUtils.isEmpty(commentNum2)) {
                                    try {
                                        mStateHolder.score = Integer.valueOf(commentNum2);
                                    } catch (NumberFormatException e3) {
                                        mStateHolder.score = 0;
                                    }
                                }
                                // address is defaulted to "" before collectPoiTags, which calls
                                // equals on it.
                                mStateHolder.address = (String) poi.extras.get("src_name");
                                if (mStateHolder.address == null) {
                                    mStateHolder.address = "";
                                }
                                collectPoiTags(mStateHolder, poi);
                            }
                            // hasNext taken from the result can still be replaced by the AccFlag
                            // key in the tail.
                            mStateHolder.hasNext = placeResult.hasNext;
                            mStateHolder.keyword = poi.desc;
                            mStateHolder.resultCount = poi.count;
                            // placeType, first read from "PlaceType", is replaced by the query of
                            // the result's PlaceParam, or by null when it has none.
                            PlaceResult.PlaceParam param = placeResult.getPlaceParam();
                            if (param != null) {
                                mStateHolder.placeType = param.query;
                            } else {
                                mStateHolder.placeType = null;
                            }
                        }
                    }
                    break;
                case 44:
                    // Type 44 reads the cache with first argument 11; slot 1 is a RouteSegment
                    // kept in location, and slot 0 a String kept in website.
                    String reverseResult2 = (String) SearchResultFacade.getInstance().getResult(11, 0);
                    Object requestResult2 = SearchResultFacade.getInstance().getResult(11, 1);
                    if (requestResult2 == null) {
                        mStateHolder.location = null;
                        return;
                    }
                    mStateHolder.location = (RouteSegment) requestResult2;
                    // busLineResult is rebuilt from the RouteSegment: its name, total 5 and a
                    // copied point.
                    mStateHolder.busLineResult = new BusResult();
                    mStateHolder.busLineResult.name = mStateHolder.location.name;
                    mStateHolder.busLineResult.total = 5;
                    mStateHolder.busLineResult.point = new Point(mStateHolder.location.getPoint().x, mStateHolder.location.getPoint().y);
                    // Without routeInfo, count stays 0 from the new BusResult.
                    if (mStateHolder.location.routeInfo != null) {
                        mStateHolder.busLineResult.count = mStateHolder.location.routeInfo.cityCode;
                    }
                    mStateHolder.resultCount = mStateHolder.location.duration;
                    mStateHolder.keyword = mStateHolder.location.instruction;
                    mStateHolder.cityName = mStateHolder.location.direction;
                    mStateHolder.website = reverseResult2;
                    // Same lookup as updateFavoriteState, run here before the tail calls it; once
                    // commentCount is set to 1 that later call does nothing.
                    if (mStateHolder.commentCount == 0) {
                        FavPoiManager favMgr = FavPoiManager.getInstance();
                        if (mStateHolder.openTime == null) {
                            // buildFavInfo must run first: it fills geoPoint, which findSamePoiKey
                            // searches for.
                            buildFavInfo(mStateHolder);
                            String favKey = favMgr.findSamePoiKey(mStateHolder.geoPoint);
                            if (favKey != null) {
                                FavoritePoi fav = favMgr.getPoi(favKey);
                                // A match whose rank is 2 is dropped, so openTime stays null for
                                // it.
                                if (fav != null && fav.getRank() == 2) {
                                    favKey = null;
                                }
                            }
                            mStateHolder.openTime = favKey;
                        }
                        if (favMgr.hasPoi(mStateHolder.openTime)) {
                            mStateHolder.commentCount = 1;
                        }
                    }
                    // hasWifi is read from "IsMyLoc" only on this path; elsewhere it keeps its
                    // earlier value. It later decides whether the my-location label replaces the
                    // location name.
                    mStateHolder.hasWifi = bundle.getBoolean("IsMyLoc");
                    break;
                case 510:
                    // Type 510 starts from the "uid" key and looks that uid up in the cached
                    // SearchResponse. With no response or no matching entry, busLineResult carries
                    // only the uid, and the tail then gives it the placeholder name and an empty
                    // desc.
                    mStateHolder.busLineResult = new BusResult();
                    mStateHolder.busLineResult.uid = bundle.getString("uid");
                    SearchResponse result = (SearchResponse) SearchResultFacade.getInstance().getResult(15, 1);
                    if (result != null) {
                        SearchResponse.SearchGroup.SearchEntry entry = MapDataUtil.findItemByUid(mStateHolder.busLineResult.uid, result);
                        if (entry != null) {
                            mStateHolder.busLineResult.name = entry.uid;
                            mStateHolder.busLineResult.desc = entry.address;
                            mStateHolder.busLineResult.total = 0;
                            mStateHolder.busLineResult.address = entry.phone;
                            mStateHolder.busLineResult.point = entry.point;
                            mStateHolder.resultCount = entry.distance;
                            mStateHolder.keyword = entry.tag;
                            mStateHolder.extras = entry.extras;
                            if (entry.extras != null) {
                                mStateHolder.sourceUrl = (String) entry.extras.get("image");
                                String commentNum3 = (String) entry.extras.get("comment_num");
                                if (!TextUtils.isEmpty(commentNum3)) {
                                    try {
                                        mStateHolder.score = Integer.valueOf(commentNum3);
                                    } catch (NumberFormatException e4) {
                                        mStateHolder.score = 0;
                                    }
                                }
                                mStateHolder.imageUrl = (String) entry.extras.get("overall_rating");
                                mStateHolder.zipCode = (String) entry.extras.get("price");
                                mStateHolder.address = (String) entry.extras.get("src_name");
                                if (mStateHolder.address == null) {
                                    mStateHolder.address = "";
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        } else if (mStateHolder.maxPrice == 1) {
            mStateHolder.openTime = bundle.getString("FavKey");
            mStateHolder.subCategories = bundle.getString("JsonData");
            if (mStateHolder.subCategories != null) {
                // Only types 6, 11 and 44 are handled here; any other type, 21 included, leaves
                // busLineResult as it was.
                switch (mStateHolder.startHour) {
                    case 6:
                    case 11:
                        mStateHolder.busLineResult = new BusResult();
                        // A parse failure clears busLineResult and returns before the tail.
                        if (!JsonResultParser.parseBusDetail(mStateHolder.subCategories, mStateHolder.busLineResult)) {
                            mStateHolder.busLineResult = null;
                            return;
                        }
                        mStateHolder.resultCount = mStateHolder.busLineResult.level;
                        mStateHolder.keyword = mStateHolder.busLineResult.url;
                        // On this path image and comment count come from the "ImageUrl" and
                        // "CommentNum" keys, not from extras.
                        mStateHolder.sourceUrl = bundle.getString("ImageUrl");
                        mStateHolder.score = bundle.getInt("CommentNum");
                        mStateHolder.category = bundle.getString("FavPoiName");
                        break;
                    case 44:
                        mStateHolder.busLineResult = new BusResult();
                        mStateHolder.location = new RouteSegment();
                        // busLineResult is assigned before the parse, so on failure the holder
                        // keeps an empty BusResult while location is cleared.
                        if (!JsonResultParser.parseReverseGeoCode(mStateHolder.subCategories, mStateHolder.location)) {
                            mStateHolder.location = null;
                            return;
                        }
                        mStateHolder.category = bundle.getString("FavPoiName");
                        // The favourite name becomes name and the geocoded name becomes desc;
                        // buildFavInfo for type 44 stores desc as the favourite's poiName.
                        mStateHolder.busLineResult.name = mStateHolder.category;
                        mStateHolder.busLineResult.desc = mStateHolder.location.name;
                        mStateHolder.busLineResult.total = 5;
                        mStateHolder.busLineResult.count = mStateHolder.location.routeInfo.cityCode;
                        mStateHolder.busLineResult.point = mStateHolder.location.getPoint();
                        mStateHolder.resultCount = mStateHolder.location.duration;
                        mStateHolder.keyword = mStateHolder.location.instruction;
                        mStateHolder.cityName = mStateHolder.location.direction;
                        // A favourite address is complete here; the common tail below is skipped.
                        return;
                }
            } else {
                // Without JSON every POI value comes from keys; category holds "FavPoiName", which
                // buildPoiBundle and buildRouteSearchBundle use in place of the name while
                // maxPrice is 1 and category is non-empty.
                mStateHolder.busLineResult = new BusResult();
                mStateHolder.category = bundle.getString("FavPoiName");
                mStateHolder.busLineResult.uid = bundle.getString("uid");
                mStateHolder.busLineResult.name = bundle.getString("poi_name");
                mStateHolder.busLineResult.desc = bundle.getString("poi_addr");
                mStateHolder.busLineResult.total = bundle.getInt("poitype");
                mStateHolder.busLineResult.address = bundle.getString("tel");
                mStateHolder.busLineResult.count = bundle.getInt("CityId");
                int poi_x = bundle.getInt("poiX");
                int poi_y = bundle.getInt("poiY");
                mStateHolder.busLineResult.point = new Point(poi_x, poi_y);
                mStateHolder.resultCount = bundle.getInt("pano");
                mStateHolder.keyword = bundle.getString("indoor_pano");
                mStateHolder.sourceUrl = bundle.getString("ImageUrl");
                mStateHolder.score = bundle.getInt("CommentNum");
            }
        } else if (mStateHolder.isOpen) {
            // Source 3, taken when isOpen (the "fromjson" key) is true: subCategories is parsed
            // instead of reading the cache, and each case then fills much the same fields as
            // source 1. Only types 6, 11 and 21 are handled.
            switch (mStateHolder.startHour) {
                case 6:
                    mStateHolder.busLineResult = new BusResult();
                    if (!JsonResultParser.parseBusDetail(mStateHolder.subCategories, mStateHolder.busLineResult)) {
                        mStateHolder.busLineResult = null;
                        return;
                    }
                    mStateHolder.resultCount = mStateHolder.busLineResult.level;
                    mStateHolder.keyword = mStateHolder.busLineResult.url;
                    // Unlike source 1, type 6 here also forces isSelectedOnMap to false and sets
                    // no website.
                    mStateHolder.isSelectedOnMap = false;
                    BusResult.BusDetail detail2 = mStateHolder.busLineResult.getDetail();
                    if (detail2 == null || detail2.extras == null) {
                        mStateHolder.extras = null;
                    } else {
                        mStateHolder.extras = detail2.extras;
                        try {
                            String commentNum4 = (String) detail2.extras.get("comment_num");
                            if (!TextUtils.isEmpty(commentNum4)) {
                                try {
                                    mStateHolder.score = Integer.valueOf(commentNum4);
                                } catch (NumberFormatException e5) {
                                    mStateHolder.score = 0;
                                }
                            }
                        } catch (Exception e6) {
                        }
                        mStateHolder.sourceUrl = (String) detail2.extras.get("image");
                        if (mStateHolder.sourceUrl == null) {
                            mStateHolder.sourceUrl = "";
                        }
                        mStateHolder.address = (String) detail2.extras.get("src_name");
                        if (mStateHolder.address == null) {
                            mStateHolder.address = "";
                        }
                    }
                    break;
                case 11:
                case 21:
                    PlaceResult placeResult2 = new PlaceResult();
                    // A parse failure clears busLineResult and returns before the tail; on success
                    // the list is handled as in source 1 after its isFromCache check.
                    if (!JsonResultParser.parsePoiSearch(mStateHolder.subCategories, placeResult2)) {
                        mStateHolder.busLineResult = null;
                        return;
                    } else if (mStateHolder.width >= 0) {
                        if (placeResult2 != null && placeResult2.getPoiInfo() != null && placeResult2.getPoiInfo().size() == 1) {
                            mStateHolder.isNearby = true;
                        } else {
                            mStateHolder.isNearby = false;
                        }
                        if (placeResult2 != null && placeResult2.getPoiInfo() != null && placeResult2.getPoiInfo().size() > mStateHolder.width) {
                            PlaceResult.PlaceItem poi2 = (PlaceResult.PlaceItem) placeResult2.getPoiInfo().get(mStateHolder.width);
                            mStateHolder.busLineResult = new BusResult();
                            mStateHolder.busLineResult.uid = poi2.uid;
                            mStateHolder.busLineResult.name = poi2.name;
                            mStateHolder.busLineResult.desc = poi2.address;
                            mStateHolder.busLineResult.total = poi2.type;
                            mStateHolder.busLineResult.address = poi2.phone;
                            mStateHolder.busLineResult.count = placeResult2.getCurrentCity().cityCode;
                            mStateHolder.busLineResult.point = new Point(poi2.point.x, poi2.point.y);
                            mStateHolder.extras = poi2.extras;
                            if (poi2.extras != null) {
                                mStateHolder.sourceUrl = (String) poi2.extras.get("image");
                                mStateHolder.imageUrl = (String) poi2.extras.get("overall_rating");
                                mStateHolder.description = (String) poi2.extras.get("price_text");
                                mStateHolder.zipCode = (String) poi2.extras.get("price");
                                String commentNum5 = (String) poi2.extras.get("comment_num");
                                if (!TextUtils.isEmpty(commentNum5)) {
                                    try {
                                        mStateHolder.score = Integer.valueOf(commentNum5);
                                    } catch (NumberFormatException e7) {
                                        mStateHolder.score = 0;
                                    }
                                }
                                mStateHolder.address = (String) poi2.extras.get("src_name");
                                if (mStateHolder.address == null) {
                                    mStateHolder.address = "";
                                }
                                collectPoiTags(mStateHolder, poi2);
                            }
                            mStateHolder.hasNext = placeResult2.hasNext;
                            mStateHolder.keyword = poi2.desc;
                            mStateHolder.resultCount = poi2.count;
                            PlaceResult.PlaceParam param2 = placeResult2.getPlaceParam();
                            if (param2 != null) {
                                mStateHolder.placeType = param2.query;
                            } else {
                                mStateHolder.placeType = null;
                            }
                        }
                    }
                    break;
            }
        } else {
            // Source 4 reads the POI from plain keys. These are mostly the keys buildStateBundle
            // writes, but that method also writes "fromsearch", so a bundle it produced lands here
            // only when hasDetail was false; "ImageUrl" and "CommentNum" are not among its keys,
            // so sourceUrl becomes null and score 0.
            mStateHolder.busLineResult = new BusResult();
            mStateHolder.busLineResult.uid = bundle.getString("uid");
            mStateHolder.busLineResult.name = bundle.getString("poi_name");
            mStateHolder.busLineResult.desc = bundle.getString("poi_addr");
            mStateHolder.busLineResult.total = bundle.getInt("poitype");
            mStateHolder.busLineResult.address = bundle.getString("tel");
            mStateHolder.busLineResult.count = bundle.getInt("CityId");
            int poi_x2 = bundle.getInt("poiX");
            int poi_y2 = bundle.getInt("poiY");
            mStateHolder.busLineResult.point = new Point(poi_x2, poi_y2);
            mStateHolder.resultCount = bundle.getInt("pano");
            mStateHolder.keyword = bundle.getString("indoor_pano");
            mStateHolder.sourceUrl = bundle.getString("ImageUrl");
            mStateHolder.score = bundle.getInt("CommentNum");
        }
        // AccFlag, when present, overrides hasNext: 0 gives false and any other int gives true;
        // buildStateBundle writes 1 or 0.
        if (bundle.containsKey("AccFlag")) {
            if (bundle.getInt("AccFlag") == 0) {
                mStateHolder.hasNext = false;
            } else {
                mStateHolder.hasNext = true;
            }
        }
        // A null or empty name becomes a fixed placeholder and an empty desc becomes "", then the
        // favourite state is looked up; a holder without busLineResult skips all three.
        if (mStateHolder.busLineResult != null) {
            if (mStateHolder.busLineResult.name == null || mStateHolder.busLineResult.name.length() == 0) {
                mStateHolder.busLineResult.name = "未命名点";
            }
            if (mStateHolder.busLineResult.desc == null || mStateHolder.busLineResult.desc.length() == 0) {
                mStateHolder.busLineResult.desc = "";
            }
            updateFavoriteState(mStateHolder);
        }
        // The Back keys are read last and are reached only when no early return happened above.
        mStateHolder.isCollected = bundle.getBoolean("IsBackEnable");
        mStateHolder.isRecommended = bundle.getBoolean("BackFromSearch");
        mStateHolder.isClosed = bundle.getBoolean("BackFromJson");
        mStateHolder.pageSize = bundle.getInt("BackPoiIndex");
        mStateHolder.nextPageToken = bundle.getString("BackPoiUid");
        mStateHolder.pageIndex = bundle.getInt("BackSearchType");
    }

    /**
     * commentCount works as the favourited flag: toggleFavorite adds when it is 0 and removes
     * otherwise. Nothing happens once it is non-zero. Otherwise a missing openTime is looked up by
     * a geoPoint freshly built by buildFavInfo, a match of rank 2 is dropped, and commentCount
     * becomes 1 if FavPoiManager holds the key. A non-null openTime is checked as is, without
     * rebuilding geoPoint.
     */
    public static void updateFavoriteState(PoiDetailInfo mStateHolder) {
        if (mStateHolder.commentCount == 0) {
            FavPoiManager favMgr = FavPoiManager.getInstance();
            if (mStateHolder.openTime == null) {
                buildFavInfo(mStateHolder);
                String favKey = favMgr.findSamePoiKey(mStateHolder.geoPoint);
                FavoritePoi fav = favMgr.getPoi(favKey);
                if (favKey != null && fav != null && fav.getRank() == 2) {
                    favKey = null;
                }
                mStateHolder.openTime = favKey;
            }
            if (favMgr.hasPoi(mStateHolder.openTime)) {
                mStateHolder.commentCount = 1;
            }
        }
    }

    /**
     * Sets photos to the "flag" list from extras and, when "book_info" is non-empty and address is
     * "hotel" or "life", adds address to it once. Example: flag ["a"], a non-empty book_info and
     * src_name "hotel" give ["a", "hotel"]; with no flag list a new list ["hotel"] is made. Both
     * callers set address to a non-null value and check extras for null first, which the equals
     * and get calls here rely on.
     */
    private static void collectPoiTags(PoiDetailInfo mStateHolder, PlaceResult.PlaceItem poi) {
        mStateHolder.photos = (ArrayList) poi.extras.get("flag");
        String book_info = (String) poi.extras.get("book_info");
        if (!TextUtils.isEmpty(book_info) && (mStateHolder.address.equals("hotel") || mStateHolder.address.equals("life"))) {
            if (mStateHolder.photos == null) {
                mStateHolder.photos = new ArrayList<>();
            }
            if (!mStateHolder.photos.contains(mStateHolder.address)) {
                mStateHolder.photos.add(mStateHolder.address);
            }
        }
    }

    /**
     * Builds a FavPoiInfo from the holder and stores its FavPoiJsonCodec.toSyncPoi form in
     * geoPoint, the value FavPoiManager is given to find, add and match favourites. Place name,
     * rating, price, image and comment count are copied for every type; the rest depends on
     * startHour.
     */
    public static void buildFavInfo(PoiDetailInfo mStateHolder) {
        FavPoiInfo favPoi = new FavPoiInfo();
        favPoi.placeName = mStateHolder.address;
        favPoi.placeRate = mStateHolder.imageUrl;
        favPoi.placePrice = mStateHolder.zipCode;
        favPoi.imageUrl = mStateHolder.sourceUrl;
        favPoi.commentNum = mStateHolder.score;
        // Types 6, 11 and 21 store POI data with style 1; type 44 stores style 3, poiType 0 and
        // desc as the name; these four read busLineResult without a null check, so it must be set.
        // Other types copy the same fields as type 6 when busLineResult exists, and nothing more
        // otherwise.
        switch (mStateHolder.startHour) {
            case 6:
            case 11:
            case 21:
                favPoi.resultType = mStateHolder.startHour;
                favPoi.content = mStateHolder.busLineResult.desc;
                favPoi.poiStyle = 1;
                favPoi.poiType = mStateHolder.busLineResult.total;
                favPoi.poiUid = mStateHolder.busLineResult.uid;
                favPoi.geoPoint = mStateHolder.busLineResult.point;
                favPoi.poiName = mStateHolder.busLineResult.name;
                favPoi.tel = mStateHolder.busLineResult.address;
                favPoi.cityId = mStateHolder.busLineResult.count;
                break;
            case 44:
                favPoi.resultType = mStateHolder.startHour;
                favPoi.content = mStateHolder.busLineResult.desc;
                favPoi.poiStyle = 3;
                favPoi.poiType = 0;
                favPoi.geoPoint = mStateHolder.busLineResult.point;
                favPoi.poiName = mStateHolder.busLineResult.desc;
                favPoi.cityId = mStateHolder.busLineResult.count;
                break;
            default:
                if (mStateHolder.busLineResult != null) {
                    favPoi.resultType = mStateHolder.startHour;
                    favPoi.content = mStateHolder.busLineResult.desc;
                    favPoi.poiStyle = 1;
                    favPoi.poiType = mStateHolder.busLineResult.total;
                    favPoi.poiUid = mStateHolder.busLineResult.uid;
                    favPoi.geoPoint = mStateHolder.busLineResult.point;
                    favPoi.poiName = mStateHolder.busLineResult.name;
                    favPoi.tel = mStateHolder.busLineResult.address;
                    favPoi.cityId = mStateHolder.busLineResult.count;
                    break;
                }
                break;
        }
        // website, the cached String for types 6 and 44, is copied only when non-null, so
        // resultData otherwise keeps its default.
        if (mStateHolder.website != null) {
            favPoi.resultData = mStateHolder.website;
        }
        mStateHolder.geoPoint = FavPoiJsonCodec.toSyncPoi(favPoi);
    }

    /**
     * Builds arguments with poiindex fixed at 0, the LocX and LocY values read in readArguments,
     * and the POI's type and city code; busLineResult must be non-null.
     */
    public static Bundle buildLocationBundle(PoiDetailInfo mStateHolder) {
        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", 0);
        bundle.putInt("LocX", mStateHolder.totalCount);
        bundle.putInt("LocY", mStateHolder.viewCount);
        bundle.putInt("poitype", mStateHolder.busLineResult.total);
        bundle.putInt("CityId", mStateHolder.busLineResult.count);
        return bundle;
    }

    /**
     * Pairs deepUrl with the POI's identity: placename takes address and poi_name takes source,
     * the fields readArguments fills from "placename" or "src_name" and from "poi_name".
     * busLineResult must be non-null.
     */
    public static Bundle buildDeepUrlBundle(PoiDetailInfo mStateHolder, String deepUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("placedeepurl", deepUrl);
        bundle.putInt("LocX", mStateHolder.totalCount);
        bundle.putInt("LocY", mStateHolder.viewCount);
        bundle.putString("placename", mStateHolder.address);
        bundle.putString("tel", mStateHolder.busLineResult.address);
        bundle.putString("uid", mStateHolder.busLineResult.uid);
        bundle.putString("qid", mStateHolder.email);
        bundle.putString("poi_name", mStateHolder.source);
        return bundle;
    }

    /**
     * Builds nearby-search arguments centred on busLineResult's point when it exists, otherwise on
     * location's point, and returns null when neither is set. The name is the POI or location
     * name, or for a location with hasWifi set the my-location string resource.
     */
    public static Bundle buildPoiBundle(PoiDetailInfo mStateHolder, Context context) {
        Bundle data = new Bundle();
        data.putString("wherefrom", "poipoint");
        if (mStateHolder.busLineResult != null) {
            data.putInt("CenterPtX", mStateHolder.busLineResult.point.x);
            data.putInt("CenterPtY", mStateHolder.busLineResult.point.y);
            // The category wins only for favourite-sourced holders (maxPrice 1) with a non-empty
            // category; e.g. maxPrice 0 keeps the POI name even when category is set.
            if (mStateHolder.maxPrice != 1 || TextUtils.isEmpty(mStateHolder.category)) {
                data.putString("NearByName", mStateHolder.busLineResult.name);
            } else {
                data.putString("NearByName", mStateHolder.category);
            }
            data.putInt("CityId", mStateHolder.busLineResult.count);
        } else if (mStateHolder.location != null) {
            Point pt = mStateHolder.location.getPoint();
            data.putInt("CenterPtX", pt.x);
            data.putInt("CenterPtY", pt.y);
            if (mStateHolder.maxPrice != 1 || TextUtils.isEmpty(mStateHolder.category)) {
                if (mStateHolder.hasWifi) {
                    data.putString("NearByName", context.getString(R.string.nav_text_mylocation));
                } else {
                    data.putString("NearByName", mStateHolder.location.name);
                }
            } else {
                data.putString("NearByName", mStateHolder.category);
            }
            // For a location-only holder the city code comes from location.routeInfo, which must
            // then be non-null.
            data.putInt("CityId", mStateHolder.location.routeInfo.cityCode);
        } else {
            return null;
        }
        // The current position is added only when LocationManager2 reports one; longitude goes to
        // LocX and latitude to LocY, each truncated by the int cast, e.g. 12958.7 becomes 12958.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            data.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
            data.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
        }
        return data;
    }

    /**
     * Builds a RouteSearchParam with the POI at one end and, where possible, the current position
     * at the other. dragFlag 0 makes the POI the start and dragFlag 1 the end; any other value
     * returns a param carrying only strategy 3 and routeFlags 12. The POI side comes from
     * busLineResult, else from location, and null is returned when neither exists; mode takes the
     * city code in both cases. A null context gives "" where the my-location label would go.
     */
    public static Bundle buildRouteSearchBundle(PoiDetailInfo mStateHolder, int dragFlag, Context context) {
        Bundle bundle = new Bundle();
        RouteSearchParam param = new RouteSearchParam();
        param.strategy = 3;
        param.routeFlags = 12;
        if (dragFlag == 0) {
            param.startNode.routeType = 1;
            if (mStateHolder.busLineResult != null) {
                if (mStateHolder.maxPrice != 1 || TextUtils.isEmpty(mStateHolder.category)) {
                    param.startNode.startName = mStateHolder.busLineResult.name;
                } else {
                    param.startNode.startName = mStateHolder.category;
                }
                param.startNode.point.x = mStateHolder.busLineResult.point.x;
                param.startNode.point.y = mStateHolder.busLineResult.point.y;
                param.mode = mStateHolder.busLineResult.count;
            } else if (mStateHolder.location != null) {
                if (mStateHolder.maxPrice != 1 || TextUtils.isEmpty(mStateHolder.category)) {
                    if (mStateHolder.hasWifi) {
                        if (context != null) {
                            param.startNode.startName = context.getString(R.string.nav_text_mylocation);
                        } else {
                            param.startNode.startName = "";
                        }
                    } else {
                        param.startNode.startName = mStateHolder.location.name;
                    }
                } else {
                    param.startNode.startName = mStateHolder.category;
                }
                Point pt = mStateHolder.location.getPoint();
                param.startNode.point.x = pt.x;
                param.startNode.point.y = pt.y;
                param.mode = mStateHolder.location.routeInfo.cityCode;
            } else {
                return null;
            }
            // The current position becomes the end only when it is available and hasWifi is false;
            // with hasWifi set the POI side may already carry the my-location label, and the end
            // node is left unset.
            if (!mStateHolder.hasWifi && LocationManager2.getInstance().isLocationAvailable()) {
                param.endNode.routeType = 1;
                if (context != null) {
                    param.endNode.startName = context.getString(R.string.nav_text_mylocation);
                } else {
                    param.endNode.startName = "";
                }
                param.endNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                param.endNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            }
        } else if (dragFlag == 1) {
            // With dragFlag 1 the start node is filled before the POI is checked, but a missing
            // POI still returns null.
            if (LocationManager2.getInstance().isLocationAvailable() && !mStateHolder.hasWifi) {
                param.startNode.routeType = 1;
                if (context != null) {
                    param.startNode.startName = context.getString(R.string.nav_text_mylocation);
                } else {
                    param.startNode.startName = "";
                }
                param.startNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                param.startNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            }
            param.endNode.routeType = 1;
            if (mStateHolder.busLineResult != null) {
                if (mStateHolder.maxPrice != 1 || TextUtils.isEmpty(mStateHolder.category)) {
                    param.endNode.startName = mStateHolder.busLineResult.name;
                } else {
                    param.endNode.startName = mStateHolder.category;
                }
                param.endNode.point.x = mStateHolder.busLineResult.point.x;
                param.endNode.point.y = mStateHolder.busLineResult.point.y;
                param.mode = mStateHolder.busLineResult.count;
            } else if (mStateHolder.location != null) {
                if (mStateHolder.maxPrice != 1 || TextUtils.isEmpty(mStateHolder.category)) {
                    if (mStateHolder.hasWifi) {
                        if (context != null) {
                            param.endNode.startName = context.getString(R.string.nav_text_mylocation);
                        } else {
                            param.endNode.startName = "";
                        }
                    } else {
                        param.endNode.startName = mStateHolder.location.name;
                    }
                } else {
                    param.endNode.startName = mStateHolder.category;
                }
                Point pt2 = mStateHolder.location.getPoint();
                param.endNode.point.x = pt2.x;
                param.endNode.point.y = pt2.y;
                param.mode = mStateHolder.location.routeInfo.cityCode;
            } else {
                return null;
            }
        }
        bundle.putParcelable("param", param);
        return bundle;
    }

    /**
     * Same layout as buildRouteSearchBundle but built from explicit values, with no hasWifi check.
     * A null poiName returns null for dragFlag 0 or 1. context must be non-null whenever a
     * position is available, since its string is read without a check.
     */
    public static Bundle buildRouteParamBundle(int dragFlag, Context context, String poiName, int linePoiX, int linePoiY, int mode) {
        Bundle bundle = new Bundle();
        RouteSearchParam param = new RouteSearchParam();
        param.strategy = 3;
        param.routeFlags = 12;
        if (dragFlag == 0) {
            param.startNode.routeType = 1;
            if (poiName != null) {
                param.startNode.startName = poiName;
                param.startNode.point.x = linePoiX;
                param.startNode.point.y = linePoiY;
                param.mode = mode;
                if (LocationManager2.getInstance().isLocationAvailable()) {
                    param.endNode.routeType = 1;
                    param.endNode.startName = context.getString(R.string.nav_text_mylocation);
                    param.endNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                    param.endNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
                }
            } else {
                return null;
            }
        } else if (dragFlag == 1) {
            if (LocationManager2.getInstance().isLocationAvailable()) {
                param.startNode.routeType = 1;
                param.startNode.startName = context.getString(R.string.nav_text_mylocation);
                param.startNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                param.startNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            }
            param.endNode.routeType = 1;
            if (poiName != null) {
                param.endNode.startName = poiName;
                param.endNode.point.x = linePoiX;
                param.endNode.point.y = linePoiY;
                param.mode = mode;
            } else {
                return null;
            }
        }
        bundle.putParcelable("param", param);
        return bundle;
    }

    /**
     * Writes the holder back under the keys readArguments reads, so the bundle can rebuild it
     * later; busLineResult must be non-null. "fromfav", "fromjson" and "FromGeo" are not written,
     * so a re-read uses the cache path when hasDetail is true and the plain-key path otherwise.
     */
    public static Bundle buildStateBundle(PoiDetailInfo mStateHolder) {
        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", mStateHolder.width);
        bundle.putInt("PageIndex", mStateHolder.height);
        bundle.putBoolean("ispoilist", mStateHolder.isSelectedOnMap);
        bundle.putBoolean("fromsearch", mStateHolder.hasDetail);
        if (mStateHolder.hasNext) {
            bundle.putInt("AccFlag", 1);
        } else {
            bundle.putInt("AccFlag", 0);
        }
        bundle.putInt("LocX", mStateHolder.totalCount);
        bundle.putInt("LocY", mStateHolder.viewCount);
        bundle.putString("SearchKey", mStateHolder.price);
        bundle.putString("PlaceType", mStateHolder.placeType);
        bundle.putString("placename", mStateHolder.address);
        bundle.putString("SearchFrom", mStateHolder.brand);
        bundle.putInt("SearchType", mStateHolder.startHour);
        bundle.putInt("nodeType", mStateHolder.rank);
        bundle.putInt("CenterPtX", mStateHolder.zoomLevel);
        bundle.putInt("CenterPtY", mStateHolder.iconType);
        bundle.putString("poi_name", mStateHolder.busLineResult.name);
        bundle.putString("uid", mStateHolder.busLineResult.uid);
        bundle.putString("poi_addr", mStateHolder.busLineResult.desc);
        bundle.putInt("poitype", mStateHolder.busLineResult.total);
        bundle.putString("tel", mStateHolder.busLineResult.address);
        bundle.putInt("CityId", mStateHolder.busLineResult.count);
        bundle.putInt("poiX", mStateHolder.busLineResult.point.x);
        bundle.putInt("poiY", mStateHolder.busLineResult.point.y);
        bundle.putInt("pano", mStateHolder.resultCount);
        bundle.putString("indoor_pano", mStateHolder.keyword);
        // price and placerate prefer the detail extras of busLineResult and fall back to zipCode
        // and imageUrl; e.g. an extras price of "88" gives "88", while no detail gives zipCode.
        String strPrice = (mStateHolder.busLineResult.getDetail() == null || mStateHolder.busLineResult.getDetail().extras == null || mStateHolder.busLineResult.getDetail().extras.get("price") == null) ? mStateHolder.zipCode : (String) mStateHolder.busLineResult.getDetail().extras.get("price");
        String overallRating = (mStateHolder.busLineResult.getDetail() == null || mStateHolder.busLineResult.getDetail().extras == null || mStateHolder.busLineResult.getDetail().extras.get("overall_rating") == null) ? mStateHolder.imageUrl : (String) mStateHolder.busLineResult.getDetail().extras.get("overall_rating");
        bundle.putString("price", strPrice);
        bundle.putString("placerate", overallRating);
        bundle.putString("JsonData", mStateHolder.subCategories);
        return bundle;
    }

    /**
     * Runs a keyword area search in a square reaching 5000 units each way from (cityx, cityy),
     * passing the current position and bt=detail_page. condition must be non-null; after trimming,
     * an empty condition or one longer than 99 characters starts nothing.
     */
    public static void searchNearbyBounds(String condition, int cityx, int cityy) {
        String condition2 = condition.trim();
        if (condition2.length() != 0 && condition2.length() <= 99) {
            int searchRadius = 5000;
            MapBound mapBound = new MapBound();
            // Example: centre (100000, 200000) gives corners (95000, 195000) and (105000, 205000).
            mapBound.leftBottomPt = new Point(cityx - searchRadius, cityy - searchRadius);
            mapBound.rightTopPt = new Point(cityx + searchRadius, cityy + searchRadius);
            Point curPos = new Point();
            curPos.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            curPos.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            HashMap<String, Object> additionalParam = new HashMap<>();
            additionalParam.put("bt", "detail_page");
            SearchRequestManager.getInstance().runAreaSearch(new KeywordAreaSearchTask(condition2, mapBound, curPos, additionalParam));
        }
    }

    /**
     * Adds when commentCount is 0 and removes otherwise, returning the message from addFavorite or
     * removeFavorite. The name is busLineResult's name, else location's name, or the my-location
     * string when hasWifi is set; with neither source nothing is added and "" is returned.
     */
    public static String toggleFavorite(PoiDetailInfo mStateHolder, Context context) {
        String retmsg = "";
        if (mStateHolder.commentCount == 0) {
            String favpoiname = null;
            if (mStateHolder.busLineResult != null) {
                favpoiname = mStateHolder.busLineResult.name;
            } else if (mStateHolder.location != null) {
                if (!mStateHolder.hasWifi) {
                    favpoiname = mStateHolder.location.name;
                } else {
                    favpoiname = context.getString(R.string.nav_text_mylocation);
                }
            }
            if (favpoiname != null) {
                // Names are capped at 20 characters: a 25-character name keeps its first 20.
                if (favpoiname.length() > 20) {
                    favpoiname = favpoiname.substring(0, 20);
                }
                return addFavorite(mStateHolder, favpoiname);
            }
            return retmsg;
        }
        return removeFavorite(mStateHolder);
    }

    /**
     * geoPoint is built only when still null, so a value from an earlier buildFavInfo call is
     * reused as is. The return code of addPoi sets level and the message: -2 gives level -2, -1
     * gives -3, 0 gives -4, and 1 gives level 1, commentCount 1 and a fresh openTime lookup. Any
     * other code leaves the holder unchanged and returns null.
     */
    public static String addFavorite(PoiDetailInfo mStateHolder, String poiName) {
        FavPoiManager favMgr = FavPoiManager.getInstance();
        if (mStateHolder.geoPoint == null) {
            buildFavInfo(mStateHolder);
        }
        int ret = favMgr.addPoi(poiName, mStateHolder.geoPoint);
        String retmsg = null;
        switch (ret) {
            case -2:
                retmsg = "本地收藏夹已满";
                mStateHolder.level = -2;
                break;
            case -1:
                retmsg = "同名或名称为空";
                mStateHolder.level = -3;
                break;
            case 0:
                retmsg = "添加失败";
                mStateHolder.level = -4;
                break;
            case 1:
                retmsg = "已添加到收藏夹";
                mStateHolder.commentCount = 1;
                mStateHolder.level = 1;
                // openTime is looked up again after the add, so a later removeFavorite finds the
                // key without its own lookup.
                String openTime = favMgr.findSamePoiKey(mStateHolder.geoPoint);
                mStateHolder.openTime = openTime;
                break;
        }
        return retmsg;
    }

    /**
     * Looks the key up by geoPoint when openTime is unknown, rebuilding geoPoint first, then
     * deletes it. Success clears commentCount and openTime and sets level 0; failure sets level -1
     * and keeps both, so a retry reuses the same key.
     */
    public static String removeFavorite(PoiDetailInfo mStateHolder) {
        String retmsg = null;
        FavPoiManager favMgr = FavPoiManager.getInstance();
        if (mStateHolder.openTime == null) {
            buildFavInfo(mStateHolder);
            mStateHolder.openTime = favMgr.findSamePoiKey(mStateHolder.geoPoint);
        }
        if (favMgr.deletePoi(mStateHolder.openTime)) {
            retmsg = "从收藏夹移除";
            mStateHolder.commentCount = 0;
            mStateHolder.openTime = null;
            mStateHolder.level = 0;
        } else {
            retmsg = "从收藏夹移除失败";
            mStateHolder.level = -1;
        }
        return retmsg;
    }

    /**
     * Starts a share-URL request chosen by startHour and shows a waiting dialog only when the
     * request call returns true. Types 6, 11 and 21 share by point when isChain (the "IsAddr" key)
     * is true and by uid otherwise; type 44 always shares by point; other types try uid first,
     * fall back to the point request when that returns false, and do nothing without
     * busLineResult. buildShareContent reads a URL from the search-result cache, not from this
     * call.
     */
    public static void sharePoi(PoiDetailInfo mStateHolder, FragmentActivity mContext) {
        switch (mStateHolder.startHour) {
            case 6:
            case 11:
            case 21:
                // The point request gets name plus desc as its third argument, or name again when
                // desc is null.
                if (mStateHolder.isChain) {
                    String name = mStateHolder.busLineResult.name;
                    if (mStateHolder.busLineResult.desc != null) {
                        name = mStateHolder.busLineResult.desc;
                    }
                    if (SearchRequestManager.getInstance().runPoiRgcShareUrl(new ShareLocationTask(mStateHolder.busLineResult.point, mStateHolder.busLineResult.name, name))) {
                        ProgressDialogHelper.showMessageDialog(mContext, (String) null, "正在准备分享，请稍候...");
                        return;
                    }
                    return;
                } else if (SearchRequestManager.getInstance().runPoiDetailShareUrl(new UidTask(mStateHolder.busLineResult.uid))) {
                    ProgressDialogHelper.showMessageDialog(mContext, (String) null, "正在准备分享，请稍候...");
                    return;
                } else {
                    return;
                }
            case 44:
                if (SearchRequestManager.getInstance().runPoiRgcShareUrl(new ShareLocationTask(mStateHolder.busLineResult.point, mStateHolder.busLineResult.name, mStateHolder.busLineResult.desc))) {
                    ProgressDialogHelper.showMessageDialog(mContext, (String) null, "正在准备分享，请稍候...");
                    return;
                }
                return;
            default:
                if (mStateHolder.busLineResult != null) {
                    if (SearchRequestManager.getInstance().runPoiDetailShareUrl(new UidTask(mStateHolder.busLineResult.uid))) {
                        ProgressDialogHelper.showMessageDialog(mContext, (String) null, "正在准备分享，请稍候...");
                        return;
                    } else if (SearchRequestManager.getInstance().runPoiRgcShareUrl(new ShareLocationTask(mStateHolder.busLineResult.point, mStateHolder.busLineResult.name, mStateHolder.busLineResult.desc))) {
                        ProgressDialogHelper.showMessageDialog(mContext, (String) null, "正在准备分享，请稍候...");
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Returns null unless loadShareUrl leaves a non-null title, the share URL. Otherwise the text
     * is a fixed prefix, the name, the address text after a separator, then title and a fixed
     * tail. Without busLineResult the my-location wording is used when hasWifi is set, else
     * address when non-empty, else no name.
     */
    public static Bundle buildShareContent(PoiDetailInfo mStateHolder, Context context) {
        Bundle bundle = null;
        loadShareUrl(mStateHolder);
        if (mStateHolder.title != null) {
            StringBuffer content = new StringBuffer(128);
            bundle = new Bundle();
            String subject = "百度地图";
            String filepath = "";
            content.append("这里是：");
            if (mStateHolder.busLineResult != null) {
                content.append(mStateHolder.busLineResult.name);
                // total 1 and total 3 each add a fixed suffix to both the text and poi_name; other
                // totals use the name alone.
                switch (mStateHolder.busLineResult.total) {
                    case 1:
                        content.append("-公交车站");
                        bundle.putString("poi_name", String.valueOf(mStateHolder.busLineResult.name) + "-公交车站");
                        break;
                    case 3:
                        content.append("-地铁站");
                        bundle.putString("poi_name", String.valueOf(mStateHolder.busLineResult.name) + "-地铁站");
                        break;
                    default:
                        bundle.putString("poi_name", mStateHolder.busLineResult.name);
                        break;
                }
                bundle.putString("uid", mStateHolder.busLineResult.uid);
            } else if (mStateHolder.hasWifi) {
                content.append("我的位置");
                bundle.putString("poi_name", "我的位置");
            } else if (!TextUtils.isEmpty(mStateHolder.address)) {
                content.append(mStateHolder.address);
                bundle.putString("poi_name", mStateHolder.address);
            } else {
                bundle.putString("poi_name", "");
            }
            String addrString2 = buildAddressText(mStateHolder);
            // The separator is added only when a name was appended; e.g. with no name and address
            // text "Y" the text reads prefix then "Y".
            if (!TextUtils.isEmpty(addrString2)) {
                if (!content.toString().equals("这里是：")) {
                    content.append("，");
                }
                content.append(addrString2);
            }
            content.append("，详情：");
            content.append(mStateHolder.title);
            content.append(" -[百度地图]");
            bundle.putString("poi_addr", addrString2);
            bundle.putString("subject", subject);
            bundle.putString("content", content.toString());
            bundle.putString("filepath", filepath);
            bundle.putString("img_url", mStateHolder.sourceUrl);
            bundle.putString("share_url", mStateHolder.title);
            // tel and the point are included only when busLineResult exists.
            if (mStateHolder.busLineResult != null) {
                bundle.putString("tel", mStateHolder.busLineResult.address);
                bundle.putInt("poiX", mStateHolder.busLineResult.point.x);
                bundle.putInt("poiY", mStateHolder.busLineResult.point.y);
            }
        }
        return bundle;
    }

    /**
     * For no busLineResult or a total of 1 or 3, the location name is used even though
     * busLineResult has a desc; other POIs use desc. Either way an empty string comes back when
     * the chosen value is null or empty.
     */
    private static String buildAddressText(PoiDetailInfo mStateHolder) {
        StringBuffer addrString = new StringBuffer();
        if (mStateHolder.busLineResult == null || mStateHolder.busLineResult.total == 1 || mStateHolder.busLineResult.total == 3) {
            if (mStateHolder.location != null && mStateHolder.location.name != null && mStateHolder.location.name.length() > 0) {
                addrString.append(mStateHolder.location.name);
            }
        } else if (mStateHolder.busLineResult.desc != null && mStateHolder.busLineResult.desc.length() > 0) {
            addrString.append(mStateHolder.busLineResult.desc);
        }
        return addrString.toString();
    }

    /**
     * Copies the url of the cached NameTag into title; with nothing cached, title keeps its
     * earlier value, possibly from an earlier share.
     */
    private static void loadShareUrl(PoiDetailInfo mStateHolder) {
        NameTag nameTag = (NameTag) SearchResultFacade.getInstance().getResult(7, 1);
        if (nameTag != null) {
            mStateHolder.title = nameTag.url;
        }
    }

    /**
     * Picks the name the same way toggleFavorite does and caps it at 20 characters, returning null
     * when neither busLineResult nor location is set.
     */
    public static String getFavoritePoiName(PoiDetailInfo mStateHolder, Context context) {
        String favpoiname = null;
        if (mStateHolder.busLineResult != null) {
            favpoiname = mStateHolder.busLineResult.name;
        } else if (mStateHolder.location != null) {
            if (!mStateHolder.hasWifi) {
                favpoiname = mStateHolder.location.name;
            } else {
                favpoiname = context.getString(R.string.nav_text_mylocation);
            }
        }
        if (favpoiname != null && favpoiname.length() > 20) {
            return favpoiname.substring(0, 20);
        }
        return favpoiname;
    }

    /**
     * Opens a "tel:" URL through UrlOpener; a null context does nothing.
     */
    public static void dialTel(Context mContext, String tel) {
        if (mContext != null) {
            UrlOpener.openUrl("tel:" + tel, mContext);
        }
    }

    /**
     * Starts PoiScenesPage with the city id, the visible map bounds and the zoom level.
     */
    public static void openPoiScenesPage(Context mContext) {
        Bundle bundle = new Bundle();
        MapStatusSource mapStatusSource = MapStatusSourceImpl.getInstance();
        // A sticky CityEvent on the default EventBus wins; without one the roam city id of the map
        // status source is used.
        CityEvent cityEvent = (CityEvent) EventBus.getDefault().getStickyEvent(CityEvent.class);
        if (cityEvent != null) {
            bundle.putInt("com.baidu.map.city_id", cityEvent.getCityCode());
        } else {
            bundle.putInt("com.baidu.map.city_id", mapStatusSource.getRoamCityId());
        }
        MapStatus mapStatus = mapStatusSource.getMapStatus();
        MapBound mapBounds = new MapBound();
        // The float bounds are truncated to int corners: left and bottom form the lower-left
        // point, right and top the upper-right.
        mapBounds.leftBottomPt = new Point((int) mapStatus.bound.left, (int) mapStatus.bound.bottom);
        mapBounds.rightTopPt = new Point((int) mapStatus.bound.right, (int) mapStatus.bound.top);
        bundle.putSerializable("com.baidu.map.map_bounds", mapBounds);
        bundle.putFloat("com.baidu.map.level", mapStatus.level);
        TaskManagers.get().startPage(mContext, PoiScenesPage.class.getName(), bundle);
    }
}

/*
 * Runs searches around a point and turns the results into Handler messages or page starts.
 * searchNearby asks NearbyDetailFetcher for details at the center. That answer comes through
 * update as MSG_RESULT with a SearchWrapper, but only while registerLocationObserver is in effect.
 * searchKeyword runs a keyword area search around the device location. Its result arrives in
 * onDetailResult, which sends either MSG_LIST or MSG_DETAIL. onSuggestResult opens the place
 * detail page directly for one suggestion. The keyword field is set by searchKeyword and read when
 * results are dispatched, so no list or detail message is sent before a keyword search.
 */
package com.baidu.baidumaps.mylocation.notify;

import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.mylocation.data.LocationDetail;
import com.baidu.baidumaps.mylocation.data.NearbyInfo;
import com.baidu.baidumaps.mylocation.data.PoiResult;
import com.baidu.baidumaps.mylocation.data.SearchWrapper;
import com.baidu.baidumaps.mylocation.model.NearbyDetailFetcher;
import com.baidu.baidumaps.poi.controller.PoiCommonController;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Search the key related POIs near current location
 *
 */
public class MyLocationSearchController extends PoiCommonController {

    // The radius for searching
    private static final int SEARCH_RADIUS = 5000;

    private Context context;
    private Handler handler;

    /**
     * Set only by the constructor. It is the center for list bounds, detail bundles and nearby
     * requests. searchKeyword bounds its request by the current device location instead.
     */
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Stays null until searchKeyword runs. It holds the untrimmed keyword as the user typed it.
     */
    private String keyword = null;

    /** Messages to be sent as searching results */
    public static class SearchMessages {
        // Nearby detail result
        public static final int MSG_RESULT = 11;

        // Result as LISTED PoiInfos
        public static final int MSG_LIST = 13;

        // Result as Detail PoiInfo
        public static final int MSG_DETAIL = 14;
    }

    /**
     * Last search result
     */
    public PlaceResult lastResult;

    /**
     * Instantiates a new MyLocationSearchController
     *
     * @param context            the context
     * @param handler            the handler
     * @param locX               the x coordinate of the center
     * @param locY               the y coordinate of the center
     */
    public MyLocationSearchController(Context context, Handler handler, int locX, int locY) {
        this.context = context;
        this.handler = handler;
        this.centerX = locX;
        this.centerY = locY;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Register location observer.
     */
    public void registerLocationObserver() {
        NearbyDetailFetcher.getInstance().addObserver(this);
    }

    /**
     * Unregister location observer.
     */
    public void unregisterLocationObserver() {
        NearbyDetailFetcher.getInstance().deleteObserver(this);
    }

    /**
     * handle place detail results
     */
    @Override
    public void onDetailResult(PlaceResult detail) {
        super.onDetailResult(detail);

        ProgressDialogHelper.dismissDialog();

        // Stored even when null. Only a non-null result is dispatched.
        this.lastResult = detail;
        if (lastResult != null) {
            handleSearchResult(lastResult);
        }
    }

    /**
     * handle place search results
     */
    public void handleSearchResult(PlaceResult result) {
        PlaceResult.PlaceItem poi;
        int size;

        // Shows a list when shouldShowList says so, or for either of the two fixed keywords.
        // Otherwise it takes the first POI, so the POI list must not be empty here.
        if (MapDataUtil.shouldShowList(result)) {
            dispatchListResult(result);
        } else if (keyword != null && ("特色美食".equals(keyword) || "机场车站".equals(keyword))) {
            dispatchListResult(result);
        } else {
            poi = (PlaceResult.PlaceItem) result.getPoiInfo().get(0);
            size = result.getPoiInfo().size();
            Bundle bundle = new Bundle();
            bundle.putInt("poiindex", 0);
            // A single POI is shown as a detail on its own. Two or more mark it as part of a list.
            if (size > 1) {
                bundle.putBoolean("ispoilist", true);
            } else {
                bundle.putBoolean("ispoilist", false);
            }

            // Without a keyword, the bundle is built but no message is sent.
            if (keyword != null) {
                bundle.putString("SearchKey", keyword);
                bundle.putInt("CenterPtX", centerX);
                bundle.putInt("CenterPtY", centerY);
                bundle.putBoolean("fromsearch", true);
                bundle.putInt("SearchType", result.pageSize);
                bundle.putString("poi_name", poi.name);

                Message mes = Message.obtain(handler, SearchMessages.MSG_DETAIL);
                mes.setData(bundle);
                mes.sendToTarget();
            }
        }
    }

    /**
     * Perform a search in this pois located in range with given keyword
     *
     * @param key            the keyword
     */
    public void searchKeyword(String key) {
        // Stored before validation, so even a rejected keyword replaces the previous one.
        this.keyword = key;

        key = key.trim();

        // The trimmed keyword must be 1 to 99 characters long. An empty keyword gets the same
        // over-length toast.
        if (key.length() == 0 || key.length() > 99) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(), "搜索关键字超过最大长度99");
            return;
        }

        int cityCode = AppPrefs.getInstance().getLastLocCityId();

        MapBound mLocBound = new MapBound();
        int locX = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
        int locY = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
        // The box spans 5000 units on each side of the truncated device location. For example, an
        // x of 12950000 gives 12945000 to 12955000.
        mLocBound.leftBottomPt = new Point(locX - 5000, locY - 5000); // left bottom point
        mLocBound.rightTopPt = new Point(locX + 5000, locY + 5000); // right top point
        // Stays (0, 0) when location is unavailable, even though the bounds above are built from
        // getLocation regardless.
        Point geoPt = new Point(0, 0);
        if (LocationManager2.getInstance().isLocationAvailable()) {
            geoPt.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            geoPt.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
        }
        Map<String, Object> bundle = new HashMap<String, Object>();
        bundle.put("bt", "my_loc_detail");

        KeywordAreaSearchTask task = new KeywordAreaSearchTask(key,
                cityCode,
                mLocBound,
                geoPt,
                bundle);
        SearchRequestManager.getInstance().runAreaSearch(task);
    }

    /**
     * dispatch keyword search results
     */
    private void dispatchListResult(PlaceResult result) {
        // used for quick search
        Bundle bundle = new Bundle();
        bundle.putInt("PageIndex", 0);
        // The boxed 1 is unboxed to a plain int by putInt.
        bundle.putInt("ResultKey", Integer.valueOf(1));
        bundle.putString("SearchFrom", "search");

        if (keyword != null) {
            bundle.putString("SearchKey", keyword);

            int locX = centerX;
            int locY = centerY;

            // The bounds are the center plus or minus SEARCH_RADIUS. A center of (1000, 2000)
            // gives (-4000, -3000) to (6000, 7000).
            bundle.putInt("LeftBottomPtX", locX - SEARCH_RADIUS);
            bundle.putInt("LeftBottomPtY", locY - SEARCH_RADIUS);
            bundle.putInt("RightTopPtX", locX + SEARCH_RADIUS);
            bundle.putInt("RightTopPtY", locY + SEARCH_RADIUS);

            bundle.putInt("MapLevel", (int) MapStatusSourceImpl.getInstance().getLevel());
            bundle.putString("NearByName", "我的位置");
            bundle.putInt("CenterPtX", locX); // used as the distance calculating center
            bundle.putInt("CenterPtY", locY);
            bundle.putInt("SearchRadius", SEARCH_RADIUS);

            // The device location is sent separately from the center, so the list receives both.
            bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
            bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);

            // The PoiListPG page timer is started before the list message is posted.
            PageTimerImpl.getInstance().onPageStart("PoiListPG", System.currentTimeMillis());
            Message mes = Message.obtain(handler, SearchMessages.MSG_LIST);
            mes.setData(bundle);
            mes.sendToTarget();
        }
    }

    /**
     * Open the place detail page for the given item
     */
    public void onSuggestResult(PoiResult mCurSuggestParsedResult) {
        LocationDetail locationDetail = mCurSuggestParsedResult.ext;
        NearbyInfo nearbyInfo = locationDetail.detailInfo;
        // The one parsed point serves as both the detail page center and the POI coordinate.
        Point point = GeoUtils.stringToPoint(mCurSuggestParsedResult.geo);

        Bundle bundle = new Bundle();
        bundle.putBoolean("ispoilist", false);
        if (locationDetail.srcName != null) {
            bundle.putString("placename", locationDetail.srcName);
            bundle.putString("PlaceType", locationDetail.srcName);
        }
        bundle.putString("SearchFrom", "myloc");
        bundle.putInt("CenterPtX", point.x);
        bundle.putInt("CenterPtY", point.y);
        bundle.putInt("CityId", AppPrefs.getInstance().getLastLocCityId());
        bundle.putBoolean("fromsearch", false);
        bundle.putInt("AccFlag", 0);
        // Rating, price, image and comment count are added only when poiType is 0. poiType is also
        // sent as poitype.
        if (mCurSuggestParsedResult.poiType == 0) {
            if (nearbyInfo.overallRating != null) {
                bundle.putString("placerate", nearbyInfo.overallRating);
            }
            if (nearbyInfo.price != null) {
                bundle.putString("price", nearbyInfo.price);
            }
            if (nearbyInfo.image != null) {
                bundle.putString("ImageUrl", nearbyInfo.image);
            }
            if (nearbyInfo.commentNum != null) {
                // A comment count that is not a number leaves CommentNum unset.
                try {
                    bundle.putInt("CommentNum", Integer.valueOf(nearbyInfo.commentNum));
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        // uid and poitype are always sent. tel, poi_name and poi_addr are added only when they are
        // non-empty.
        bundle.putString("uid", mCurSuggestParsedResult.uid);
        bundle.putInt("poitype", mCurSuggestParsedResult.poiType);
        if (mCurSuggestParsedResult.tel != null && mCurSuggestParsedResult.tel.length() > 0) {
            bundle.putString("tel", mCurSuggestParsedResult.tel);
        }
        if (mCurSuggestParsedResult.name != null && mCurSuggestParsedResult.name.length() > 0) {
            bundle.putString("poi_name", mCurSuggestParsedResult.name);
        }
        if (mCurSuggestParsedResult.addr != null && mCurSuggestParsedResult.addr.length() > 0) {
            bundle.putString("poi_addr", mCurSuggestParsedResult.addr);
        }

        bundle.putInt("poiX", point.x);
        bundle.putInt("poiY", point.y);

        TaskManagers.get().startPage(context, PoiPlaceDetailPage.class.getName(), bundle);
    }

    /**
     * Search by given word with location check
     */
    public void searchKeywordIfLocated(String keyword) {
        // A null or empty keyword returns without a toast or a dialog.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Without a location fix, only a toast is shown. No dialog is opened and no search is
        // started.
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            MessageToast.show(
                    context,
                    "暂时无法获取您的位置"
            );
        } else {
            // The cast requires that the context is a FragmentActivity. cancelListener comes from
            // the base class.
            ProgressDialogHelper.showDialogWithCancel(
                    (FragmentActivity) context,
                    null,
                    "正在搜索您所需的信息...",
                    cancelListener
            );
            searchKeyword(keyword);
        }
    }

    /**
     * Perform nearby search along with searching-waiting dialog
     */
    public void searchNearby() {
        ProgressDialogHelper.showDialogWithCancel(
                (FragmentActivity) context,
                null,
                "正在搜索您所需的信息...",
                cancelListener
        );
        int cityCode = AppPrefs.getInstance().getLastLocCityId();
        // Asks for details at the constructor's center, not at the current device location.
        NearbyDetailFetcher.getInstance().requestDetail(cityCode, centerX, centerY);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // The progress dialog is dismissed on every notification, before the base class handles it
        // and before the source is checked.
        ProgressDialogHelper.dismissDialog();

        super.update(observable, data);

        // data must be an Integer, or the cast fails.
        int errorNo = (Integer) data;

        if (observable instanceof NearbyDetailFetcher) {
            SearchWrapper result;
            switch (errorNo) {
                case 0:
                    result = (SearchWrapper) NearbyDetailFetcher.getInstance().getDetail();
                    // A success that brings no detail posts nothing.
                    if (result != null) {
                        Message.obtain(handler, MyLocationSearchController.SearchMessages.MSG_RESULT, result)
                                .sendToTarget();
                    }
                    break;
                case -1:
                    // Code -1 shows the fetcher's own message for its error type. All other codes
                    // are ignored.
                    int errorType = NearbyDetailFetcher.getInstance().getErrorType();
                    MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(),
                            NearbyDetailFetcher.getInstance().getErrorMessage(errorType));
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Turns taps on nearby-scene entries and typed keywords into page launches or keyword searches,
 * and relays search callbacks to a UI Handler as numbered messages. setHandler must be called
 * before results or notified city changes arrive, and register/unregister add and remove the
 * controller as a SearchResultFacade observer. searchKeyword reads the map status and current
 * location, builds a location square, and submits an area search or a city keyword search
 * depending on useCloudSearch. keyword, cityId, locX/locY and the latest results sit in public
 * fields shared with callers.
 */
package com.baidu.baidumaps.poi.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.event.DiscountHintHolder;
import com.baidu.baidumaps.common.event.DiscountHintModel;
import com.baidu.baidumaps.common.searchkey.AroundSearchConfig;
import com.baidu.baidumaps.nearby.adapter.HotWordConfig;
import com.baidu.baidumaps.nearby.config.NearbyPrefs;
import com.baidu.baidumaps.poi.launch.PoiPageLauncher;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.KeywordMapSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.time.TimeFormatter;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.SuggestParam;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NearbySearchController extends PoiCommonController {
    public SuggestParam searchResult;
    public PlaceResult detailResult;
    public Handler handler;
    public String keyword;
    public int cityId;
    /**
     * Fallback centre of the location square in searchKeyword when no discount hint applies; both
     * stay 0 unless a caller sets them.
     */
    public int locX = 0;
    public int locY = 0;
    /**
     * Picks the path in searchKeyword: true runs an area search with map and location bounds,
     * false a city keyword search.
     */
    public boolean useCloudSearch = false;
    public static final boolean ENABLED = true;
    public CityResult poiResult = null;
    private DiscountHintModel hintModel = null;
    private FragmentActivity activity;
    /**
     * One-shot flag: searchKeyword swaps the da_src value when it is set, then resets it.
     */
    public boolean isHotWeekSearch = false;

    public NearbySearchController(FragmentActivity activity) {
        this.activity = activity;
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void register() {
        SearchResultFacade.getInstance().addObserver(this);
    }

    @Override
    public void unregister() {
        SearchResultFacade.getInstance().removeObserver(this);
    }

    @Override
    public void onSearchResult(SuggestParam result) {
        super.onSearchResult(result);
        searchResult = result;
        handleClientResult(result, handler);
    }

    /**
     * With notify true this posts message 108 with the id in arg1, so handler must already be set.
     */
    public void setCityId(final int cityId, final boolean notify) {
        this.cityId = cityId;

        if (notify) {
            Message msg = Message.obtain();
            msg.what = 108;
            msg.arg1 = cityId;
            handler.sendMessage(msg);
        }
    }

    public Context getActivity() {
        return activity;
    }

    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onDetailResult(PlaceResult result) {
        super.onDetailResult(result);
        detailResult = result;
        // The message carries no data; the handler reads detailResult.
        Message.obtain(handler, 101)
                .sendToTarget();
    }

    /**
     * keyword is overwritten on every tap; names without a dedicated branch fall through to
     * searchKeyword.
     */
    public void onSceneClicked(String sceneName, View v) {
        keyword = sceneName;

        // Every scene click is logged first, whichever branch runs next. "cat" is "hot" only while
        // HotWordConfig reports the name as active.
        StatisticsManager sm = StatisticsManager.getInstance();
        sm.putParam("query", sceneName);
        sm.putParam("cat", HotWordConfig.isHotWordActive(getActivity(), sceneName) ? "hot" : "normal");
        sm.sendStatAction("nmv_near_more_group");

        if("外卖".equals(sceneName)) {
            // This name opens a bundled asset page in a web shell with no network check.
            PoiPageLauncher.launchWebShell("file:///android_asset/takeout/template/index.html", null, getActivity());
        } else if("地铁图".equals(sceneName) || "地铁线路".equals(sceneName)) {
            // Both subway names share one launcher; the first passes type 4, the second 5, each
            // with the stored cityId.
            int subwayType = "地铁图".equals(sceneName) ? 4
                    : 5;
            PoiPageLauncher.launchSubway(subwayType, cityId, getActivity());
        } else if("特色推荐".equals(sceneName)) {
            if (NetworkUtils.isSimReady(getAppContext())) {
                // The first-arrival flag is cleared only when cityId is a key in the travel city
                // map and the flag is still set; the page opens either way.
                boolean arriveTravelCity = AroundSearchConfig.getInstance().getTravelCities().containsKey(String.valueOf(cityId));
                if (arriveTravelCity && NearbyPrefs.getInstance().isFirstArriveTravelCity()) {
                    NearbyPrefs.getInstance().setFirstArriveTravelCity(false);
                }
                PoiPageLauncher.launchFeatureRecommend(getActivity());
            } else {
                MessageToast.show(getActivity(), "网络未连接，检查网络后重试");
            }
        }
        else if(Arrays.asList(new String[]{"著名景点", "特色美食", "购物", "宾馆", "机场车站"}).contains(sceneName)) {
            if(NetworkUtils.isSimReady(getAppContext())) {
                // This local shadows the field: these five names use the last located city from
                // AppPrefs, not the cityId from setCityId.
                int cityId = AppPrefs.getInstance().getLastLocCityId();
                PoiPageLauncher.launchRecommendDetail(sceneName, cityId, getActivity());
            }else {
                MessageToast.show(getActivity(), "网络未连接，检查网络后重试");
            }
        } else if("今夜特价".equals(sceneName)) {

            TimeFormatter timeFormat = TimeFormatter.now(TimeZone.getDefault());
            int hour = timeFormat.getHour();

            // Uses the default time zone: hour 18 only shows the toast, while hour 19 or hour 2
            // saves the click time and runs the search.
            if(hour >= 6 && hour < 19){
                MessageToast.show(getActivity(), "今夜特价酒店，19点起售，敬请期待！");
            } else {
                AppPrefs config = AppPrefs.getInstance();
                if(config != null){
                    config.setTonightHotelClickedDate(String.format("%s%s",  timeFormat.getDate() ,  timeFormat.getTime()));
                }


                searchKeyword(sceneName, true);

            }

            // The badge view comes from the tapped view's tag and is hidden after either hour
            // branch, so v must not be null here.
            View hotTag = (View)v.getTag(R.id.hot_icon);
            if (hotTag != null) {
                hotTag.setVisibility(View.GONE);
            }
        } else {
            searchKeyword(sceneName, true);
        }
    }

    @Override
    public void onSuggestResult(CityResult result) {
        super.onSuggestResult(result);
        poiResult = result;
        Message.obtain(handler, 102)
                .sendToTarget();
    }

    /**
     * Blank input or more than 99 characters after trimming is dropped silently here, whereas
     * searchKeyword shows a toast.
     */
    public void searchInCity(String keyWord,int cityId)
    {
        String key = keyWord.trim();
        if (key.length() == 0 || key.length() > 99)
            return;

        Point pt = new Point(0, 0);
        // Longitude and latitude are truncated to int; the point stays (0, 0) when no location is
        // available.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            pt.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            pt.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
        }
        KeywordMapSearchTask searchTask = new KeywordMapSearchTask(key,cityId,pt,null);
        SearchRequestManager.getInstance().runForceSearch(searchTask);
    }

    MapBound mapBound;

    public void searchKeyword(String keyWord, boolean isMore) {
        // keyword keeps the untrimmed input even when validation fails, and da_src is built from
        // it.
        keyword = keyWord;

        String key = keyWord.trim();
        // Trimming comes first, so an all-space keyword is rejected; any open progress dialog is
        // closed before returning.
        if (key.length() == 0 || key.length() > 99) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(), "搜索关键字超过最大长度99");
            return;
        }

        // 获取当前城市id和范围
        MapStatusSource provider = MapStatusSourceImpl.getInstance();
        int currentCityId = provider.getRoamCityId();

        MapStatus mapStatus = provider.getMapStatus();
        // This local shadows the mapBound field; it holds the visible map edges truncated to int
        // and goes only to the area search.
        MapBound mapBound = new MapBound();
        mapBound.leftBottomPt = new Point((int) mapStatus.bound.left, (int) mapStatus.bound.bottom);
        mapBound.rightTopPt = new Point((int) mapStatus.bound.right, (int) mapStatus.bound.top);

        int level = (int) mapStatus.level;

        ProgressDialogHelper.showDialogWithCancel(activity,
                null, "正在搜索您所需的信息...", cancelListener);
        MapBound mLocBound = new MapBound();

        DiscountHintModel mDiscountHintModel = DiscountHintHolder.getDiscountHintModel();

        int locationX = 0;
        int locationY = 0;
        int mR = 5000;
        // A hint overrides centre and radius only for these two keywords and only with a positive
        // count and its show flag set; "优惠" with num 0 falls back to locX/locY.
        if ("团购".equals(key) && mDiscountHintModel != null
                && mDiscountHintModel.groupon > 0 && mDiscountHintModel.showPrice) {
            locationX = mDiscountHintModel.position.x;
            locationY = mDiscountHintModel.position.y;
            mR = mDiscountHintModel.r;
        } else if ("优惠".equals(key) && mDiscountHintModel != null && mDiscountHintModel.num > 0
                && mDiscountHintModel.showNum) {
            locationX = mDiscountHintModel.position.x;
            locationY = mDiscountHintModel.position.y;
            mR = mDiscountHintModel.r;
        } else {
            locationX = locX;
            locationY = locY;
        }
        // Square of side 2 * mR: centre (1000, 2000) with mR 5000 spans (-4000, -3000) to (6000,
        // 7000).
        mLocBound.leftBottomPt = new Point(locationX - mR, locationY - mR);
        mLocBound.rightTopPt = new Point(locationX + mR, locationY + mR);

        Map<String, Object> locParams = new HashMap<String, Object>();
        locParams.put("bt", "nmainview_near_group_click");
        locParams.put("da_src", "poiSerchMoreMenu." + keyword);

        if(isHotWeekSearch){
            locParams.put("da_src", "poiSerchPG.hotw" + keyword);
            isHotWeekSearch=false;
        }

        Point pt = new Point(0, 0);
        if (LocationManager2.getInstance().isLocationAvailable()) {
            pt.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            pt.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
        }

        // Newlines are stripped after the length check, so the submitted key can be shorter than
        // the validated one.
        key = key.replace("\n", "");

        // The area search sends city, level, location square, map bound and position; the other
        // branch sends only key, city "0", position and params, and refreshes the mapBound field
        // first.
        if (useCloudSearch) {
            // 查询请求处理
            KeywordAreaSearchTask task = new KeywordAreaSearchTask(key, currentCityId, 0, level, mLocBound, mapBound, pt, locParams);
            SearchRequestManager.getInstance().runAreaSearch(task);
        } else {
            MapStatusSource mapInfo = MapStatusSourceImpl.getInstance();
            this.mapBound = mapInfo.getBound();
            CityKeywordSearchTask task = new CityKeywordSearchTask(key, String.valueOf(0), pt, locParams);
            SearchRequestManager.getInstance().runOneSearch(task);

        }
    }

    public void setMapBound(MapBound mapBound) {
        this.mapBound = mapBound;
    }

    float mapLevel;

    public void setMapLevel(float mapLevel) {
        this.mapLevel = mapLevel;
    }


}

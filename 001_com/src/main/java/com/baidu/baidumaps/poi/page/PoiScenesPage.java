/*
 * Shows a city's scene list and a header table of hot words, and turns taps on either into
 * searches run by a NearbySearchController. onCreate builds the controller. onCreateView inflates
 * the root view and list header. onViewStateRestored registers the controller, gives it a new
 * PageHandler, applies the page arguments and loads the scenes. onResume fills the hot-word table.
 * The controller reports back through the PageHandler, whose message codes lead to reloading
 * scenes, showing a place result, choosing among cities or the taxi action. A place result becomes
 * a suggestion dialog, a PoiListPage or a PoiDetailMapPage, and the list's scroll position is
 * saved on each tap so it can be restored on return.
 */
package com.baidu.baidumaps.poi.page;

import com.baidu.mapframework.location.LocationListener2;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.hotwords.HotWord;
import com.baidu.baidumaps.common.hotwords.HotWordsFetcher;
import com.baidu.baidumaps.common.searchkey.AroundSearchConfig;
import com.baidu.baidumaps.common.searchkey.PoiSearchConfig;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.nearby.adapter.SceneTableAdapter;
import com.baidu.baidumaps.nearby.view.ButtonA;
import com.baidu.baidumaps.nearby.view.NearbyTableLoader;
import com.baidu.baidumaps.poi.controller.NearbySearchController;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.Task;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.PlaceResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 附近场景大全
 */
@PageTask(taskName="com.baidu.baidumaps.MapsActivity")
public class PoiScenesPage extends BasePage{
     /**
     * 所在城市参数的key
     */
    public static final String CITY_ID_KEY = "com.baidu.map.city_id";
    /**
     * 地图状态的key
     */
    public static final String MAP_BOUNDS_KEY = "com.baidu.map.map_bounds";
    /**
     * 地图级别的key
     */
    public static final String MAP_LEVEL_KEY = "com.baidu.map.level";
    /**
     * 默认查询下标
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * 页面根视图
     */
    private View rootView;

    /**
     * 适配器
     */
    private SceneTableAdapter sceneAdapter;

    /**
     * 热门搜索控制器
     */
    private NearbySearchController poiController;

    /**
     * 列表滚动状态
     */
    private Parcelable listState;

    /**
     * 搜索来源
     */
    public String searchFrom = "search";

    /**
     * 城市id
     */
    private int cityId = 0;

    /**
     * 多城市对话框
     */
    private AlertDialog cityDialog = null;
    /**
     * The suggestion dialog built by showPinyinDialog; onDestroy closes it if it is still showing.
     */
    private AlertDialog suggestDialog = null;

    /**
     * 列表头部视图，包含热词表格
     */
    private View headerView;

    /**
     * 多点搜索城市列表
     */
    String[] cityNames = null;

    /**
     * 多点搜索城市代码
     */
    int[] cityCodes = null;

    /**
     * 定义ui操作使用的handler
     */
    private static PageHandler handler;

    /**
     * The controller is built only when the field is empty, so a page whose view is destroyed and
     * rebuilt keeps the same controller object and the values in its fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (poiController == null) {
            poiController = new NearbySearchController(getActivity());
        }
    }

    /**
     * Clearing rootView makes the next onCreateView inflate a fresh layout. The controller is
     * unregistered here and registered again in onViewStateRestored, so the two calls stay paired
     * across each view lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        handler = null;
        poiController.unregister();
        HotWordsFetcher.getInstance().clearCache();
    }

    private void dismissSuggestDialog() {
        // The field is cleared only when the dialog is showing. A hidden dialog is replaced by the
        // next show.
        if (suggestDialog != null && suggestDialog.isShowing()) {
            suggestDialog.dismiss();
            suggestDialog = null;
        }
    }

     /**
      * As with the suggestion dialog, the field is reset only when the dialog was showing.
      */
     private void dismissCityDialog() {
        if (cityDialog != null && cityDialog.isShowing()) {
            cityDialog.dismiss();
            cityDialog = null;
        }
    }

    /**
     * Any dialog still on screen is closed before the page is torn down.
     */
    @Override
    public void onDestroy() {
        dismissCityDialog();
        dismissSuggestDialog();
        super.onDestroy();
    }

    /**
     * Needs headerView from onCreateView. The hot words use this page's cityId field, which
     * changes only from the page arguments or a city-chooser choice. The controller is given back
     * its own city id with the flag set to true.
     */
    @Override
	public void onResume() {
		super.onResume();
		if (poiController != null) {
		    poiController.setCityId(poiController.cityId, true);
		}
		NearbyTableLoader.getInstance().showHotWords(
		        headerView.findViewById(R.id.hotwords_table),
		        cityId,
		        itemClickListener,
		        null, false);
	}

    /**
     * Pushes a history record naming MapsActivity and this page before another page starts.
     * openPoiList calls this, and openPoiDetail builds the same record inline.
     */
    public void recordHistory() {
        HistoryRecord record = new HistoryRecord(
                MapsActivity.class.getName(), PoiScenesPage.class.getName());
        TaskManagers.get().pushRecord(record);
    }

    /**
     * The root view is reused if it is still set. A header is added on every call, but
     * onDestroyView clears rootView, so each new layout gets one header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.setClickable(true);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_poi_scene, container, false);
        }
        /**
         * 列表顶部添加内边距视图
         */
        ListView listView = (ListView) rootView.findViewById(R.id.lv_poiscenes_container);
        // The list is passed only for layout parameters and the header is not attached here;
        // addHeaderView attaches it.
        headerView = inflater.inflate(R.layout.fragment_poi_scene_list_inner_padding,
                listView, false);
        listView.addHeaderView(headerView);
        return rootView;
    }

    /**
     * Runs after onCreateView and sets the page up: controller wiring first, then the arguments,
     * then the back button, then the scene list.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Bundle args = getPageArguments();
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText("更 多");
        rootView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        if (poiController != null) {
            // The handler is created after register and handed to the controller, so the
            // controller's messages reach this page instance through PageHandler.
            poiController.register();
            handler = new PageHandler(this);
            poiController.setHandler(handler);
        }
        // A missing CITY_ID_KEY reads as -1, so the whole block is skipped and the controller
        // keeps its earlier city, bounds and level.
        if (args != null && args.getInt(CITY_ID_KEY, -1) >= 0) {
            cityId = args.getInt(CITY_ID_KEY);
            int centerx = args.getInt("CenterPtX");
            int centery = args.getInt("CenterPtY");
            // Both centre values must be positive to be used. A missing CenterPtX reads as 0, so
            // the current location's longitude and latitude, cut to int, are used instead.
            if (centerx > 0 && centery > 0) {
                if (poiController != null) {
                    poiController.locX = centerx;
                    poiController.locY = centery;
                }
            } else {
                if (poiController != null) {
                    poiController.locX = (int) LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).longitude;
                    poiController.locY = (int) LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).latitude;
                }
            }
            if (poiController != null) {
                // An absent is_from_nearby reads as false and an absent level as 0. The flag later
                // chooses the taxi city and the isNearbySearch value passed to the result pages.
                poiController.useCloudSearch = args.getBoolean("is_from_nearby");
                poiController.setCityId(cityId, false);
                poiController.setMapBound((MapBound)args.getSerializable(MAP_BOUNDS_KEY));
                poiController.setMapLevel(args.getFloat(MAP_LEVEL_KEY));
            }
        }

        // 返回按钮
        rootView.findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Task task = getTask();
                if (task != null) {
                    task.goBack();
                }
            }
        });
        // The scene list is built for the controller's city id, not for this page's cityId field.
        loadScenes(poiController.cityId);
    }

    /**
     * Returns null when the page has no view, so callers check the result before using it.
     */
    public ListView getListView() {
        return getView() != null ? (ListView) getView().findViewById(R.id.lv_poiscenes_container) : null;
    }

    /**
     * Reached both from view setup and from handler message 108, which passes msg.arg1 as the city
     * id. The scene items are looked up by the city id as a string, and the old scroll position is
     * reapplied only when a state was saved and the page is being navigated back to.
     */
    private void loadScenes(int cityId) {
        if (getListView() != null) {
            sceneAdapter = new SceneTableAdapter(getActivity(), PoiSearchConfig
                    .getInstance().getSceneItems(String.valueOf(cityId)),
                    null, cityId);
            getListView().setAdapter(sceneAdapter);
            if (listState != null && isNavigateBack()) {
                getListView().onRestoreInstanceState(listState);
            }
            sceneAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存位置状态， 回来的时候使用
                    listState = getListView().onSaveInstanceState();
                    // The controller identifies the scene by the tapped view's tag text.
                    poiController.onSceneClicked(v.getTag().toString(), v);
                }
            });
        }
    }

    /**
     * Chooses what the dialog lists. With a suggest query whose count is above 0, the pinyin words
     * win only if their correction count is larger. For example, correction 3 with count 2 lists
     * the pinyin words, while 2 with 2 lists the suggested queries. With no suggestions, the
     * pinyin words are used. If the chosen source has a count of 0, the items stay null.
     */
    public void showPinyinDialog(PlaceResult poiResult) {
        boolean isGotoPinyin = true;
        String[] msarrPinYinOrig = null;
        if (poiResult.getSuggestQuery() != null
                && poiResult.getSuggestQuery().count > 0) {
            if (poiResult.getPyCorrect().correction > poiResult.getSuggestQuery().count) {
                isGotoPinyin = true;
            } else {
                isGotoPinyin = false;
            }
        }
        if (isGotoPinyin) {
            poiResult.new PyCorrection();
            PlaceResult.PyCorrection py = poiResult.getPyCorrect();
            if (py.correction > 0)
                msarrPinYinOrig = py.words;
        } else {
            poiResult.new SuggestQuery();
            PlaceResult.SuggestQuery su = poiResult.getSuggestQuery();
            if (su.count > 0) {
                msarrPinYinOrig = su.queries;
            }
        }
        final String[] msarrPinYin = msarrPinYinOrig;
        // Captured now, so a later tap searches in the city of this result even if the page's city
        // changes.
        final int cityCode = poiResult.getCurrentCity().cityCode;
        // Any earlier dialog is dismissed and a new one is built with this call's items and city
        // code.
        dismissSuggestDialog();
        suggestDialog = null;
        if (suggestDialog == null) {
            suggestDialog = new AlertDialog.Builder(getActivity()).setTitle(
                    "您是不是要找 :").setItems(msarrPinYin, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards against a null list or an index past its end.
                    if (msarrPinYin == null || msarrPinYin.length <= which) {
                        return;
                    }
                    msarrPinYin[which] = msarrPinYin[which].trim();
                    // The item is trimmed in place before the check. An empty keyword, or one
                    // longer than 99 characters such as a 100-character keyword, closes the
                    // progress dialog and shows a toast without searching.
                    if (msarrPinYin[which].length() == 0
                            || msarrPinYin[which].length() > 99) {
                        ProgressDialogHelper.dismissDialog();
                        MessageToast.show(BaiduMapApplication.getInstance()
                                .getApplicationContext(), "搜索关键字超过最大长度99");
                        return;
                    }
                    // Stays null when no location is available, and the search task is given null
                    // for its location.
                    Point loc = null;
                    if (LocationManager2.getInstance().isLocationAvailable()) {
                        loc = new Point((int) LocationManager2.getInstance()
                                .getLocation((LocationListener2.CoordType) null).longitude,
                                (int) LocationManager2.getInstance()
                                        .getLocation((LocationListener2.CoordType) null).latitude);
                    }
                    // Starts a city keyword search at result page DEFAULT_INDEX, which is 0, in
                    // the captured city.
                    SearchRequestManager.getInstance().runOneSearch(
                            new CityKeywordSearchTask(msarrPinYin[which],
                                    String.valueOf(cityCode), DEFAULT_INDEX,
                                    null, 0, loc, null));
                }
            }).create();
        }
        suggestDialog.show();
    }

    /**
     * 显示搜索结果
     */
    private void dispatchResult() {
        // Reached from handler message 101. With no result stored on the controller, nothing
        // happens.
        PlaceResult result = poiController.detailResult;
        if (result == null) {
            return;
        }
        // A pinyin correction with no POI list goes to the suggestion dialog. Otherwise
        // MapDataUtil decides between the list page and the detail page.
        if ((result.getPyCorrect()) != null
                && (result.getPyCorrect().correction > 0)
                && result.getPoiInfo() == null) {
            showPinyinDialog(result);
        } else if (MapDataUtil.shouldShowList(result)) {
            openPoiList();
        } else {
            openPoiDetail(result);
        }
    }

    /**
     * 显示多点城市列表
     */
    private boolean showCityChooser() {
        // Reached from handler message 102. It returns false when there is no city result or its
        // city list is empty, and in that case no dialog is shown.
        CityResult result = poiController.poiResult;
        if (result == null) {
            return false;
        }
        ArrayList<CityResult.CityItem> arrayCitys = new ArrayList<CityResult.CityItem>();
        arrayCitys = result.getCitys();
        if (null == arrayCitys || arrayCitys.size() <= 0) {
            return false;
        }
        if (arrayCitys.size() > 0) {
            cityNames = new String[arrayCitys.size()];
            cityCodes = new int[arrayCitys.size()];
        }
        for (int i = 0; i < arrayCitys.size(); i++) {
            // Each label is "name(count)". cityCodes is filled at the same index, so a tapped row
            // maps straight to its city code.
            cityNames[i] = arrayCitys.get(i).cityName + "(" + arrayCitys.get(i).count + ")";
            cityCodes[i] = arrayCitys.get(i).cityId;
        }
        // Any earlier dialog is dismissed and a new one is built with this call's labels. Both
        // arrays are cleared after a choice.
        dismissCityDialog();
        cityDialog = null;
        if (cityDialog == null) {
            cityDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("在下列城市找到相关")
                    .setItems(cityNames, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The keyword is read from the controller when the row is tapped.
                            // Setting cityId here makes the next onResume load hot words for the
                            // chosen city.
                            String keyword = poiController.keyword;
                            if (cityNames != null && cityCodes != null) {
                                cityId = cityCodes[which];
                                startSearch(keyword, cityCodes[which]);
                            }
                            cityCodes = null;
                            cityNames = null;
                        }
                    }).create();
        }
        cityDialog.show();
        return true;
    }

    /**
     * 开始搜索
     */
    private void startSearch(String strSearchKey, int iCityID) {
        // The progress dialog is cancellable through the controller's cancelListener, and it is
        // shown before the search starts.
        ProgressDialogHelper
                .showDialogWithCancel(
                        getActivity(),
                        null,
                        "正在搜索您所需的信息...",
                        poiController.cancelListener);
        poiController.searchInCity(strSearchKey, iCityID);
    }

    /**
     * 一键召车
     */
    public void callTaxi() {
        // Uses the roaming city, or the last located city when the search came from nearby. A city
        // without taxi service gets one toast. A missing taxi component gets a different toast.
        // Otherwise the taxi category is launched.
        int cityid = MapStatusSourceImpl.getInstance().getRoamCityId();
        if (poiController.useCloudSearch) {
            cityid = AppPrefs.getInstance().getLastLocCityId();
        }
        boolean isHasTaxi = AroundSearchConfig.getInstance()
                .isTaxiCity(String.valueOf(cityid));
        if (!isHasTaxi) {
            MessageToast.show(getActivity(), getActivity().getString(R.string.no_taxi_tip));
        } else if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI)) {
            ComponentManager.getInstance().launchCategoryWithLog(PageCategory.TAXI);
        } else {
            MessageToast.show(getActivity(), getString(R.string.no_service_tip));
        }
    }

    public void openPoiList() {

        // Everything after this depends on a stored result. The place name stays null when the
        // result has no place parameter.
        PlaceResult result = poiController.detailResult;
        if (result == null) {
            return;
        }

        Bundle bundle = new Bundle();

        String placeName = null;
        if (poiController != null && poiController.detailResult != null
                && poiController.detailResult.getPlaceParam() != null) {
            placeName = poiController.detailResult.getPlaceParam().query;
        }

        bundle.putString("placename", placeName);
        bundle.putInt("PageIndex", 0);
        bundle.putInt("ResultKey", 1);
        bundle.putString("SearchFrom", searchFrom);
        if (poiController != null && poiController.keyword != null) {
            bundle.putString("SearchKey", poiController.keyword);
        }

        if (poiController.useCloudSearch) {
            bundle.putBoolean("isNearbySearch", true);
        } else {
            bundle.putBoolean("isNearbySearch", false);
        }

        MapStatusSource msSource = MapStatusSourceImpl.getInstance();
        // These stay at (0, 0) when no location is available. CenterPtX and CenterPtY carry the
        // user's location here, while the box below is built around the map centre.
        int centerx = 0;
        int centery = 0;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            LocationManager2.LocationInfo loc = LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null);
            centerx = (int) loc.longitude;
            centery = (int) loc.latitude;
        }
        // The box spans radius on each side of the map centre. With centre (12000, 4000) and
        // radius 5000, the left-bottom point is (7000, -1000) and the right-top point is (17000,
        // 9000).
        int radius = 5000;
        MapStatus mapSt = msSource.getMapStatus();
        if (mapSt != null) {
            bundle.putInt("LeftBottomPtX", (int)mapSt.centerPtX - radius);
            bundle.putInt("LeftBottomPtY", (int)mapSt.centerPtY - radius);
            bundle.putInt("RightTopPtX", (int)mapSt.centerPtX + radius);
            bundle.putInt("RightTopPtY", (int)mapSt.centerPtY + radius);
            // The level is cut to int, so 15.7 is stored as 15.
            bundle.putInt("MapLevel", (int)mapSt.level);
        }

        bundle.putString("NearByName", "更多");
        bundle.putInt("CenterPtX",centerx);
        bundle.putInt("CenterPtY", centery);
        bundle.putInt("SearchRadius", radius);
        // LocX and LocY come straight from the location manager, without the availability check
        // used for the centre values.
        bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
        bundle.putInt("LocY", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
        // The controller's cached response string is passed on, so the list page gets the same
        // data this page holds.
        bundle.putSerializable("JsonData", poiController.getCachedString());

        // The list page's timer starts and the history record is pushed before the page is
        // launched.
        PageTimerImpl.getInstance().onPageStart("PoiListPG", System.currentTimeMillis());
        recordHistory();
        TaskManagers.get().startPage(getActivity(), PoiListPage.class.getName(),bundle);
    }

    // 打开详情页
    public void openPoiDetail(PlaceResult result) {
        // With no result or no POI list, a toast is shown and no page opens.
        if (result == null || (result != null && result.getPoiInfo() == null)) {
            MessageToast.show(getActivity(), "获取详情失败");
            return;
        }
        // The first POI supplies the name, point and extras. ispoilist is true only when the
        // result holds more than one POI.
        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) result.getPoiInfo().get(0);
        int size = result.getPoiInfo().size();
        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", 0);

        if (size > 1)
            bundle.putBoolean("ispoilist", true);
        else
            bundle.putBoolean("ispoilist", false);

        if (poi.extras != null) {
            bundle.putString("placename", (String) poi.extras.get("src_name"));
        }
        // 关键字
        if (poiController != null && poiController.keyword != null) {
            bundle.putString("SearchKey", poiController.keyword);
        }

        MapStatusSource msSource = MapStatusSourceImpl.getInstance();
        MapStatus st = msSource.getMapStatus();
        // The map centre is copied, cut to int, and SearchRadius is set to 0, unlike the list
        // page's 5000.
        bundle.putInt("CenterPtX", (int)st.centerPtX);
        bundle.putInt("CenterPtY", (int)st.centerPtY);
        bundle.putInt("SearchRadius", 0);

        int mlocX = 0;
        int mlocY = 0;
        // Location values default to 0 when no location is available.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            mlocX = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            mlocY = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
        }
        bundle.putInt("LocX", mlocX);
        bundle.putInt("LocY", mlocY);

        // Keys and result fields pair as written: SearchType gets pageSize, strategy gets language
        // and qid gets status.
        bundle.putInt("SearchType", result.pageSize);
        bundle.putString("strategy", result.language);
        bundle.putString("qid", result.status);
        bundle.putInt("CityId", result.getCurrentCity().cityCode);
        bundle.putString("poi_name", poi.name);
        bundle.putInt("poiX", poi.point.x);
        bundle.putInt("poiY", poi.point.y);
        bundle.putBoolean("fromsearch", true);

        if (poiController != null && poiController.useCloudSearch) {
            bundle.putBoolean("isNearbySearch", true);
        } else {
            bundle.putBoolean("isNearbySearch", false);
        }

        // AccFlag is 1 when the result reports a further page and 0 otherwise.
        if (result.hasNext) {

            bundle.putInt("AccFlag", 1);

        } else {

            bundle.putInt("AccFlag", 0);
        }

        // Rating, price, image and comment count are copied only for POIs of type 0 that have
        // extras.
        if (poi.extras != null && poi.type == 0) {
            bundle.putString("placerate", (String) poi.extras.get("overall_rating"));
            bundle.putString("price", (String) poi.extras.get("price"));
            bundle.putString("ImageUrl", (String) poi.extras.get("image"));
            try {
                // A comment_num of "12" becomes 12. A missing or non-numeric value throws, the
                // exception is swallowed, and CommentNum is simply left out.
                bundle.putInt("CommentNum", Integer.valueOf((String) poi.extras.get("comment_num")));
            } catch (Exception e) {

            }
        }

        bundle.putSerializable("JsonData", poiController.getCachedString());
        // The same record recordHistory pushes, with the activity name written as a literal
        // string.
        HistoryRecord record = new HistoryRecord(
                "com.baidu.baidumaps.MapsActivity", PoiScenesPage.class.getName());
        TaskManagers.get().pushRecord(record);
        TaskManagers.get().startPage(getActivity(), PoiDetailMapPage.class.getName(),bundle);
    }

    /**
     * Holds the page through a WeakReference, so a queued message does not keep the page
     * reachable. Once the page is collected, handleMessage drops the message.
     */
    static class PageHandler extends Handler{

        WeakReference<PoiScenesPage> pageRef;

        PageHandler(PoiScenesPage myview) {
            this.pageRef = new WeakReference<PoiScenesPage>(myview);
        }

        @Override
        public void handleMessage(Message msg) {
            PoiScenesPage thisPage = pageRef.get();
            if (thisPage == null) {
                return;
            }
            // arg1 is read for every message but used only by code 108, where it is the city id
            // for the scene list.
            int result = msg.arg1;
            // Code 108 reloads the scenes, 101 shows the stored place result, 102 opens the city
            // chooser and 112 runs the taxi action. Any other code is ignored.
            switch (msg.what) {
                case 108: {
                    thisPage.loadScenes(result);
                }
                    break;
                case 101:{
                    thisPage.dispatchResult();
                }
                    break;
                case 102:
                    thisPage.showCityChooser();
                    break;
                case 112:
                    thisPage.callTaxi();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hot-word tap handler given to the hot-word table in onResume. The tapped view's tag text
     * becomes the search keyword.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override // 热门搜索回调函数
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            // 去除红色提示
            Object obj = view.getTag(R.id.tag_hotword);
            // Marks the hot word as seen and removes the button's red point, then redraws it so
            // the change shows at once.
            if (obj != null && obj instanceof HotWord) {
                ((HotWord) obj).setHot(false);
            }

            if (view instanceof ButtonA) {
                ((ButtonA) view).setRedPoint(null);
                ((ButtonA) view).invalidate();
            }
            // The scroll position is saved for restoring on return, and the search is flagged as a
            // hot-word search before it starts.
            listState = getListView().onSaveInstanceState();
            poiController.isHotWeekSearch = true;
            poiController.searchKeyword(
                    view.getTag().toString(),
                    true);
        }
    };

    /**
     * Fixed name under which this page identifies itself to the page framework.
     */
    @Override
    public String getPageName() {
        return "MoreCatePG";
    }
}

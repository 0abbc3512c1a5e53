/*
 * Shows one recommended theme as a list of points of interest under a strip of the shared map,
 * with matching markers drawn on that map. Arguments supply the theme id and header texts.
 * loadThemeMap either asks SearchManager for the details or, on back navigation, reuses those
 * already held by PersonalCenterManager. The reply comes back through update, and
 * showThemeMapDetails turns it into JSON, parses it into searchResult and the adapter, then calls
 * showPoisOnMap. Scrolling the list moves the map's vertical offset. Leaving the page restores the
 * captured map state and clears the markers.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.common.util.MapStateSaver;
import com.baidu.baidumaps.personalcenter.PersonalCenterManager;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.baidumaps.tour.TourDataUtils;
import com.baidu.baidumaps.ugc.usercenter.adapter.ListRecommendDetailsAdapter;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapDetails;
import com.baidu.baidumaps.ugc.usercenter.model.thememap.ThemeMapItem;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayManager;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.search.SearchManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

@PageTask(taskName="com.baidu.baidumaps.MapsActivity")
public class ListRecommendDetailsPage extends BasePage implements
        TitleBar.TitleBarListener, Observer {
    /**
     * Shared instance taken from MapViewManager in initViews, not created here; onDestroy puts the
     * 3D gesture setting back from preferences.
     */
    MapGLSurfaceView mapView = null;
    MapController mapController = null;
    /**
     * Set in initViews and used as the width of the box the map zoom is fitted into.
     */
    private int screenWidth;
    private FrameLayout mapContainer;
    private ListView listView = null;
    private ListRecommendDetailsAdapter adapter;
    private View rootView;
    private Button rightButton;
    /**
     * Read with getInt from the arguments and sent to the search as a decimal string.
     */
    private long themeId = 0;// 主题ID
    private String themeTitle = null;// 主题推荐的标题
    private String themeDesc = null;// 主题推荐的描述
    private String themeCreator = null;// 创建者
    private int attentionCount = 0;// 关注
    /**
     * Captures the map state on a fresh resume; resetMapState restores it when the page is left.
     */
    private MapStateSaver locator = null;
    LinearLayout headerView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView creatorView;
    public TextView favoriteCountView;
    // 推荐的数据信息
    String poiJson = null;
    /**
     * 143 density-independent pixels converted to pixels, with +0.5 rounding: at density 3.0,
     * 143*3+0.5 = 429.5, truncated to 429.
     */
    private static final int headerHeight = (int) (143 * DeviceInfo
            .getInstance().getDensity() + 0.5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments there is no theme to load, so the map is restored and the page is left
        // at once.
        Bundle bundle = getArguments();
        if (bundle == null) {
            this.resetMapState();
            this.getTask().goBack();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_tour_recommend, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews assigns mapController, so it must run before the MapStateSaver below is built
        // from it.
        initViews();

        if (this.locator == null) {
            locator = new MapStateSaver(mapController);
        }
        // Registers for update callbacks; onPause removes this observer and onResume adds it
        // again.
        PersonalCenterManager.getInstance().addObserver(this);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // These values feed the search query in loadThemeMap and the SearchKey passed to the
            // pages opened from here.
            themeId = bundle.getInt(
                    "com.baidu.BaiduMap.THEME_MAP_BUNDLE_THEMEID", 0);
            themeTitle = bundle.getString("com.baidu.BaiduMap.THEME_MAP_BUNDLE_TITLE");
            themeDesc = bundle.getString("com.baidu.BaiduMap.THEME_MAP_BUNDLE_DESC");
            themeCreator = bundle.getString("com.baidu.BaiduMap.THEME_MAP_BUNDLE_CREATEBY");
            attentionCount = bundle.getInt("com.baidu.BaiduMap.THEME_MAP_BUNDLE_ATTNUM", 0);
        }
        loadThemeMap(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll listener shifts the map's yOffset, so it is reset to 0 here to keep that
        // shift off the next page.
        PersonalCenterManager.getInstance().deleteObserver(this);
        MapStatus st = mapView.getMapStatus();
        st.yOffset = 0;
        mapView.setMapStatus(st);
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is captured only on a fresh entry, so returning from a detail page does not
        // overwrite the map state saved before this page appeared.
        adapter.updateShowPicFlag();
        if(!this.isNavigateBack()){
            locator.captureState();
        }
        PersonalCenterManager.getInstance().addObserver(this);
        // Redraws the markers when the list already has data, for example after another page has
        // changed the overlays.
        if (adapter.getItems() != null) {
            showPoisOnMap();
        }
    }

    /**
     * 加载主题地图详情
     *
     * @param lastPageReloadFlag
     *            是否显示加载提示
     */
    public void loadThemeMap(boolean lastPageReloadFlag) {
        // The progress dialog is shown only on a fresh entry; update dismisses it.
        if (lastPageReloadFlag && !isNavigateBack()) {
            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
        }

        if (!isNavigateBack()) {
            // The result is not returned here; it arrives later through update.
            SearchManager.getInstance().search(0, 10, "mapclient", themeId + "", 1);
        } else
        /** 返回本页时优先使用已有数据 **/
        {
            // On back navigation the cached details are reused, and a new request is made only
            // when none are cached.
            ThemeMapDetails themeMapDetails = PersonalCenterManager.getInstance().getThemeMapDetails();
            if (themeMapDetails != null) {
                showThemeMapDetails(themeMapDetails);
            } else {
                SearchManager.getInstance().search(0, 10, "mapclient",
                        themeId + "", 1);
            }

        }

    }

    private void initViews(){
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initTitleBar();

        headerView = (LinearLayout) View.inflate(getActivity(), R.layout.list_recommend_details_header, null);
        titleView = (TextView) headerView
                .findViewById(R.id.theme_map_title);
        descriptionView = (TextView) headerView
                .findViewById(R.id.theme_map_description);
        creatorView = (TextView) headerView
                .findViewById(R.id.theme_map_creator);
        favoriteCountView = (TextView) headerView
                .findViewById(R.id.thememap_favnum);

        mapView = MapViewManager.getInstance().getMapView();
        // Long click, road display and 3D gestures are switched off for this page.
        mapView.setLongClickable(false);
        mapController = mapView.getMapController();
        mapController.setRoadEnabled(false);
        mapController.set3DGestureEnabled(false);

        mapContainer = (FrameLayout) rootView.findViewById(R.id.mapview_container);
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new ListRecommendDetailsAdapter(getActivity());

        // The first header is an empty spacer headerHeight pixels tall; tapping it opens the map
        // search.
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        header.setOnClickListener(mapClickListener);
        // Spacer is selectable so its click listener fires; the text header added next is not
        // selectable.
        listView.addHeaderView(header, null, true);
        listView.addHeaderView(headerView, null, false);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // ListView wraps the adapter when headers are added, and header rows report id -1,
                // so this skips both headers; the id is then used as the index into searchResult's
                // place list, which relies on the adapter's ids following list order.
                if (arg3 >= 0) {
                    StatisticsManager.getInstance().sendStatAction("ugc_didian_click");
                    openPoiDetail((int) arg3);
                }
            }

        });

        titleView.setText(themeTitle);
        descriptionView.setText(themeDesc);
        creatorView.setText(themeCreator);
        // Favorite count is shown only at 3 or more; 2 hides the view.
        if (attentionCount >= 3) {
            favoriteCountView.setVisibility(View.VISIBLE);
            favoriteCountView.setText(attentionCount+"收藏");
        } else {
            favoriteCountView.setVisibility(View.GONE);
        }
        // Hidden until showThemeMapDetails fills it with the fetched data.
        headerView.setVisibility(View.INVISIBLE);
    }

    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMapSearch();
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The map follows only while the spacer header is the first visible row. Its top goes
            // negative as it scrolls up: with a header offset of 610 and a top of -50, yOffset
            // becomes 660. Once the spacer scrolls out of view, the last offset stays.
            if (firstVisibleItem == 0) {
                View headView = view.getChildAt(firstVisibleItem);
                if (headView != null) {
                    int offsetY = headView.getTop();
                    MapStatus st = mapView.getMapStatus();
                    st.yOffset = getHeaderOffset() - offsetY;
                    mapView.setMapStatus(st);
                }
            }
        }
    };

    private int getHeaderOffset() {
        // Difference between half the screen height and the middle of the spacer strip, with the
        // strip taken to start 45dp down. At height 1920 and density 3: listTop = 429 + 135 = 564,
        // and 960 - 564 + 214.5 = 610.5, which truncates to 610.
        int height = DeviceInfo.getInstance().getScreenHeight();
        int listTop = headerHeight + (int) (45.0F
                * DeviceInfo.getInstance().getDensity() + 0.5);
        int ret = (int) (height / 2.0 - listTop
                + headerHeight / 2.0);
        return ret;
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        mTitleBar.setTitle("榜单推荐详情");
        // The right button is labelled as the map entry; onRightClick opens the map search.
        rightButton = (Button) mTitleBar.findViewById(R.id.title_btn_right);
        rightButton.setText("地图");
        mTitleBar.setTitleBarListener(this);
        mTitleBar.setRightVisible(true);
    }

    @Override
    public void onLeftClick(View v) {
        StatisticsManager.getInstance().sendStatAction("ugc_back_click");
        // Map state is restored before leaving so the previous page gets back its own zoom, center
        // and overlays.
        this.resetMapState();
        this.getTask().goBack();
    }


    @Override
    public void onRightClick(View v) {
        openMapSearch();
    }

    /**
     * Filled by TourDataUtils.parsePoiListJson; its page size, language, status, city and place
     * list are read later when pages are opened.
     */
    PlaceResult searchResult = new PlaceResult();

    private void resetMapState() {
        // locator can still be null when onCreate leaves before onViewCreated has run.
        if (locator != null) {
            locator.restoreState();
        }
        // 移除poi点
        MapOverlayManager.getInstance().clear();
        MapOverlayManager.getInstance().setData(null);
        MapOverlayManager.getInstance().setVisible(false);
        MapOverlayManager.getInstance().refresh();
    }

    /**
     * 跳转至：poi搜索结果列表
     */
    public void openMapSearch() {
        Bundle bundle = new Bundle();
        // These flags open PoiDetailMapPage in list mode, keyed by the theme title and starting at
        // index 0.
        bundle.putBoolean("fromsearch", true);
        bundle.putBoolean("fromtravel", true);
        bundle.putBoolean("ispoilist", true);
        bundle.putBoolean("is_from_listRecommendDetails", true);
        bundle.putInt("SearchType", searchResult.pageSize);
        bundle.putString("SearchKey", themeTitle);
        bundle.putInt("poiindex", 0);

        TaskManagers.get().startPage(getActivity(), PoiDetailMapPage.class.getName(),
                bundle);

    }

    /********************************* 网络请求回调函数 **********************************/
    @Override
    public void update(Observable observable, Object data) {
        // Dismisses the dialog on every notification, before the source is checked.
        ProgressDialogHelper.dismissDialog();
        boolean isPersonalCenter = false;
        if (observable instanceof PersonalCenterManager) {
            isPersonalCenter = true;
        }

        if (isPersonalCenter) {
            // data must be an Integer: another type fails the cast, and null fails when the switch
            // unboxes it. Code 30 means the details loaded, and 2000 means the result is empty.
            Integer type = (Integer) data;
            switch (type) {
                case 30: { // 主题地图详情请求成功
                    PersonalCenterManager mgr = (PersonalCenterManager) observable;
                    ThemeMapDetails themeMapListType = mgr.getThemeMapDetails();
                    showThemeMapDetails(themeMapListType);
                    break;
                }
                case 2000:{// 搜索结果为空
                    MessageToast.show(getActivity(), "未搜索到结果");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 展示详情
     *
     * @param themeMapListType
     */
    private void showThemeMapDetails(ThemeMapDetails themeMapListType) {
        // Only the first entry of the details is used; an empty list makes get(0) throw.
        ThemeMapItem themeMapItem = (ThemeMapItem) themeMapListType.getDetails().get(0);
        titleView.setText(themeMapItem.title);
        descriptionView.setText(themeMapItem.description);
        // An empty creator hides the view instead of showing a bare suffix.
        if (TextUtils.isEmpty(themeMapItem.creator)) {
            creatorView.setVisibility(View.GONE);
        } else {
            creatorView.setText(themeMapItem.creator + "创建");
            creatorView.setVisibility(View.VISIBLE);
        }

        if (themeMapItem.favoriteCount >= 3) {
            this.favoriteCountView.setVisibility(View.VISIBLE);
            this.favoriteCountView.setText(themeMapItem.favoriteCount+"收藏");
        } else {
            this.favoriteCountView.setVisibility(View.GONE);
        }


        // 构建数据数据
        StringBuffer buffer = new StringBuffer();
        // Wraps the raw pois text as {"result_type":11,"pois":<poisJson>}, which is the form that
        // both the parser and the overlay receive.
        buffer.append("{\"result_type\":" + 11 + ",");
        buffer.append("\"pois\":" + themeMapItem.poisJson + "}");// 有结果的时候
        poiJson = buffer.toString();

        ArrayList<SearchParams> poiItems = null;
        try {
            // Parsing fills searchResult as a side effect. On a JSONException, poiItems stays null
            // and the adapter keeps whatever it held before.
            poiItems = TourDataUtils.parsePoiListJson(new JSONObject(poiJson),
                    searchResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (poiItems != null && poiItems.size() > 0) {
            adapter.setItems(poiItems);
            adapter.notifyDataSetChanged();

        }
        // The header is shown even when no items were parsed.
        headerView.setVisibility(View.VISIBLE);
        showPoisOnMap();
    }

    private void showPoisOnMap() {
        if (poiJson != null && !poiJson.equalsIgnoreCase("")) {
            // Both the JSON text and the parsed result are stored in the facade under the same
            // first argument, in slots 0 and 1.
            SearchResultFacade.getInstance().setResult(1, poiJson, 0);
            SearchResultFacade.getInstance().setResult(1, searchResult, 1);

            // 画点
            MapOverlayManager.getInstance().clear();
            MapOverlayManager.getInstance().setData(poiJson);
            MapOverlayManager.getInstance().setVisible(true);
            MapOverlayManager.getInstance().refresh();

            MapStatus st = mapView.getMapStatus();
            float currentZoom = st.level;

            // A null bound keeps the current zoom and center; only the yOffset below is still
            // applied.
            MapBound bound = MapDataUtil.computeBound(searchResult);

            if(bound != null){
                // Zoom is fitted so all points fit a box the width of the screen and the height of
                // the spacer strip.
                float level = mapView.calculateZoomLevelForSize(bound,
                        screenWidth, headerHeight);
                st.level = level;
                // Center is the midpoint of the bound: x values 100 and 300 give 200.
                st.centerPtX = (bound.leftBottomPt.x + bound.rightTopPt.x) / 2;
                st.centerPtY = (bound.leftBottomPt.y + bound.rightTopPt.y) / 2;
            }

            // Shifts the map so the fitted center lands at the middle of the strip rather than the
            // screen.
            st.yOffset = getHeaderOffset();
            mapView.setMapStatus(st);
        }

    }

    private void openPoiDetail(int index) {
        // An index past the parsed list returns silently without opening anything.
        if (searchResult.getPoiInfo() == null ||
                searchResult.getPoiInfo().size() <= index) {
            return;
        }
        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchResult.getPoiInfo().get(index);

        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", index);
        bundle.putBoolean("ispoilist", false);
        // Both placename and PlaceType take the src_name extra.
        if (poi.extras != null) {
            bundle.putString("placename",
                    (String) poi.extras.get("src_name"));
            bundle.putString("PlaceType",
                    (String) poi.extras.get("src_name"));
        }
        bundle.putString("SearchKey", themeTitle);
        bundle.putInt("CenterPtX", poi.point.x);
        bundle.putInt("CenterPtY", poi.point.y);
        // searchResult fields are forwarded under these keys as they stand.
        bundle.putInt("SearchType",
                searchResult.pageSize);
        bundle.putString("strategy",
                searchResult.language);
        bundle.putString("qid",
                searchResult.status);
        // getCurrentCity() must be non-null once a result has been parsed.
        bundle.putInt("CityId", searchResult
                .getCurrentCity().cityCode);
        bundle.putBoolean("fromsearch", false);
        bundle.putString("SearchFrom", "lyzs");
        bundle.putInt("AccFlag", 0);

        // Rating, price, image and comment count are passed only for type 0 places that carry
        // extras.
        if (poi.extras != null
                && poi.type == 0) {
            bundle.putString("placerate", (String) poi.extras
                    .get("overall_rating"));
            bundle.putString("price",
                    (String) poi.extras.get("price"));
            bundle.putString("ImageUrl",
                    (String) poi.extras.get("image"));

            // A missing or non-numeric comment_num throws inside this block and is ignored, so the
            // key is simply left out.
            try {
                bundle.putInt("CommentNum",
                        Integer.valueOf((String) poi.extras
                                .get("comment_num")));
            } catch (Exception e) {
            }
        }

        bundle.putString("uid", poi.address);
        bundle.putInt("poitype", poi.type);
        // The string fields below are put only when they are non-empty.
        if (poi.url != null) {
            if (poi.url.length() > 0) {
                bundle.putString("tel", poi.url);
            }
        }

        if (poi.name != null) {
            if (poi.name.length() > 0)
                bundle.putString("poi_name", poi.name);
        }

        if (poi.phone != null) {
            if (poi.phone.length() > 0)
                bundle.putString("poi_addr", poi.phone);
        }

        bundle.putInt("poiX", poi.point.x);
        bundle.putInt("poiY", poi.point.y);
        TaskManagers.get().startPage(getActivity(), PoiPlaceDetailPage.class.getName(),
                bundle);

    }

    public String formatDistance(int nDistance) {
        String strDistance;
        // Values are truncated, not rounded: 57 gives 57m, 456 gives 450m, 3000 gives 3km, 3456
        // gives 3.4km, 3050 gives 3.0km, and 12345 gives 12km. Negative values fall into the first
        // branch.
        if (nDistance < 100) {
            strDistance = String.format("%dm", nDistance);
        } else if (nDistance < 1000) {
            strDistance = String.format("%dm", nDistance / 10 * 10);
        } else if (nDistance < 10000) {
            if (nDistance % 1000 == 0) {
                strDistance = String.format("%dkm", nDistance / 1000);
            } else {
                strDistance = String.format("%d.%dkm", nDistance / 1000,
                        nDistance % 1000 / 100);
            }
        } else {
            strDistance = String.format("%dkm", nDistance / 1000);
        }
        return strDistance;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Restores the user's 3D gesture preference on the shared map before this page drops its
        // controller.
        boolean is3d = AppPrefs.getInstance().is3DGesture();
        mapController.set3DGestureEnabled(is3d);
        mapController = null;
        // Runs after mapController is cleared; resetMapState relies on locator and the overlay
        // manager, not on that field.
        resetMapState();
        super.onDestroy();
    }

}

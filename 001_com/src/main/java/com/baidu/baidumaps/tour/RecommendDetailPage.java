/*
 * Shows a recommendation's places as a list beneath a strip of the shared map, and keeps the map
 * fitted to those places. Views and the presenter are set up in onViewCreated. On each resume the
 * page refreshes the header, then either shows data the presenter already holds or starts loadMore
 * behind a progress dialog; loadListener later fills the adapter, header texts and map. A spacer
 * row headerHeight tall sits at the top of the list, the same height used to fit the places on the
 * map, and scrolling the top of the list shifts the map's yOffset. Map controller state is
 * captured at setup and restored in onDetach.
 */
package com.baidu.baidumaps.tour;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.common.util.MapStateSaver;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.baidumaps.tour.adapter.RecommendDetailAdapter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.map.PoiOverlay;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.util.DeviceInfo;

/**
 * <p/>
 * Show POI list and related map if user click any recommend in recommend
 * recommend list.
 *
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RecommendDetailPage extends BasePage {

    // Pull data from net.
    private RecommendDetailPresenter dataLoader;
    /**
     * Gates updateMap: it is false on every resume until presenter data has been applied, so the
     * map only receives results that exist.
     */
    private boolean dataReady;
    private View rootView;
    private TextView titleBarText;
    private View headerView;
    private TextView titleView;
    private TextView summaryView;
    private ListView listView;
    private RecommendDetailAdapter adapter;
    /**
     * Created in initViews and used in onDetach, so onDetach relies on initViews having run.
     */
    private MapStateSaver mapStateController = null;
    private MapGLSurfaceView mapView;
    private MapController mapController;

    /**
     * Set when the user leaves through back; onDestroy then drops the presenter and clears the
     * shared POI overlay, and otherwise keeps both.
     */
    private boolean exitPending = false;

    private int screenWidth;
    private View spacerView;
    private String searchKey;

    /**
     * 143 dp in pixels, rounded: density 2.0 gives (int)(286 + 0.5) = 286, and density 1.5 gives
     * (int)(214.5 + 0.5) = 215.
     */
    private static final int headerHeight = (int) (143 * DeviceInfo
            .getInstance().getDensity() + 0.5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_tour_recommend,
                container, false);

        // Cleared so that a recreated view does not inherit a pending exit from an earlier visit.
        exitPending = false;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initDataLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        dataLoader.onStart();
    }

    private void initDataLoader() {
        // Unless the page is reached by navigating back, any earlier presenter is discarded and a
        // new one is created below.
        if (!isNavigateBack()) {
            dataLoader = null;
        }

        if (dataLoader == null) {
            dataLoader = new RecommendDetailPresenter(RecommendDetailPage.this);
            dataLoader.onLoadSuccess();
            dataLoader.setDataListener(loadListener);

            // The static savedArgs is updated only when a new presenter is created, and only with
            // non-null arguments; otherwise the earlier value stays.
            if(getPageArguments() != null) {
                savedArgs = getPageArguments();
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * The title text is the category if it is non-empty, otherwise the feature title, otherwise
     * null. The same searchKey is passed on to the detail and mini-map pages. The header texts
     * stay blank until data arrives.
     */
    private void refreshHeader() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        String category = dataLoader.getCategory();
        String featureTitle = dataLoader.getTitle();
        if (!TextUtils.isEmpty(category)) {
            searchKey = category;
        } else if (!TextUtils.isEmpty(featureTitle)) {
            searchKey = featureTitle;
        } else {
            searchKey = null;
        }
        titleBarText.setText(searchKey);
        titleView.setText(null);
        summaryView.setText(null);
        if (adapter == null) {
            adapter = new RecommendDetailAdapter(getActivity());
        }
    }

    /**
     * Restores the map state captured in initViews, then applies the user's 3D gesture preference
     * again, since initViews turned 3D gestures off.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // recover MapController state
        mapStateController.restoreState();
        boolean is3d = AppPrefs.getInstance().is3DGesture();
        if (mapController != null) {
            mapController.set3DGestureEnabled(is3d);
            mapController = null;
        }
    }

    /**
     * adapter is created in initViews, and both it and dataLoader must be non-null here; the
     * presenter gets its onDestroy before it may be dropped below.
     */
    @Override
    public void onDestroy() {
        dataLoader.onDestroy();
        adapter.clearData();
        if (this.exitPending) {
            dataLoader = null;
            PoiOverlay.getInstance().clear();
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        dataLoader.onPause();
        // The map view comes from MapViewManager and is shared, so the vertical offset this page
        // applied is reset to zero when the page pauses.
        MapStatus localMapStatus = this.mapView
                .getMapStatus();
        localMapStatus.yOffset = 0L;
        this.mapView.setMapStatus(localMapStatus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dataLoader.onSaveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        hidePopupLayer();

        dataReady = false;
        this.updateMap();

        dataLoader.onResume();

        refreshHeader();

        // If the presenter already holds data, it is shown at once. Otherwise loadMore returns
        // whether a request started, and that decides whether the progress dialog appears.
        if (dataLoader.reset() != null) {
            RecommendDetailResponse data = dataLoader
                    .reset();
            adapter.appendDetailData(data);
            headerView.setVisibility(View.VISIBLE);
            try {
                // Any missing part of data.result.list, including a null description at trim,
                // throws and is swallowed, leaving the header texts blank; a description that is
                // blank after trimming hides the summary line.
                titleView.setText(data.result.list.title);
                String comment = data.result.list.description.trim();
                if (!TextUtils.isEmpty(comment)) {
                    summaryView.setText("推荐理由：" + comment);
                } else {
                    summaryView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            dataReady = true;
            this.updateMap();
        } else {
            boolean isStart = dataLoader.loadMore();
            if (isStart) {
                ProgressDialogHelper.showMessageDialog(getActivity(),
                        null, "正在搜索您所需的信息...");
            }
        }
    }

    /**
     * Keeps the map in step with the top of the list while the first row is visible; once that row
     * scrolls out of view, yOffset stops changing.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0 && mapView != null) {
                View topChild = view.getChildAt(0);
                if (topChild != null) {
                    int offset = topChild.getTop();
                    MapStatus localMapStatus = mapView
                            .getMapStatus();
                    // The row top is zero or negative while scrolling up, so scrolling up by 100
                    // px raises yOffset to the base offset plus 100.
                    localMapStatus.yOffset = computeMapOffset() - offset;
                    mapView.setMapStatus(localMapStatus);
                }
            }
        }
    };

    private void initViews() {

        // The right title button is hidden. The left one goes back and sets exitPending, so
        // onDestroy clears the shared state.
        View titileLayout = rootView.findViewById(R.id.title_bar);
        titleBarText = (TextView) titileLayout.findViewById(R.id.title);
        titileLayout.findViewById(R.id.title_btn_right).setVisibility(
                View.INVISIBLE);
        titileLayout.findViewById(R.id.title_btn_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getTask().goBack();
                        exitPending = true;
                    }
                });

        headerView = View.inflate(getActivity(),
                R.layout.fragment_tour_recommend_header, null);

        titleView = (TextView) headerView.findViewById(R.id.title);
        summaryView = (TextView) headerView.findViewById(R.id.summary);

        listView = (ListView) rootView.findViewById(R.id.list);
        // Long click, rotation and 3D gestures are turned off on the shared map while this page is
        // shown; onDetach restores the saved state and the 3D preference.
        mapView = MapViewManager.getInstance().getMapView();
        mapView.setLongClickable(false);
        mapController = mapView.getMapController();
        mapController.setRotationEnabled(false);
        mapController.set3DGestureEnabled(false);
        mapStateController = new MapStateSaver(mapController);
        mapStateController.captureState();

        // The spacer is added before headerView, so list positions 0 and 1 are the two header rows
        // and data rows start at position 2. headerView stays invisible but keeps its space until
        // data arrives.
        initSpacerView();
        headerView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(headerView);

        if (adapter == null) {
            adapter = new RecommendDetailAdapter(getActivity());
        }
        listView.setAdapter(adapter);

        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView reports id -1 for header rows, so only data rows open a detail page;
                // the id is passed on as the POI index.
                if (id >= 0) {
                    openPoiDetail((int) id);
                }
            }
        });
    }

    /**
     * Returning false leaves the back navigation itself to the framework; only the exit flag is
     * set here.
     */
    @Override
    public boolean onBackPressed() {
        this.exitPending = true;
        return false;
    }

    private void initSpacerView() {
        spacerView = new View(getActivity());
        // Full width and headerHeight tall, the same height that updateMap uses when fitting the
        // places.
        spacerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                headerHeight));
        spacerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMiniMap();
            }
        });

        listView.addHeaderView(spacerView);
    }

    /**
     * Publishes the presenter's results: the JSON string and the PlaceResult go into
     * SearchResultFacade, the shared POI overlay is redrawn from the JSON, and the map is fitted
     * to the places' bound within screenWidth by headerHeight.
     */
    private void updateMap() {
        if (dataReady) {
            String jsonStr = dataLoader.getResultJson().toString();
            PlaceResult placeRet = dataLoader.getPageData();
            if (!TextUtils.isEmpty(jsonStr)) {
                SearchResultFacade.getInstance().setResult(
                        1, jsonStr, 0);
                SearchResultFacade.getInstance().setResult(
                        1, placeRet, 1);
                PoiOverlay.getInstance().clear();
                PoiOverlay.getInstance().setData(jsonStr);
                PoiOverlay.getInstance().setVisible(true);
                PoiOverlay.getInstance().refresh();
                MapStatus mapStatus = mapView
                        .getMapStatus();
                float preZoomLevel = mapStatus.level;
                MapBound mapBound = MapDataUtil
                        .computeBound(placeRet);
                // When no bound can be computed, zoom and center stay as they were and only the
                // offset below is applied.
                if (mapBound != null) {

                    // update zoom level and center.
                    float newZoomLevel = mapView
                            .calculateZoomLevelForSize(mapBound, screenWidth,
                                    headerHeight);

                    mapStatus.level = newZoomLevel;
                    // Center is the midpoint of the bound; for example, x from 1000 to 3000 gives
                    // 2000, and integer division rounds toward zero.
                    mapStatus.centerPtX = (mapBound.leftBottomPt.x + mapBound.rightTopPt.x) / 2;
                    mapStatus.centerPtY = (mapBound.leftBottomPt.y + mapBound.rightTopPt.y) / 2;
                }
                mapStatus.yOffset = computeMapOffset();
                mapView.setMapStatus(mapStatus);

            }
        }
    }

    /**
     * Works out to screenHeight / 2 - titleHeight - headerHeight / 2. Example at 1920 px and
     * density 3: titleHeight (int)135.5 = 135, headerHeight (int)429.5 = 429, so (int)(960 - 564 +
     * 214.5) = 610.
     */
    private int computeMapOffset() {
        int screenHeight = DeviceInfo.getInstance()
                .getScreenHeight();
        int titleHeight = (int) (45 * DeviceInfo.getInstance().getDensity() + 0.5);
        int yOffset = (int) (screenHeight / 2.0 - (titleHeight + headerHeight)
                + headerHeight / 2.0);
        return yOffset;
    }

    /**
     * <p/>
     * Open POI detail page.
     */
    private void openPoiDetail(int poiIndex) {
        // Does nothing when the index is past the parsed POI list. The bundle combines fields from
        // the PlaceResult item with rating, price, image and comment count taken from the adapter
        // row at the same index.
        PlaceResult placeResult = dataLoader.getPageData();
        if (placeResult.getPoiInfo() != null
                && placeResult.getPoiInfo().size() > poiIndex) {
            PlaceResult.PlaceItem placeItem = (PlaceResult.PlaceItem) placeResult
                    .getPoiInfo().get(poiIndex);
            Bundle bundle = new Bundle();
            bundle.putInt("poiindex", poiIndex);
            bundle.putBoolean("ispoilist", false);
            if (placeItem.extras != null) {
                bundle.putString("placename", (String) placeItem.extras.get("src_name"));
                bundle.putString("PlaceType", (String) placeItem.extras.get("src_name"));
            }
            bundle.putString("SearchKey", searchKey);
            bundle.putInt("CenterPtX", placeItem.point.x);
            bundle.putInt("CenterPtY", placeItem.point.y);
            bundle.putInt("SearchType", placeResult.pageSize);
            bundle.putString("strategy", placeResult.language);
            bundle.putString("qid", placeResult.status);
            bundle.putInt("CityId", placeResult.getCurrentCity().cityCode);
            bundle.putBoolean("fromsearch", false);
            bundle.putString("SearchFrom", "lyzs");
            bundle.putInt("AccFlag", 0);

            // The adapter row at poiIndex is taken to describe the same place as the PlaceResult
            // entry at that index.
            RecommendDetailResponse.PoiInfo extPoi = ((RecommendDetailResponse.PoiInfo) adapter.getDataList().get(poiIndex));
            if (extPoi != null) {
                // A NaN rating formats as "NaN" and is left out; a price of zero or less is left
                // out too.
                if (!String.format("%s", extPoi.ext.detailInfo.overallRating).equals("NaN"))
                    bundle.putString("placerate", String.format("%s", extPoi.ext.detailInfo.overallRating));
                if (extPoi.ext.detailInfo.price > 0) {
                    bundle.putString("price", String.format("%s", extPoi.ext.detailInfo.price));
                }
                bundle.putString("ImageUrl", extPoi.ext.detailInfo.imageUrl);
                // Any failure while reading the comment count leaves CommentNum out of the bundle
                // and does not stop the page from opening.
                try {
                    bundle.putInt("CommentNum", Integer.valueOf(extPoi.ext.detailInfo.commentNum));
                } catch (Exception e) {

                }
            }

            bundle.putString("uid", placeItem.uid);
            bundle.putInt("poitype", placeItem.type);
            if (placeItem.url != null && placeItem.url.length() > 0) {
                bundle.putString("tel", placeItem.url);
            }
            if (placeItem.name != null && placeItem.name.length() > 0) {
                bundle.putString("poi_name", placeItem.name);
            }
            if (placeItem.address != null && placeItem.address.length() > 0) {
                bundle.putString("poi_addr", placeItem.address);
            }
            bundle.putInt("poiX", placeItem.point.x);
            bundle.putInt("poiY", placeItem.point.y);
            TaskManagers.get().startPage(getActivity(), PoiPlaceDetailPage.class.getName(), bundle);
        }
    }

    /**
     * <p/>
     * Clicked header in the list view and open mini map page.
     */
    private void openMiniMap() {
        // Opens the map page in list mode on the same results, starting at the first POI, and
        // centered on the places' bound only when one can be computed.
        PlaceResult placeResult = dataLoader.getPageData();
        MapBound mapBound = MapDataUtil.computeBound(placeResult);

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromsearch", true);
        bundle.putBoolean("fromtravel", true);
        bundle.putBoolean("ispoilist", true);
        bundle.putInt("SearchType", placeResult.pageSize);
        bundle.putString("SearchKey", searchKey);
        bundle.putBoolean("SaveState", true);
        bundle.putBoolean("accFlag", false);
        if (mapBound != null) {
            bundle.putInt("CenterPtX", (mapBound.leftBottomPt.x + mapBound.rightTopPt.x) / 2);
            bundle.putInt("CenterPtY", (mapBound.leftBottomPt.y + mapBound.rightTopPt.y) / 2);
        }

        bundle.putBoolean("is_from_mini_map", true);
        bundle.putString("mini_map_title", searchKey);
        bundle.putInt("poiindex", 0);

        TaskManagers.get().startPage(getActivity(),
                PoiDetailMapPage.class.getName(), bundle);
    }

    /**
     * <p/>
     * Hide popup windows
     */
    private void hidePopupLayer() {
        // Clears and hides the base map's popup layer, but only when the controller has one
        // registered under "popup" and a base map exists.
        if (mapController != null) {
            Integer landMarkId = mapController.layerIdMap.get("popup");
            if (landMarkId != null && mapController.getBaseMap() != null) {
                mapController.getBaseMap().clearLayer(landMarkId);
                mapController.getBaseMap().showLayer(landMarkId, false);
            }
        }
    }

    /**
     * Static, so it is shared by every instance and outlives the page; it holds the latest
     * non-null arguments seen by initDataLoader.
     */
    public static Bundle savedArgs;

    /**
     * Both callbacks dismiss the progress dialog first, so it never stays up after a reply;
     * results are ignored once the activity is gone or finishing.
     */
    private final PageDataLoader.DataLoadListener loadListener = new PageDataLoader.DataLoadListener() {

        @Override
        public void onDataLoaded() {

            ProgressDialogHelper.dismissDialog();
            if (getActivity() == null || getActivity().isFinishing() || adapter == null ||
                    dataLoader == null) {
                return;
            }

            // Handles the header the same way as onResume: the title comes from data.result.list,
            // and the summary is hidden when the trimmed description is empty.
            RecommendDetailResponse data = dataLoader.reset();
            adapter.appendDetailData(data);
            headerView.setVisibility(View.VISIBLE);
            try {
                titleView.setText(data.result.list.title);
                String comment = data.result.list.description.trim();
                if (!TextUtils.isEmpty(comment)) {
                    summaryView.setText("推荐理由：" + comment);
                } else {
                    summaryView.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
            dataReady = true;
            updateMap();

        }

        @Override
        public void onDataError(int errorCode) {
            ProgressDialogHelper.dismissDialog();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // An error only shows a short toast; the list and map keep whatever they showed
            // before.
            Toast.makeText(RecommendDetailPage.this.getActivity(), R.string.load_err, Toast.LENGTH_SHORT).show();

        }
    };
}

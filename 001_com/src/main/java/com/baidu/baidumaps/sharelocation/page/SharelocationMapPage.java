/*
 * Shows one location-sharing session on the app's shared map view, with a state-dependent panel
 * (request, chat or finished) below a title bar. onResume saves the map's layer, gesture,
 * satellite and dataset settings and hides the layers; onPause puts them back, so the two must
 * stay paired. Share-message events, search results and location fixes arrive through Observer and
 * LocationListener2 callbacks registered in onResume and removed in onPause. Child fragments
 * report back through MessageHandler to resize the panel, refresh the state or leave. Leaving
 * first runs StateChangeTask to mark the session read whenever an event set needsRefresh.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.util.ThreadManager;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.controller.LocationShareNotifier;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.baidumaps.sharelocation.widget.ChatFragment;
import com.baidu.baidumaps.sharelocation.widget.RequestForCreatorFragment;
import com.baidu.baidumaps.sharelocation.widget.RequestForInviteeFragment;
import com.baidu.baidumaps.sharelocation.widget.ShareBubble;
import com.baidu.baidumaps.sharelocation.widget.ShareLocFinishFragment;
import com.baidu.baidumaps.sharelocation.widget.ShareLocListBubbleView;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.BusLineOverlay;
import com.baidu.platform.comapi.map.DatasetOverlay;
import com.baidu.platform.comapi.map.FavoriteOverlay;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.LocationOverlay;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.PoiOverlay;
import com.baidu.platform.comapi.map.PopupOverlay;
import com.baidu.platform.comapi.map.RouteLayer;
import com.baidu.platform.comapi.map.StreetOverlay;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class SharelocationMapPage extends ShareLoactionBasePage
        implements View.OnClickListener, View.OnTouchListener, LocationListener2, TitleBar.TitleBarListener, Observer {

    /**
     * Not read anywhere in this class.
     */
    private static final String TAG = "SharelocationMapPage";
    /**
     * Holds the map view and bubbles; it is nulled in onDestroyView, so initViews sets up the
     * title bar again for a fresh view.
     */
    FrameLayout mapContainer = null;
    LinearLayout flowLayout = null;
    View fragmentContainer = null;
    /**
     * Comes from MapViewManager, which other pages also use, so any map setting changed here must
     * be restored in onPause.
     */
    MapGLSurfaceView mapView = null;
    MapController mapController = null;
    /**
     * When false, onTouch consumes every touch so the map cannot be panned; setControlsVisible
     * updates it together with the button visibility.
     */
    boolean controlsEnabled = true;
    /**
     * Gesture flag saved in onResume and written back in restoreMapLayerStates; it is reset to
     * true after each restore.
     */
    boolean savedGestureEnabled = true;
    ShareLocationController shareController = null;
    TitleBar titleBar = null;
    /**
     * Feeds the map's touch events from onTouch to OnGestureAdapter, which forwards flings and
     * taps to mapController.
     */
    GestureDetector gestureDetector = new GestureDetector(new OnGestureAdapter());
    /**
     * Given to each child fragment so its messages are handled on this page; see MessageHandler
     * for the codes.
     */
    MessageHandler messageHandler = new MessageHandler();
    private ImageButton locateButton;
    private ShareBubble locationBubble = null;
    private ShareLocListBubbleView listBubbleView;
    /**
     * Only one back task runs at a time; runBackTask cancels the previous one, and onDestroy
     * cancels it too.
     */
    private StateChangeTask stateTask;
    /**
     * Set when a share event arrives or the session is unread (readFlag 0); back navigation then
     * marks the session read before leaving.
     */
    private boolean needsRefresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared controller instance; initController later binds it to the bundle and map
        // controller.
        shareController = ShareLocationController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null root, so the layout's own root parameters apply once the fragment
        // host attaches it.
        return inflater.inflate(R.layout.sharelocation_map, null, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments the page has nothing to show and returns at once; super.onViewCreated
        // then runs only on the normal path.
        Bundle bundle = getArguments();
        if (bundle == null) {
            this.goBack3(null);
        } else {
            initViews(view);
            // mapController is set inside initViews, so initViews must run first or the controller
            // would get null.
            initController(bundle, mapController);
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 界面上的一些控键
     */
    private ProgressBar locProgressBar = null;

    private void initViews(View contentView) {
        // map
        flowLayout = (LinearLayout) contentView.findViewById(R.id.flowview);
        // Title setup runs only while mapContainer is null, that is, once per created view,
        // because onDestroyView clears it.
        if (mapContainer == null) {
            mapContainer = (FrameLayout) contentView.findViewById(R.id.mapview);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800);
            if (mapView == null) {
                mapView = MapViewManager.getInstance().getMapView();
            }

            // title
            titleBar = (TitleBar) contentView.findViewById(R.id.title_bar);
            titleBar.setRightText("修改");
            titleBar.setTitle("位置共享");
            Button btnRight = (Button) titleBar.findViewById(R.id.title_btn_right);
            titleBar.setTitleBarListener(this);
            titleBar.setTitleBarListener(this);
        }

        locateButton = (ImageButton) contentView.findViewById(R.id.locateBtn);
        locateButton.setOnClickListener(this);
        locProgressBar = (ProgressBar) contentView.findViewById(R.id.locProgress);
        contentView.findViewById(R.id.expendBtn).setOnClickListener(this);
        contentView.findViewById(R.id.viewAllBtn).setOnClickListener(this);
        fragmentContainer = contentView.findViewById(R.id.fragmentLayout);


        // screenHeight and mapHeight both begin as the full display height; adjustMapForHeight
        // later makes mapHeight smaller.
        DisplayMetrics dm = BaiduMapApplication.getInstance().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        mapHeight = dm.heightPixels;
        screenHeight = mapHeight;

        // Registers this page's map callbacks and touch listener on the shared view; onResume
        // repeats the registration in case another page replaced them.
        mapController = mapView.getMapController();
        boolean is3DSet = AppPrefs.getInstance().is3DGesture();
        mapController.set3DGestureEnabled(is3DSet);
        mapController.setMapConfig(mapListener);
        mapView.setOnTouchListener(this);
        mapController.setMapClickEnable(true);
        mapView.setLongClickable(true);

        // The location bubble is made once per view and added to mapContainer hidden; showPoiInfo
        // positions and fills it later.
        if (locationBubble == null) {
            locationBubble = new ShareBubble(getActivity());
            mapContainer.addView(locationBubble.getView(), locationBubble.getLayoutParams());
            locationBubble.setProjection(mapView.getProjection());
            locationBubble.hide();
        }

    }

    int screenWidth;
    int screenHeight;


    /**
     * Reads the new display size and hides both bubbles, since their screen positions no longer
     * match the map.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics dm = BaiduMapApplication.getInstance().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        dismissBubbles();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Chooses the title and panel fragment from the controller's status. State 0 is waiting
     * (creator or invitee, chosen by location 1 or 2), state 1 is in progress with chat, and state
     * 2 is finished. A fragment is replaced only when the current one is of another class, so
     * calling this again keeps an open panel as it is. The transaction is committed only if
     * something was added, and commit exceptions are caught so a late call cannot crash the page.
     */
    private void showStateFragment() {

        ShareLocationController.ShareStatus stateObject = shareController.getShareStatus();

        // 设置标题
        if (stateObject.info != null) {
            if (stateObject.info.theme != null && !stateObject.info.theme.equals("")) {
                titleBar.setTitle(stateObject.info.theme);
            } else {
                titleBar.setTitle(stateObject.info.ancestorNick + "发起的邀请");
            }
            // An unread session makes the next back press go through StateChangeTask, which marks
            // it read.
            if (stateObject.info.readFlag==0)
            {
                needsRefresh = true;
            }
        }

        // 显示相应的Fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentLayout);
        switch (stateObject.state) {
            // The map controls are hidden while waiting; with controlsEnabled false, onTouch also
            // blocks map gestures.
            case 0: {
                setControlsVisible(false);
                shareController.showLabelOnMap(1);
                if (stateObject.location == 1) {
                    titleBar.setRightVisible(true);
                    if (!(fragment instanceof RequestForCreatorFragment)) {
                        RequestForCreatorFragment requestFragment = new RequestForCreatorFragment();
                        requestFragment.setHandler(messageHandler);
                        transaction.replace(R.id.fragmentLayout, requestFragment);
                    }
                } else if (stateObject.location == 2) {
                    titleBar.setRightVisible(false);
                    if(!(fragment instanceof RequestForInviteeFragment)) {
                        RequestForInviteeFragment requestFragment = new RequestForInviteeFragment();
                        requestFragment.setHandler(messageHandler);
                        transaction.replace(R.id.fragmentLayout, requestFragment);
                    }
                }
                break;
            }
            case 1: {
                setControlsVisible(true);
                titleBar.setRightVisible(true);
                shareController.showLabelOnMap(2);

                if (!(fragment instanceof ChatFragment)) {
                    ChatFragment chatFragment = new ChatFragment();
                    chatFragment.setHandler(messageHandler);
                    transaction.replace(R.id.fragmentLayout, chatFragment);
                }
                break;
            }
            case 2: {
                setControlsVisible(false);
                shareController.showLabelOnMap(3);
                titleBar.setRightVisible(false);
                if (!(fragment instanceof ShareLocFinishFragment)) {
                    ShareLocFinishFragment finishFragment = new ShareLocFinishFragment();
                    finishFragment.setHandler(messageHandler);
                    transaction.replace(R.id.fragmentLayout, finishFragment);
                }
                break;
            }
        }

        try {
            // An empty transaction means the right fragment is already shown, so nothing is
            // committed.
            if (!transaction.isEmpty()) {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and changes nothing, controlsEnabled included, when the fragment has no view
     * yet; otherwise sets the flag and the visibility of all three buttons.
     */
    private boolean setControlsVisible(boolean isable) {
        boolean result = false;
        View contentView = this.getView();
        if (contentView != null) {

            controlsEnabled = isable;
            if (controlsEnabled) {
                contentView.findViewById(R.id.locateBtn).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.expendBtn).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.viewAllBtn).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.locateBtn).setVisibility(View.GONE);
                contentView.findViewById(R.id.expendBtn).setVisibility(View.GONE);
                contentView.findViewById(R.id.viewAllBtn).setVisibility(View.GONE);
            }
            result = true;
        }
        return result;
    }

    private void initController(Bundle bundle, MapController controller) {
        shareController.init(bundle, controller);
    }

    /**
     * Registers the map callbacks and observers and takes over the shared map; onPause reverses
     * each of these steps.
     */
    @Override
    public void onResume() {
        super.onResume();

        /**
         * 注册各种必要的回调和监听器
         */
        if (mapView != null) {
            mapView.getMapController().setMapConfig(mapListener);
            mapView.setOnTouchListener(this);
            mapController.setMapClickEnable(true);
            // The current gesture setting is kept before gestures are forced on, so
            // restoreMapLayerStates can give the next page what it had.
            savedGestureEnabled = mapController.isGestureEnabled();
            mapController.setGestureEnabled(true);
            mapView.setLongClickable(true);
        }
        if (mapContainer != null) {
            // After a 100 ms delay the flow layer fades out and is set to GONE when the animation
            // ends.
            mapContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(BaiduMapApplication.getInstance(), R.anim.map_flowlayer_fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            flowLayout.setVisibility(View.GONE);
                        }
                    });
                    flowLayout.startAnimation(animation);
                }
            }, 100);
        }

        if (mapView != null) {
            // Must run before resetMapView, which turns satellite off; saving afterwards would
            // record false and lose the user's satellite setting.
            saveMapLayerStates();
            resetMapView();
        }
        SearchResultFacade.getInstance().addObserver(this);
        ShareMessageHub.getInstance().addObserver(this);
        LocationManager2.getInstance().addListener(this);

        // 根据当前状态显示不同的Fragment
        if (!shareController.hasActivityId()) {
            MessageToast.show(BaiduMapApplication.getInstance(), "当前不是有效的活动。");
            this.goBack3(null);
        } else {
            showStateFragment();
        }

        // While this page is visible the notifier ignores updates and its pending messages and
        // alerts are cleared; onPause turns updates back on.
        LocationShareNotifier slManager = LocationShareNotifier.getInstance();
        if (slManager != null) {
            slManager.setIgnoreUpdates(true);
            slManager.clearMessages();
            slManager.cancelAlertNotices();
        }
    }


    // //////////////////////////////////////////////////////////////////////////////////////////////
    // 地图设置
    // //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 重置地图状态，关闭卫星图
     */
    private void resetMapView() {
        // Turns satellite off and levels the tilt over a 300 ms animation, then replaces the
        // dataset overlay data.
        this.mapView.setSatelliteEnabled(false);
        MapStatus st = this.mapView.getMapStatus();
        st.overlooking = 0;
        mapView.animateMapStatus(st, 300);
        showMapHint();
    }

    /**
     * Static, so the value saved by one instance is what any later instance restores.
     */
    private static String savedMapStyle;

    /**
     * Saves the overlay's current data for restoreMapLayerStates, then sets one entry whose x and
     * y scale with screen density; at density 3.0 that gives x 78 and y 240.
     */
    private void showMapHint() {
        savedMapStyle = DatasetOverlay.getInstance().getData();
        String styleStr = "{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}";
        float density = DeviceInfo.getInstance().getDensity();
        styleStr = String.format(styleStr, (int) (26f * density), (int) (80f * density));
        DatasetOverlay.getInstance().setData(styleStr);
        DatasetOverlay.getInstance().refresh();
    }

    // 地图层显示的控制标志
    private static boolean savedPoiOverlayShow;
    private static boolean savedFavoriteOverlayShow;
    private static boolean savedRouteLayerShow;
    private static boolean savedBusLineOverlayShow;
    private static boolean savedStreetOverlayShow;

    /**
     * Not read anywhere in this class.
     */
    private static final int MAX_ITEMS = 9;
    int selectedPoiId;
    String userName;
    String timeText;
    String loadingText;
    String addressText;
    ShareBubble.ShareType shareType;
    double lastLatitude;
    double lastLongitude;
    int shareMode;
    /**
     * Satellite setting saved by saveMapLayerStates; the true default applies only if onPause runs
     * before any save.
     */
    private boolean savedOverlayFlag = true;

    /**
     * Display height at first; adjustMapForHeight changes it to the space left above the panel,
     * and fitMapToBounds uses it.
     */
    int mapHeight;

    /**
     * 保存地图当前的各层控制标识，以便退出次页面时恢复
     */
    private void saveMapLayerStates() {
        savedPoiOverlayShow = PoiOverlay.getInstance().isVisible();
        savedFavoriteOverlayShow = FavoriteOverlay.getInstance().isVisible();
        savedRouteLayerShow = RouteLayer.getInstance().isVisible();
        savedBusLineOverlayShow = BusLineOverlay.getInstance().isVisible();
        savedStreetOverlayShow = StreetOverlay.getInstance().isVisible();
        PoiOverlay.getInstance().setVisible(false);
        FavoriteOverlay.getInstance().setVisible(false);
        RouteLayer.getInstance().setVisible(false);
        BusLineOverlay.getInstance().setVisible(false);
        StreetOverlay.getInstance().setVisible(false);
        PopupOverlay.getInstance().setVisible(false);
        // 保存卫星图标识
        savedOverlayFlag = this.mapView.isSatelliteEnabled();
    }

    /**
     * Set while a reverse-geocode request from showPoiInfo is pending; both the result path and
     * the error path clear it, so only one answer updates the bubble.
     */
    boolean awaitingAddress = false;

    /**
     * 恢复地图各层的显示控制标识
     */
    private void restoreMapLayerStates() {
        mapController.setGestureEnabled(savedGestureEnabled);
        savedGestureEnabled = true; // 恢复
        PoiOverlay.getInstance().setVisible(savedPoiOverlayShow);
        FavoriteOverlay.getInstance().setVisible(savedFavoriteOverlayShow);
        RouteLayer.getInstance().setVisible(savedRouteLayerShow);
        BusLineOverlay.getInstance().setVisible(savedBusLineOverlayShow);
        StreetOverlay.getInstance().setVisible(savedStreetOverlayShow);

        if (PopupOverlay.getInstance().isVisible()) {
            PopupOverlay.getInstance().setVisible(false);
        }

        dismissBubbles();

        DatasetOverlay.getInstance().setData(savedMapStyle);
        DatasetOverlay.getInstance().refresh();

        // 恢复卫星图
        mapView.setSatelliteEnabled(savedOverlayFlag);
    }

    /**
     * Map callbacks for this page; only POI and map-object clicks do anything.
     */
    MapConfig mapListener = new MapConfig() {

        @Override
        public void onMapLoaded() {
        }

        @Override
        public void onMapPointClick(int arg0, GeoPoint arg1, int index) {
        }

        @Override
        public void onMapEvent(String arg0) {
        }

        @Override
        public void onRouteClick(List<MapOverlayItem2> routeObjArray) {
        }

        @Override
        public void onLayerClick(int index) {
        }

        @Override
        public void onPoiClick(List<MapOverlayItem2> poiObjArray) {
            // 点击某一个POI图标
            if (poiObjArray != null) {
                int num = poiObjArray.size();
                if (num >= 1) {
                    MapOverlayItem2 obj = poiObjArray.get(0);
                    if (25 == obj.type) {
                        if (num == 1) {
                            showPoiInfo(obj);
                        } else {
                            showPoiBubble(poiObjArray);
                        }
                    }
                }
            }
        }

        @Override
        public void onMapObjectClick(List<MapOverlayItem2> mapObjArray) {
            if (mapObjArray != null) {
                MapOverlayItem2 obj = mapObjArray.get(0);
                if (obj.type == 19) {
                    MapStatus mapStatus = mapController.getMapStatus();
                    mapStatus.overlooking = 0;
                    mapStatus.rotation = 0;
                    mapController.setMapStatus(mapStatus);
                }
            }
        }

        @Override
        public void onItsObjectClick(List<ItsMapObject> itsMapObjArray) {
        }

        @Override
        public void onIndoorMapClick(List<MapOverlayItem2> indoormapObjArray) {
        }

        @Override
        public void onMapClick(int arg0, int arg1) {
        }

        @Override
        public void onObjectDoubleClick(MapOverlayItem2 mapObj) {
        }

        @Override
        public void onObjectLongPress(MapOverlayItem2 mapObj) {
        }

    };


    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // Gives the shared map view back its saved state before the observers and location
            // listener are removed.
            restoreMapLayerStates();
        }
        SearchResultFacade.getInstance().removeObserver(this);
        ShareMessageHub.getInstance().deleteObserver(this);
        LocationManager2.getInstance().removeListener(this);
        // Called without a null check, while onResume checks for null.
        LocationShareNotifier.getInstance().setIgnoreUpdates(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        if (!LocationOverlay.getInstance().isVisible()) {
            LocationOverlay.getInstance().setVisible(true);
        }
        if (PopupOverlay.getInstance().isVisible()) {
            PopupOverlay.getInstance().setVisible(false);
        }

        // 清除地图的纵向偏移
        if (mapView != null) {
            MapStatus mapStatus = mapView.getMapStatus();
            mapStatus.yOffset = 0;
            mapView.setMapStatus(mapStatus);

            mapView.setOnTouchListener(null);
        }

        mapContainer = null;
        listBubbleView = null;
        locationBubble = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelBackTask();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The support library keeps the detached child manager (activity gone) for the cached page's
        // next attach, which then fails with "No activity": drop it so the next attach makes a new one.
        try {
            java.lang.reflect.Field childManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childManager.setAccessible(true);
            childManager.set(this, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onBackPressed() {
        handleBackAction(BackType.backPress);
        return true;
    }

    @Override
    protected boolean consumeBack() {
        if (shareController.thirdEntry) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                HistoryRecord selfRecord = new HistoryRecord(MapsActivity.class.getName(),
                        SharelocationMapPage.class.getName());
                TaskManagers.get().removeRecord(selfRecord);
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromOutside", true);
                TaskManagers.get().startPage(activity, SharelocationMainPage.class.getName(), bundle);
                return true;
            }
        }
        return false;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // 用于显示气泡的一些操作
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private void dismissBubbles() {
        if (listBubbleView != null && listBubbleView.isShowing()) {
            listBubbleView.hide();
        }
        if (locationBubble != null && locationBubble.isVisible()) {
            locationBubble.hide();
        }

    }

    private void showPoiBubble(List<MapOverlayItem2> poiObjArray) {
        // The list bubble is created and added to mapContainer on first use and reused after that.
        if (listBubbleView == null) {
            listBubbleView = new ShareLocListBubbleView(
                    BaiduMapApplication.getInstance(), new ShareLocListBubbleView.MapOffsetListener() {
                @Override
                public void onOffsetChanged(int x, int y) {
                    Point p = new Point();
                    MapStatus st = mapView.getMapStatus();
                    mapView.getProjection().geoToPixel(new GeoPoint(st.centerPtY, st.centerPtX), p);
                    p.set(p.x - x, p.y - y);

                    GeoPoint g = mapView.getProjection().screenToGeo(p.x, p.y);
                    st.centerPtX = g.getLongitudeE6();
                    st.centerPtY = g.getLatitudeE6();
                    mapView.animateMapStatus(st, 300);
                }
            }
            );
            listBubbleView.setItemClickListener(new ShareLocListBubbleView.ItemClickListener() {
                @Override
                public void onItemClick(MapOverlayItem2 obj) {
                    showPoiInfo(obj);
                }
            });

            mapContainer.addView(listBubbleView.getBubbleView(), listBubbleView.getLayoutParams());
            listBubbleView.setProjection(mapView.getProjection());
        }

        listBubbleView.setItems(poiObjArray);

        MapStatus st = mapView.getMapStatus();

        // Shows the first item, shifted by the map's x offset and raised by the title bar height.
        listBubbleView.showFirstItemWithOffset((int) st.xOffset, 0 - titleBar.getHeight());
    }

    private void showPoiInfo(MapOverlayItem2 obj) {

        Point point = new Point(obj.location.x, obj.location.y);

        // GeoPoint takes latitude first, so y goes first and x second.
        GeoPoint geoPt = new GeoPoint(point.y, point.x);
        locationBubble.setGeoPoint(geoPt);

        selectedPoiId = obj.id;
        timeText = ShareUtils.formatRecentTime(
                ShareUtils.toMillis(obj.time),
                System.currentTimeMillis());
        loadingText = getString(R.string.regeo_sharelocation_loading);
        shareMode = obj.mode;
        shareType = shareController.resolveShareType(obj.uid, shareController.hasDns,
                shareMode);


        int offset = 0;
        switch (shareType) {
            // This case does not set addressText, so the bubble gets whatever text the last tapped
            // POI left.
            case SHARE_LOCATION_ME: {
                StatisticsManager.getInstance().sendStatAction("shmapd_myic_clk");
                isMyLocation = true;
                userName = "我";
            }
            break;
            case SHARE_LOCATION_OTHER: {
                StatisticsManager.getInstance().sendStatAction("shmapd_firic_clk");
                isMyLocation = false;
                userName = shareController.getUserName(obj.uid);
                addressText = shareController.calcDistance(point, obj.uid, shareType);
            }
            break;
            case SHARE_DESTINATION_ME: {
                StatisticsManager.getInstance().sendStatAction("shmapd_myic_clk");
                isMyLocation = true;
                userName = "我";
                addressText = shareController.calcDistance(point, obj.uid, shareType);
            }
            break;
            case SHARE_DESTINATION_OTHER: {
                StatisticsManager.getInstance().sendStatAction("shmapd_desic_clk");
                isMyLocation = false;
                userName = shareController.getUserName(obj.uid);
                addressText = shareController.calcDistance(point, obj.uid, shareType);
            }
            break;
            case SHARE_DESTINATION: {
                StatisticsManager.getInstance().sendStatAction("shmapd_desic_clk");
                isMyLocation = false;
                userName = obj.uid;
                addressText = "";
                timeText = "";
                offset = 25;
            }
            break;
        }

        int mapOffsetDetalX = 0;
        // Moves the bubble up by the title bar height to match the map area under the bar.
        int mapOffsetDetalY = 0 - titleBar.getHeight();

        locationBubble.updateBubble(selectedPoiId, isMyLocation, userName,
                timeText, loadingText, addressText,
                shareType, obj.extra,
                (int) (offset * DeviceInfo.getInstance().getDensityDouble()),
                mapOffsetDetalX, mapOffsetDetalY);

        // 更新地点信息
        awaitingAddress = true;
        // The result of this request arrives in update() as search type 11; errors arrive as type
        // 0.
        Bundle extParams = new Bundle();
        extParams.putInt("bt", 5);
        shareController.sendLocationToMap(geoPt, extParams);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // OnTouchListener 与 OnGestureAdapter
    // //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With controls off every touch is consumed, so the map does not move; otherwise the
        // gesture detector decides.
        boolean handled = false;
        if (!controlsEnabled) {
            handled = true;
        } else if (gestureDetector != null) {
            handled = gestureDetector.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Passes flings, single taps and double taps to the map controller, and hides bubbles on
     * scroll or tap-up.
     */
    protected class OnGestureAdapter implements GestureDetector.OnDoubleTapListener,
            GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return mapController.handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                float arg3) {
            dismissBubbles();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            dismissBubbles();
            // Returning true marks the tap as handled; the bubbles are hidden before the map
            // handles the confirmed tap.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mapController.handleSingleTap(e);
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            mapController.handleDoubleTap(event);
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * Hides bubbles when a finger moves or lifts and returns false, so the touch is never
     * consumed.
     */
    protected class OnTouchAdapter implements View.OnTouchListener {

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    dismissBubbles();
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Tells the statistics in logBackClick which control caused the back action.
     */
    private enum BackType {
        backPress,
        titleLeftBtnPress
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // TitleBar 与 View.OnClickListener
    // //////////////////////////////////////////////////////////////////////////////////////////////

    boolean isMyLocation = false;

    @Override
    public void onLeftClick(View v) {
        handleBackAction(BackType.titleLeftBtnPress);
    }

    @Override
    public void onRightClick(View v) {
        ShareLocationController.ShareStatus stateObject = shareController.getShareStatus();
        if (stateObject.state == 2) {
            MessageToast.show(BaiduMapApplication.getInstance(), "活动已经结束。");
            showStateFragment();
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Bundle bundle = new Bundle();
                String aid = shareController.getActivityId();
                bundle.putString(ShareLocConstants.KEY_AID, aid);
                TaskManagers.get().startPage(activity, ModifyPage.class.getName(), bundle);
            }
        }
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentLayout);
        if (fragment != null && fragment instanceof ChatFragment) {
            StatisticsManager.getInstance().putParam("cat", "进行中");
        } else {
            StatisticsManager.getInstance().putParam("cat", "等待状态");
        }
        StatisticsManager.getInstance().sendStatAction("shmapd_act");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locateBtn:
                StatisticsManager.getInstance().sendStatAction("shmapd_loc");
                locateMe();
                break;
            case R.id.viewAllBtn:
                StatisticsManager.getInstance().sendStatAction("sh_all_view");
                fitMapToBounds();
                break;
            case R.id.expendBtn:
                // The expand button switches the chat panel between type 2 and type 0 and has no
                // effect for other panels.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentLayout);
                if (fragment != null && fragment instanceof ChatFragment) {
                    if (((ChatFragment) fragment).getType() != 2) {
                        StatisticsManager.getInstance().sendStatAction("shmapd_full");
                        ((ChatFragment) fragment).setType(2);
                    } else {
                        StatisticsManager.getInstance().sendStatAction("shmapd_half");
                        ((ChatFragment) fragment).setType(0);
                    }
                }

                break;
        }
        dismissBubbles();
    }

    /**
     * Zooms and centers the map on the controller's bound of session points, leaving 100 px of
     * width and 200 px of height as margin. With mapHeight 1170 the fit height is 970; a result of
     * 0 or less uses the full mapHeight. A null bound leaves the status unchanged.
     */
    private void fitMapToBounds() {
        MapStatus st = mapView.getMapStatus();
        MapBound bound = shareController.getMapBound();

        int mapShowHeight = mapHeight - 200;
        if (mapShowHeight <= 0) {
            mapShowHeight = mapHeight;
        }
        if (bound != null) {
            float level = mapView.calculateZoomLevelForSize(bound, screenWidth - 100, mapShowHeight);
            st.level = level;
            st.centerPtX = (bound.leftBottomPt.x + bound.rightTopPt.x) / 2;
            st.centerPtY = (bound.leftBottomPt.y + bound.rightTopPt.y) / 2;
        }
        mapView.setMapStatus(st);
    }

    private void locateMe() {
        // 正在定位....
        if (locProgressBar != null && locProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // 若返回结果有效，说明当前处于定位结果可知的状态
        if (LocationManager2.getInstance().isLocationAvailable()) {
            locateButton.setImageResource(R.drawable.ft_loc_normal);

            MapStatus st = mapView.getMapStatus();
            LocationManager2.LocationInfo locData = LocationManager2.getInstance().getLocation(null);

            // Zooms in to at least level 14, keeps closer zoom levels, and levels the map over the
            // fix.
            if (st.level < 14) {
                st.level = 14;
            }
            st.centerPtX = (int) (locData.longitude);
            st.centerPtY = (int) (locData.latitude);
            st.rotation = 0;
            st.overlooking = 0;
            mapView.animateMapStatus(st, 300);
        } else {
            MessageToast.show(BaiduMapApplication.getInstance(), "正在获取您的位置");
            locProgressBar.setVisibility(View.VISIBLE);
            locateButton.setImageDrawable(null);
            // Runs right after the progress bar is shown, so it hides the bar again and reports
            // the error code of the last fix.
            handleLocateResult();
        }
    }

    private void handleLocateResult() {
        locProgressBar.setVisibility(View.GONE);
        locateButton.setImageResource(R.drawable.ft_loc_normal);

        // The listed locType codes show the generic failure text and 63 shows the network error
        // text; other codes show nothing.
        int errorCode = LocationManager2.getInstance().getLocation(null).locType;
        switch (errorCode) {
            case 62:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
                MessageToast.show(BaiduMapApplication.getInstance(), getResources().getString(R.string.locate_failed));
                break;
            case 63:
                MessageToast.show(BaiduMapApplication.getInstance(), getResources().getString(R.string.locate_network_error));
                break;
        }

    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // 根据状态变更，调整各个视图的状态
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private void setContainerHeight(int height) {
        // Sets the fragment panel height from a MessageHandler message; code 1 decides whether
        // this or adjustMapForHeight runs first.
        ViewGroup.LayoutParams p = fragmentContainer.getLayoutParams();
        p.height = height;
        fragmentContainer.setLayoutParams(p);
    }

    private void adjustMapForHeight(int height) {

        int containerHeight = screenHeight - height - titleBar.getHeight();
        mapHeight = containerHeight;

        int s = (height - titleBar.getHeight()) / 2;

        MapStatus mapStatus = mapView.getMapStatus();
        mapStatus.yOffset = s;

        mapView.setMapStatus(mapStatus);


        mapContainer.removeView(locationBubble.getView());

        View bubbleView = locationBubble.getView();

        if (bubbleView != null) {
            ViewGroup parentViewGroup = (ViewGroup) bubbleView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(bubbleView);
            }
        }

        mapContainer.addView(locationBubble.getView(), locationBubble.getLayoutParams());
    }


    private void updateAddressTitle() {
        // The flag is cleared first so that a later result from the same search cannot overwrite
        // the bubble again.
        awaitingAddress = false;
        // Reads the type 11 result at index 1; an empty name shows a fallback text. Nothing
        // changes if the bubble has been hidden.
        RouteSegment addrResult = (RouteSegment) SearchResultFacade.getInstance().getResult(11, 1);
        if (addrResult != null) {
            String title = addrResult.name;
            if (locationBubble.isVisible()) {
                if (title == null || title.equals("")) {
                    title = "未知地点";
                }
                locationBubble.updateLocation(title);
            }
        }
    }


    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Observer
    // //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void update(Observable observable, Object data) {
        // Any share event marks the session for refresh before leaving. Code 4 updates the title
        // and labels only for this activity id, compared without case. Code 6 redraws the labels
        // and the panel for this activity. Casting and comparison assume the results are not null.
        if (observable instanceof ShareMessageHub) {
            needsRefresh = true;
            MessageEvent notifyObject = (MessageEvent) data;
            switch (notifyObject.wParam) {
                case 4: {
                    BasicInfo info = (BasicInfo) notifyObject.result;
                    if (info != null &&
                            info.aid.equalsIgnoreCase(ShareLocationController.getInstance().getActivityId())) {
                        if (info.theme != null && !info.theme.equals("")) {
                            titleBar.setTitle(info.theme);
                        } else {
                            titleBar.setTitle(info.ancestorNick + "发起的邀请");
                        }
                        shareController.showLabelOnMap(2);
                    }
                }
                break;
                case 6:
                    AlertInfo message = (AlertInfo) notifyObject.result;
                    if (shareController.getActivityId().
                            equalsIgnoreCase(message.aid)) {
                        shareController.showLabelOnMap(2);
                        showStateFragment();
                    }
                    break;
            }
        }
        // Search type 0 is an error and goes to showErrorToast; type 11 answers the pending
        // reverse-geocode request only when one is pending.
        if (observable instanceof SearchResultHolder) {
            final int type = ((Integer) data).intValue();
            switch (type) {
                case 0:
                    final int error = SearchResultFacade.getInstance().getLastError();
                    showErrorToast(error);
                    break;
                case 11:
                    if (awaitingAddress) {
                        updateAddressTitle();
                    }
                    break;
            }
        }
    }


    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Location
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private int lastLocateTime;

    private void showErrorToast(int error) {
        // Codes 2, 8 and 11 show their toasts. A pending address lookup is then closed with an
        // error text in the bubble, whatever the code.
        switch (error) {
            case 2: {
                MessageToast.show(BaiduMapApplication.getInstance(),
                        "网络未连接，请检查网络设置后重试");
                break;
            }
            case 8: {
                MessageToast.show(BaiduMapApplication.getInstance(),
                        "网络暂时无法连接，请稍后重试");
                break;
            }
            case 11: {
                MessageToast.show(BaiduMapApplication.getInstance(),
                        "未搜索到结果");
                break;
            }
        }

        // 处理获取地址失败
        if (awaitingAddress) {
            awaitingAddress = false;
            String desc = getString(R.string.mypos_error);
            if (locationBubble.isVisible()) {
                locationBubble.updateLocation(desc);
            }
        }
    }

    /**
     * Runs on the thread whose Looper the handler was created on. Codes are 1 (resize the panel),
     * 2 (refresh the state panel), 3 (go back), 4 and 5 (second resize step), and 6 (remove this
     * page's history record). Exceptions are only printed, so a failed step does not crash the
     * page.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 面板高度变化：先调整其中一项，再发消息调整另一项
                    case 1:
                        Message newmsg = obtainMessage();
                        newmsg.arg1 = msg.arg1;
                        // A panel that grows is resized first and the map second (message 4);
                        // otherwise the map is adjusted first and the panel second (message 5).
                        // The next step is posted, so it runs after the current layout pass.
                        if (msg.arg1 > 0) {
                            setContainerHeight(msg.arg1);
                            newmsg.what = 4;
                        } else {
                            adjustMapForHeight(msg.arg1);
                            newmsg.what = 5;
                        }
                        sendMessage(newmsg);
                        break;
                    case 2:
                        showStateFragment();
                        break;
                    /**
                     * 返回鍵处理
                     */
                    case 3:
                        goBack3(null);
                        break;
                    case 4:
                        adjustMapForHeight(msg.arg1);
                        break;
                    case 5:
                        setContainerHeight(msg.arg1);
                        break;
                    case 6:
                        HistoryRecord selfRecord = new HistoryRecord(MapsActivity.class.getName(), SharelocationMapPage.class.getName());
                        TaskManagers.get().removeRecord(selfRecord);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public LocationListener2.CoordType getCoordType() {
        // Location fixes are delivered in the BD09 coordinate type, which is the type the map
        // status and upload use.
        return LocationListener2.CoordType.CoordType_BD09;
    }

    private void requestLocationUpdate() {
        // Marks the session read on a bounded background pool instead of the calling thread.
        ThreadManager.getInstance().executeBounded(new Runnable() {
            @Override
            public void run() {
                ShareLocationController.getInstance().markCurrentRead();
            }
        });
    }

    @Override
    public void onLocationChanged(LocationManager2.LocationInfo locData) {
        ShareLocationController.ShareStatus stateObject = shareController.getShareStatus();
        if (stateObject.state == 1
                && ShareLocationController.getInstance().isLoggedIn()) {
            int currentTime = ShareUtils.toSeconds(System.currentTimeMillis());
            if (Math.abs(lastLatitude - locData.latitude) > 1F
                    || Math.abs(lastLongitude - locData.longitude) > 1F
                    || (currentTime - lastLocateTime >= 9 * 60)) {
                lastLongitude = locData.longitude;
                lastLatitude = locData.latitude;
                lastLocateTime = currentTime;

                shareController.updateMyLocation(lastLongitude, lastLatitude, currentTime);
                shareController.showLabelOnMap(2);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // 返回键
    // //////////////////////////////////////////////////////////////////////////////////////////////
    private void handleBackAction(BackType backType) {
        // Without pending changes the page logs and leaves at once; otherwise the task marks the
        // session read and then leaves.
        if (needsRefresh) {
            runBackTask(backType);
        } else {
            logBackClick(backType);
            goBack3(null);
        }
    }

    private void logBackClick(BackType backType) {
        // A null type counts as backPress, which is the case when the task got no parameters.
        if (backType == null) {
            backType = BackType.backPress;
        }
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentLayout);
        // Only the invitee's waiting panel is logged, tagged by which control was used.
        if (fragment != null && fragment instanceof RequestForInviteeFragment) {
            switch (backType) {
                case backPress:
                    StatisticsManager.getInstance().putParam("cat", " back键");
                    StatisticsManager.getInstance().sendStatAction("shmapw_myin_w");
                    break;
                case titleLeftBtnPress:
                    StatisticsManager.getInstance().putParam("cat", " 返回");
                    StatisticsManager.getInstance().sendStatAction("shmapw_myin_w");
                    break;
            }
        }
    }


    private void runBackTask(BackType backType) {
        // A back press that comes while a task runs replaces that task instead of starting a
        // second one.
        cancelBackTask();
        stateTask = new StateChangeTask();
        stateTask.execute(backType);
    }

    /**
     * Cancels the task only if it has not finished and is not already cancelled, and always clears
     * the reference.
     */
    private void cancelBackTask() {
        if (stateTask != null && !stateTask.isCancelled()
                && stateTask.getStatus() != AsyncTask.Status.FINISHED) {
            stateTask.cancel(true);
        }

        stateTask = null;
    }

    /**
     * Marks the session read off the main thread behind a blocking dialog, then logs and leaves.
     * The location listener is removed first so no upload starts during the wait.
     */
    private class StateChangeTask extends AsyncTask<BackType, Integer, Void> {

        private ProgressDialog progressDialog;
        private BackType backType;


        @Override
        protected Void doInBackground(BackType... os) {
            return backgroundWork(os);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            onTaskFinished(avoid);
        }

        @Override
        protected void onPreExecute() {
            LocationManager2.getInstance().removeListener(SharelocationMapPage.this);
            dismissProgress();
            FragmentActivity activity = getActivity();
            // The dialog is shown only if the activity is alive; it cannot be cancelled by the
            // user.
            if (activity != null && !activity.isFinishing()) {
                progressDialog = ProgressDialog.show(activity, "",
                        activity.getString(R.string.shared_wait_server), true, false);
            }
        }

        protected Void backgroundWork(BackType... params) {
            if (params.length > 0) {
                backType = params[0];
            }
            // Runs on the background thread; the result is ignored and this always returns null.
            ShareLocationController.getInstance().markCurrentRead();
            return null;
        }

        protected void onTaskFinished(Void result) {
            // Runs on the main thread after the work; a cancelled task goes to onCancelled
            // instead, so it never leaves the page.
            dismissProgress();
            logBackClick(backType);
            goBack3(null);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
        }


        /**
         * Dismisses the dialog if it is showing and always clears the field, so calling this twice
         * is harmless.
         */
        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}

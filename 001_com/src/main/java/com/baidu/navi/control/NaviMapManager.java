/*
 * Wraps one bound map view and its controller and base map so that navigation code can change
 * layers, status, zoom, markers and popups, and it launches the navigation screen from the current
 * route. bindMapView must run first, because most map methods do nothing or return a default until
 * these fields are set, while restoreMapState and resetMapCenter dereference them directly.
 * saveMapState and restoreMapState form a pair around navigation: the first copies layer, view and
 * preference state into the static SavedMapState fields and switches them to navigation settings,
 * and the second reads those fields back. startNavi and startNaviChecked check the location and
 * the route endpoints, classify the points, and then either call launchNavi or show an error
 * dialog.
 */
package com.baidu.navi.control;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.base.local.DownloadTaskManager;
import com.baidu.baidumaps.car.ford.FordCommander;
import com.baidu.baidumaps.push.PushSettings;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.navi.NaviSession;
import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.statistics.LBSRouteStatisticsNetworkListener;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.NaviActivity;
import com.baidu.navi.ui.widget.NavAlertDialog;
import com.baidu.navi.util.DialogHelper;
import com.baidu.navi.util.DisplayUtil;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviUtil;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.CompassLayer;
import com.baidu.platform.comapi.map.LocationLayer;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.MarkerLayer;
import com.baidu.platform.comapi.map.PoiLayer;
import com.baidu.platform.comapi.map.PopupLayer;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.basemap.AppBaseMap;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.vi.VDeviceAPI;

public class NaviMapManager {
    /**
     * Created lazily by getInstance on first use and then shared by every caller, so the bound map
     * view is shared as well.
     */
    private static NaviMapManager instance = null;

    private static final String TAG = NaviMapManager.class
            .getSimpleName();

    /**
     * These three fields stay null until bindMapView runs, and the null checks in the methods
     * below depend on that.
     */
    private MapGLSurfaceView mapView;
    private MapController mapController;
    private AppBaseMap baseMap;

    public static NaviMapManager getInstance() {
        if (null == instance) {
            instance = new NaviMapManager();
        }
        return instance;
    }

    private NaviMapManager() {
    }

    /**
     * mapView must not be null, and its controller must not be null either, or getBaseMap throws.
     * Calling this again replaces all three references with those of the new view.
     */
    public void bindMapView(MapGLSurfaceView mapView) {
        this.mapView = mapView;
        this.mapController = mapView.getMapController();
        this.baseMap = mapController.getBaseMap();
    }

    /**
     * Returns -1 without posting anything while no view is bound, and 0 once the message has been
     * handed on. wpam and lpam are passed through unchanged.
     */
    public int dispatchMessage(int msg, int wpam, int lpam) {
        if (mapController == null) {
            return -1;
        }
        // Map messages go to the engine's message bus; handlers registered for msg receive them.
        MessageProxy.post(msg, wpam, lpam);
        return 0;
    }

    /*
     * 控制mapView图层
     */
    public void setLayerVisible(int layer, boolean visible) {
        // Does nothing before bindMapView. The layer id is passed to the base map as given.
        if (baseMap != null) {
            baseMap.showLayer(layer, visible);
        }
    }

    /*
     * 设置mapView状态
     */
    public void setMapStatus(MapStatus mapStatus) {
        if (mapView != null) {
            mapView.setMapStatus(mapStatus);
        }
    }

    /*
     * 获取mapView状态
     */
    public MapStatus getMapStatus() {
        // Returns null while unbound and only logs it, so callers must check the result;
        // setZoomLevel does this.
        MapStatus mapStatus = null;
        if (mapView != null) {
            mapStatus = mapView.getMapStatus();
        } else {
            Logger.log("MapView is null");
        }
        return mapStatus;
    }

    /*
     * 设置mapView状态，带动画
     */
    public void setMapStatusAnimated(MapStatus mapStatus, int animTime) {
        if (mapView != null) {
            // The NavEngine center type is set on every animated change, before the animation
            // starts.
            NavEngine.getInstance().setCenterType(2);
            // 设置地图状态
            mapView.animateMapStatus(mapStatus, animTime);
        }
    }

    /*
     * 刷新地图
     */
    public void refreshMap() {
        // When the handler is null, nothing happens at all, not even the first update. Otherwise
        // the navigation layers are updated now and again 400 ms later on the handler's thread.
        if (LocationHolder.handler != null) {
            NavEngine.getInstance().updateNaviLayers();
            LocationHolder.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    NavEngine.getInstance().updateNaviLayers();
                }
            }, 400);
        }
    }

    /**
     * 设置地图中心到地图区域正中
     */
    public void resetMapCenter() {
        // The display size is read from the application context, so it is the full screen and not
        // the area of the map view.
        int width = DisplayUtil
                .getDisplayWidth(BaiduMapApplication.getInstance());
        int height = DisplayUtil
                .getDisplayHeight(BaiduMapApplication.getInstance());
        MapStatus ms = getMapStatus();
        // This needs a bound map view, because getMapStatus returns null otherwise. The g
        // rectangle is stretched to the full display, so on a 1080x1920 screen left=0, top=0,
        // right=1080 and bottom=1920.
        ms.winRound.left = 0;
        ms.winRound.top = 0;
        ms.winRound.bottom = height;
        ms.winRound.right = width;
        setMapStatus(ms);
    }

    /*
     * 显示图标
     */
    public void showMarkerAt(int x, int y) {

        // The template has two %d placeholders for the scaled x and y. The hidetime value of 1000
        // is passed on to the layer as part of the data.
        String dataStr = "{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}";
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Both coordinates are multiplied by the factor from deviceInfo.getDensity() and truncated. With a
        // factor of 2.0, (26, 42) becomes (52, 84).
        String str = String.format(dataStr,
                (int) (x * deviceInfo.getDensity()),
                (int) (y * deviceInfo.getDensity()));

        // Each call replaces the layer data with a one-item dataset and then refreshes, so only
        // the latest marker is kept.
        MarkerLayer bubbleOverlay = MarkerLayer.getInstance();
        bubbleOverlay.setData(str);
        bubbleOverlay.refresh();
    }

    /**
     * Toggles MarkerLayer, the layer that showMarkerAt fills, and not PopupLayer.
     */
    public void setOverlayEnabled(boolean enabled) {
        MarkerLayer.getInstance().setVisible(enabled);
    }

    /*
     * 显示气泡
     */
    public void showPopup(boolean bshow, String title, int x, int y,
            String extendInfo, boolean bUpDown, boolean bLRShow) {
        // Both branches do nothing when NaviGuideManager has no bubbleView. When showing, the
        // popup is drawn with the title only, in normal map mode.
        if (bshow) {
            if (NaviGuideManager.getInstance().bubbleView != null) {
                NaviGuideManager.getInstance().bubbleView.setAnimated(false);

                // 展示气泡
                GeoPoint nGeoPoint = new GeoPoint(y, x);
                NaviGuideManager
                        .getInstance()
                        .bubbleView
                        .show(nGeoPoint,
                                title,
                                null,
                                5,
                                false,
                                null,
                                MapMode.NORMAL);

            }
        } else {
            if (NaviGuideManager.getInstance().bubbleView != null) {
                NaviGuideManager.getInstance().bubbleView.hide();
            }
        }
    }

    /*
     * 获取定位地址
     * @return x : longitude y : latitude
     */

    public Bundle getLocationBundle() {

        // The cast truncates toward zero, so a longitude of 12956789.7 is stored as 12956789. The
        // coordinate type is passed as a typed null.
        Bundle bundle = new Bundle();
        LocationManager2.LocationInfo locData = LocationManager2.getInstance().getLocation(
                (LocationListener2.CoordType) null);

        bundle.putInt("x", (int) locData.longitude);
        bundle.putInt("y", (int) locData.latitude);
        return bundle;
    }

    /*
     * 设置屏幕常亮
     */
    public static void setScreenAlwaysOn(boolean screenAlwaysOn) {
        // Static, so it can be called before getInstance. It logs the new state and then hands the
        // flag to VDeviceAPI.
        Logger.log("屏幕常量："
                + (screenAlwaysOn ? "开" : "关"));
        VDeviceAPI.setScreenAlwaysOn(screenAlwaysOn);
    }

    /**
     * Holds a single, process-wide snapshot in static fields. Each saveMapState overwrites the
     * previous one, and until the first save the fields hold Java defaults (false and 0). mapReady
     * is set to true once, when the class is loaded.
     */
    public static class SavedMapState {
        public static boolean mapLayerEnabled, mapOverlayEnabled,
                mapCompassShown, mapIndoorShown, mapLayerSwitchEnabled;
        public static int allBrightFlag, receivePushFlag;
        public static int trafficIndex, zoomSaved, rotationSaved;
        public static boolean mapReady;

        /*
         * Initialize the member variables.
         */
        static {
            mapReady = true;
        }
    }

    /*
     * 保存地图状态
     */
    public void saveMapState() {

        // Every value is captured before any layer is hidden below. Reversing that order would
        // save false for the layers this method switches off.
        SavedMapState.trafficIndex = SearchRequestManager.getInstance()
                .getSearchState();
        SavedMapState.mapLayerEnabled = PoiLayer.getInstance().isVisible();
        SavedMapState.mapOverlayEnabled = PopupLayer.getInstance().isVisible();
        MapGLSurfaceView mapViewInterface = MapViewManager.getInstance()
                .getMapView();
        // When MapViewManager has no view, compass and indoor are saved as false and both view
        // values as 0, so a later restore writes those defaults.
        if (null != mapViewInterface) {
            SavedMapState.mapCompassShown = CompassLayer.getInstance().isVisible();
            SavedMapState.mapIndoorShown = mapViewInterface.isIndoorEnabled();
            SavedMapState.rotationSaved = mapViewInterface.getOverlooking();
            SavedMapState.zoomSaved = mapViewInterface.getMapRotation();
        } else {
            SavedMapState.mapCompassShown = false;
            SavedMapState.mapIndoorShown = false;
            SavedMapState.rotationSaved = 0;
            SavedMapState.zoomSaved = 0;
        }
        SavedMapState.mapLayerSwitchEnabled = LocationLayer.getInstance().isVisible();

        // Stored as 1 or 0. restoreMapState turns any nonzero value back into true.
        SavedMapState.allBrightFlag = AppPrefs.getInstance().isAllBright() ? 1
                : 0;

        // These layers are hidden for navigation. Their earlier visibility is already in
        // SavedMapState.
        PoiLayer.getInstance().setVisible(false);
        PopupLayer.getInstance().setVisible(false);
        LocationLayer.getInstance().setVisible(false);

        // The marker overlay is forced on and a marker is placed at (26, 42) before density
        // scaling, which is (52, 84) at a factor of 2.0.
        NaviMapManager.getInstance().setOverlayEnabled(true);
        NaviMapManager.getInstance().showMarkerAt(26, 42);
        AppPrefs.getInstance().setAllBright(Boolean.valueOf(false));

        // Offline resource handling and the download task manager are stopped while navigating.
        // restoreMapState restores only the offline resource listeners.
        NavOffResController.handleExit(false, true);
        DownloadTaskManager.getInstance().setActive(false);

        // Push is switched off, and every notification of the app is cancelled, only when push was
        // on. The restore re-enables push only in that case, so push that was already off stays
        // off.
        SavedMapState.receivePushFlag = AppPrefs.getInstance().isReceivePush() ? 1
                : 0;
        if (1 == SavedMapState.receivePushFlag) {
            PushSettings.getInstance(BaiduMapApplication.getInstance())
                    .setPushEnabled(false);
            NotificationManager notifManager = (NotificationManager) BaiduMapApplication
                    .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancelAll();
        }
    }

    /*
     * 恢复地图状态
     */
    public void restoreMapState() {
        // Must follow saveMapState; otherwise every value below comes from the static defaults.
        // The saved search state is passed to setCapacity.
        SearchRequestManager.getInstance().setCapacity(SavedMapState.trafficIndex);

        NaviMapManager.getInstance().setOverlayEnabled(true);
        // Unlike saveMapState, the marker is placed at y = 80.
        NaviMapManager.getInstance().showMarkerAt(26, 80);

        // This needs bindMapView first. The map is re-centred on the current location, with its
        // longitude and latitude truncated to int, rather than on a saved centre. Only rotation
        // and zoom come from the snapshot, and the offsets are reset to 0.
        MapStatus mapStatus = mapView.getMapStatus();
        mapStatus.centerPtX = (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude;
        mapStatus.centerPtY = (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).latitude;
        mapStatus.yOffset = 0;
        mapStatus.xOffset = 0;
        mapStatus.overlooking = SavedMapState.rotationSaved;
        mapStatus.rotation = SavedMapState.zoomSaved;
        setMapStatus(mapStatus);

        // The three layers hidden by saveMapState get back their saved visibility.
        PoiLayer.getInstance().setVisible(SavedMapState.mapLayerEnabled);
        PopupLayer.getInstance().setVisible(SavedMapState.mapOverlayEnabled);
        LocationLayer.getInstance().setVisible(SavedMapState.mapLayerSwitchEnabled);

        MapGLSurfaceView mapViewInterface = MapViewManager.getInstance()
                .getMapView();
        // Compass and indoor are only restored when MapViewManager has a view.
        if (null != mapViewInterface) {
            CompassLayer.getInstance().setVisible(SavedMapState.mapCompassShown);
            mapViewInterface.setIndoorEnabled(SavedMapState.mapIndoorShown);
        }
        // Gestures are turned on whatever their state was before saveMapState.
        mapView.getMapController().setGestureEnabled(true);
        // 1 becomes true and 0 becomes false.
        AppPrefs.getInstance().setAllBright(
                Boolean.valueOf(0 != SavedMapState.allBrightFlag));
        if (1 == SavedMapState.receivePushFlag) {
            PushSettings.getInstance(BaiduMapApplication.getInstance())
                    .setPushEnabled(true);
        }
        NavOffResController.restoreListeners();
    }

    /**
     * 设置当前级别
     * 
     * @param level 级别，地图图层内部级别
     */
    public void setZoomLevel(int level) {
        // Does nothing while unbound. Otherwise it replaces only the level and animates to it over
        // 300 ms.
        MapStatus newStatus = getMapStatus();
        if (newStatus != null) {
            newStatus.level = level;
            setMapStatusAnimated(newStatus, 300);

        }
    }

    /**
     * 获取地图当前级别
     * 
     * @return 当前级别，地图图层内部级别
     */
    public int getZoomLevel() {
        // The level is floored, so 16.7 gives 16. When no view is bound, 15 is returned.
        return mapView != null ? (int) Math.floor(mapView
                .getMapStatus().level) : 15;
    }

    /**
     * 设置地图是否允许手势操作
     */
    public void setGestureEnabled(boolean enabled) {
        // Does nothing while no view is bound.
        if (mapView != null) {
            mapView.getMapController().setGestureEnabled(enabled);
        }
    }

    /**
     * 设置地图渲染控制器是否可用
     */
    public void setRenderEnabled(boolean enabled) {
        if (mapView != null) {
            // Rendering is controlled through the visibility of the map view.
            mapView.setVisible(enabled);
        }
    }

    /**
     * 获取地图卫星模式
     * 
     * @return 地图模式（true：卫星、false：非卫星）
     */
    public boolean isSatelliteShown() {
        // Returns false while no view is bound.
        return mapView != null ? mapView.isSatelliteEnabled() : false;
    }

    /**
     * 获取地图交通状况
     * 
     * @return 地图模式（true：路况、false：非路况）
     */
    public boolean isTrafficShown() {
        // Returns false while no view is bound.
        return mapView != null ? mapView.isTrafficEnabled() : false;
    }

    /*
     * 设置底图渲染控制器
     */
    public void setBaseMapEnabled(boolean enabled) {
        // Guards on the controller, which is set together with the view in bindMapView.
        if (mapController != null) {
            mapController.setBaseMapEnabled(enabled);
        }
    }

    /**
     * 是否正在导航
     */
    public boolean isNavigating() {
        // Delegates to NaviSession; this class keeps no navigation flag of its own.
        return NaviSession.getInstance().isNavigating();
    }

    /**
     * 退出导航
     */
    public void quitNavi(Context context) {
        Logger.debug(TAG, "Quit Navi form Map!");
        // Nothing is stopped here; the quit is only broadcast, and whatever receives this action
        // ends navigation.
        Intent intent = new Intent("com.baidu.navi.quitnavi");
        context.sendBroadcast(intent);
    }

    /**
     * 开始导航
     * 
     * @param context
     * @param startX
     *            起点x位置
     * @param startY
     *            起点y位置
     * @param endX
     *            终点x位置
     * @param endY
     *            终点y位置
     * @param startName
     *            起点名
     * @param endName
     *            终点名
     * @param routeMode
     *            导航方式
     */
    public void startRouteNavi(Context context, int startX, int startY,
            int endX, int endY, String startName, String endName, int routeMode) {

        // Unlike startNaviChecked, the endpoints given by the caller are used without any
        // location, route or distance check.
        NaviStatistics.recordBehaviour("navi_mapsdk_enter_navi");

        Bundle bd = new Bundle();
        Bundle bdLocation = getLocationBundle();
        int m_ptX = bdLocation.getInt("x");
        int m_ptY = bdLocation.getInt("y");

        // 传入起点和终点

        bdLocation.putInt("startx", startX);
        bdLocation.putInt("starty", startY);
        bdLocation.putInt("endx", endX);
        bdLocation.putInt("endy", endY);
        bdLocation.putBoolean("setStartPt", false); // 当前位置是否是起点
        bdLocation.putInt("myptX", m_ptX);
        bdLocation.putInt("myptY", m_ptY);
        bdLocation.putString("NavStartName", startName); // 起始点名字
        bdLocation.putString("NavEndName", endName); // 目的点名字
        bdLocation.putInt("NavRouteMode", routeMode); // 导航路线方式
        // 判断启动界面
        bdLocation.putBoolean("navi", true);
        // GPSNav is always true on this path, and setStartPt is always false.
        bdLocation.putBoolean("GPSNav", true);

        // 进入导航界面
        Intent intent = new Intent(context, NaviActivity.class);
        intent.putExtras(bdLocation);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start NaviActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskManagers.get().startIntent(context, intent);

    }

    /**
     * 开始导航
     * 
     * @param context
     * @param isGPS
     */
    public void startNavi(Context context, boolean isGPS) {
        // Passes null statistics, which launchNavi forwards as a null NavStatistics extra.
        startNaviChecked(context, isGPS, null);
    }

    /**
     * 开始导航
     * 
     * @param context
     * @param isGPS
     * @param statisticsJson
     */
    public void startNaviChecked(Context context, boolean isGPS,
            String statisticsJson) {

        // A true isGPS starts real navigation from the current location; a false one starts a demo
        // run. Each returns early with a toast when the location is missing in GPS mode or when
        // the route endpoints are null.
        NaviStatistics.recordBehaviour(isGPS ? "navi_mappage_enter_navi"
                : "navi_navipage_enter_demo");
        Bundle bdLocation;
        Bundle bd = new Bundle();
        bdLocation = getLocationBundle();
        int m_ptX = bdLocation.getInt("x");
        int m_ptY = bdLocation.getInt("y");
        if (isGPS
                && !LocationManager2.getInstance().isLocationAvailable()) {
            DialogHelper.showToast(context,context.getString(R.string.nav_location_invalid));
            return;
        }

        // A null result means the route result, its nodes or their points are missing.
        Bundle bdRouts = getRouteEndpoints();
        if (null == bdRouts) { // 出发地点和目的地点无效
            DialogHelper.showToast(context,context.getString(R.string.nav_startendpoint_invalid));
            return;
        }

        int startx = bdRouts.getInt("startx");
        int starty = bdRouts.getInt("starty");
        int endx = bdRouts.getInt("endx");
        int endy = bdRouts.getInt("endy");

        // 判断是否是我的位置
        if (isGPS) {
            // When the route start is the "my location" entry, the current location replaces the
            // start, but only for the check below.
            if (isStartFromMyPoint()) {
                startx = m_ptX;
                starty = m_ptY;
                Logger.info(TAG, "start: isStartFromMyPoint");
            }
        }

        // 检查起终点
        int checkCode = 0;
        if (isGPS) {
            // In GPS mode NaviUtil.classifyPoint compares the start, end and current location and
            // returns the check code.
            checkCode = NaviUtil.classifyPoint(startx, starty, endx, endy,
                    m_ptX, m_ptY);
        } else {
            double tmpDis = NaviUtil.distance
                    (startx, starty, endx, endy);
            // In demo mode only the start to end distance is checked. A distance of 80 gives code
            // 3, and the error dialog shows the set-endpoint message.
            if (tmpDis < 100) {
                checkCode = 3;
            }
        }
        Logger.info(TAG, "startNavi startx:" + startx + " starty:"
                + starty + " endx:" + endx + " endy:"
                + endy + " m_ptX:" + m_ptX + " m_ptY:" + m_ptY);

        // Codes 0 and 2 both launch, and 2 makes launchNavi use the current location as the start.
        // Any other code shows the error dialog.
        if (checkCode == 0 || 2 == checkCode) {
            launchNavi(context, 2 == checkCode, isGPS,
                    statisticsJson);
        } else {
            showNaviErrorDialog(context, checkCode, isGPS);
        }

    }

    /**
     * 启动导航
     * 
     * @param context
     * @param setStartPt
     */
    private void launchNavi(Context context, boolean setStartPt,
            boolean isGPS, String statisticsJson) {

        Bundle bd = new Bundle();
        // Reached only after getRouteEndpoints returned non-null in startNaviChecked, so the route
        // result and both nodes are present when getRouteNames dereferences them.
        Bundle bdRoutes = getRouteNames();
        String sname = bdRoutes.getString("startname");
        String ename = bdRoutes.getString("endname");

        Bundle bdLocation = getLocationBundle();
        int m_ptX = bdLocation.getInt("x");
        int m_ptY = bdLocation.getInt("y");

        // The endpoints are read again from the route result, so the start sent is the route's own
        // unless setStartPt replaces it with the current location.
        bdRoutes = getRouteEndpoints();
        if (setStartPt) {
            sname = "我的位置";
            bdRoutes.putInt("startx", m_ptX);
            bdRoutes.putInt("starty", m_ptY);
            bdRoutes.putBoolean("setStartPt", true);
        }

        bdRoutes.putInt("myptX", m_ptX);
        bdRoutes.putInt("myptY", m_ptY);
        bdRoutes.putString("NavStartName", sname); // 起始点名字
        bdRoutes.putString("NavEndName", ename); // 目的点名字
        // statisticsJson may be null when called through startNavi.
        bdRoutes.putString("NavStatistics", statisticsJson);

        // The route mode is taken from the strategy the current route was searched with.
        int routeMode = RouteStateManager.getInstance().getSearchParam().strategy;
        bdRoutes.putInt("NavRouteMode", routeMode); // 导航路线方式
        // 判断启动界面
        bdRoutes.putBoolean("navi", true);
        // false for a demo run.
        bdRoutes.putBoolean("GPSNav", isGPS);

        // 进入导航界面
        Intent intent = new Intent(context, NaviActivity.class);
        intent.putExtras(bdRoutes);
        // Unlike startRouteNavi, no FLAG_ACTIVITY_NEW_TASK is added to this intent.
        TaskManagers.get().startIntent(context, intent);
    }

    /**
     * 显示错误对话框
     */
    private void showNaviErrorDialog(Context context, int nErrorCode,
            boolean isGPS) {
        // Codes 1 and 3 set a message and an OK button whose listener does nothing. For any other
        // code, the dialog is still shown, with only its title.
        NavAlertDialog errorDialog = new NavAlertDialog(context);
        errorDialog.setTitle("注意");
        int msgID = 0;

        switch (nErrorCode) {
        case 1:
            msgID = R.string.nav_msg_end_point_error;
            errorDialog.setMessage(msgID).setPositiveButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            break;
        case 3:
            msgID = R.string.nav_msg_set_endpoint_error;
            errorDialog.setMessage(msgID).setPositiveButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            break;
        default:
            break;
        }

        errorDialog.create().show();
    }

    /**
     * 获取起点终点坐标
     * 
     * @return 起终点坐标，无效时为null
     */
    private Bundle getRouteEndpoints() {
        Bundle retBd;
        // Returns null if the result, either node or either point is missing, and callers treat
        // null as invalid endpoints. The coordinates are copied as ints from the point fields a
        // x and y.
        if (RouteStateManager.getInstance().transitResult == null || RouteStateManager.getInstance().transitResult.getStartNode() == null
                || RouteStateManager.getInstance().transitResult.getEndNode() == null
                || RouteStateManager.getInstance().transitResult.getStartNode().point == null
                || RouteStateManager.getInstance().transitResult.getEndNode().point == null) {
            retBd = null;
        } else {
            com.baidu.platform.comapi.geo.Point startPt = RouteStateManager.getInstance().transitResult.getStartNode().point;
            com.baidu.platform.comapi.geo.Point endPt = RouteStateManager.getInstance().transitResult.getEndNode().point;
            // Sized for the four coordinate keys put below.
            retBd = new Bundle(4);
            retBd.putInt("startx", startPt.x);
            retBd.putInt("starty", startPt.y);
            retBd.putInt("endx", endPt.x);
            retBd.putInt("endy", endPt.y);
        }
        return retBd;
    }

    /**
     * 获取起点终点名
     */
    private Bundle getRouteNames() {

        // The uid fields of the two nodes are used as the start and end names. There is no null
        // check, so this relies on the caller having validated the route result.
        String sname = RouteStateManager.getInstance().transitResult.getStartNode().uid;
        String ename = RouteStateManager.getInstance().transitResult.getEndNode().uid;

        Bundle bd = new Bundle(2);
        bd.putString("startname", sname);
        bd.putString("endname", ename);
        return bd;
    }

    /**
     * 判断起点是否是我的位置
     */
    private boolean isStartFromMyPoint() {
        // Calling equals on the literal makes a null startName return false, but a null search
        // param or start node still throws. The literal matches the start name that launchNavi
        // sets.
        return "我的位置".equals(RouteStateManager.getInstance().getSearchParam().startNode.startName);
    }

    /*
     * 启用或禁用统计网络监听组件
     */
    public static void setLocationReceiverEnabled(boolean enable) {
        // Enables or disables the LBSRouteStatisticsNetworkListener component in the package
        // manager. DONT_KILL_APP keeps the process running while the setting changes, and nothing
        // happens if no package manager is returned.
        PackageManager pm = BaiduMapApplication.getInstance().getPackageManager();
        if (pm != null) {
            ComponentName statReceiverName = new ComponentName(
                    BaiduMapApplication.getInstance()
                            .getApplicationContext(),
                    LBSRouteStatisticsNetworkListener.class);
            pm.setComponentEnabledSetting(
                    statReceiverName,
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * 获取车机连接状态
     */
    public boolean isCarConnected() {
        // Delegates to FordCommander, so the connection state is held there.
        return FordCommander.getInstance().isConnected();
    }

    /**
     * 连接车机
     */
    public void connectCar() {
        // Sends the FordCommander command, and the connection itself is handled there.
        FordCommander.getInstance().sendCommandThree();
    }
}

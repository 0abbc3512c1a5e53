/*
 * Acts as the map view listener that turns taps into app actions. The overridden handle*Object
 * methods get a tapped overlay item and either open PoiDetailMapPage with a Bundle of name, uid,
 * coordinates and node type, or move and rotate the camera. Other callbacks post marker objects on
 * the default EventBus instead of acting themselves. Most user actions also send a
 * StatisticsManager or ActionLogger key. A single tap that hits no map object opens a geo detail
 * page for that screen point.
 */
package com.baidu.baidumaps.common.mapview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.baidumaps.base.indoor.IndoorPage;
import com.baidu.baidumaps.common.event.overlay.ExploreItem;
import com.baidu.baidumaps.common.event.overlay.MyLocationItem;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.page.MyLocationDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.components.street.data.SearchParam;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.BaseMapViewListener;
import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewConfig.MapLayerType;
import com.baidu.mapframework.common.overlay.item.ClickableOverlayItem;
import com.baidu.mapframework.common.overlay.item.IndexedPoint;
import com.baidu.mapframework.common.overlay.item.StubOverlayItem;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.List;

/**
 * Turns taps on map objects, indoor points and location controls into page navigation, stats
 * actions and objects posted through de.greenrobot.event.EventBus.getDefault().post.
 */
public class MapObjectClickHandler extends BaseMapViewListener {
    private static final boolean DEBUG_ENABLED = true;

    protected MapObjectClickHandler() {
    }

    protected MapObjectClickHandler(Context context) {
        super(context);
    }

    @Override
    public void onStateCreate() {
        super.onStateCreate();
    }

    @Override
    public void onStateDestroy() {
        super.onStateDestroy();
    }

    @Override
    protected void handleNavigationObject(MapOverlayItem2 mo) {
        // Reads the current fix with a null argument; its radius, latitude and longitude become
        // the label and the point for the two posted markers.
        LocationManager2.LocationInfo loc = LocationManager2.getInstance().getLocation(null);

        MapStatus st = mapView.getMapStatus();
        mo.name = mo.name.replaceAll("\\\\", "");
        // 精度半径按十米取整
        int length = (int) loc.radius;
        // Radii above 10 drop to a multiple of ten, e.g. 57.8 → 57 → 50, while 8.4 stays 8 and
        // exactly 10 stays 10.
        if (length > 10) {
            length = length / 10 * 10;
        }
        String text = String.format("精确到%d米", length);
        String mapobj_mylocation = "我的位置（" + text + "）";

        // Latitude comes first in the GeoPoint constructor, and both doubles are truncated to int.
        GeoPoint gpt = new GeoPoint((int) loc.latitude, (int) loc.longitude);
        // The same point and label are posted twice, once as a MyLocationMarker and once as an
        // ExploreItem, so subscribers to either type receive them.
        de.greenrobot.event.EventBus.getDefault().post(new MyLocationMarker(mapobj_mylocation, gpt));
        de.greenrobot.event.EventBus.getDefault().post(new ExploreItem(gpt, mapobj_mylocation));
        mapView.animateMapStatus(st, 300);

        StatisticsManager.getInstance().sendStatAction("mapview_map_mylocation_click");
    }

    @Override
    protected void handleRouteObject(MapOverlayItem2 mo) {
        // Resets the camera as a compass tap would: a 3D layer switches to 2D, then rotation and
        // overlooking go to 0 in an animation of the same 300 duration used elsewhere in this
        // class.
        ActionLogger.getInstance().send("BaseMapPG.compassButton");
        MapLayerType mapType = MapViewConfig.getInstance().getMapLayerType();
        if (mapType == MapLayerType._3D) {
            MapViewConfig.getInstance().setMapLayerType(MapLayerType._2D);
        }

        MapStatus status = mapController.getMapStatus();
        status.rotation = 0;
        status.overlooking = 0;
        mapView.animateMapStatus(status, 300);
    }

    @Override
    protected void handleMarkerObject(MapOverlayItem2 mo) {
        // The tapped item's name is the favourite key; when no favourite is stored under it, no
        // page opens and no stat is sent.
        FavoritePoi poi = FavPoiManager.getInstance().getPoi(mo.name);
        if (poi != null) {
            // FavPoiJsonCodec keeps the name in uid and the uid in address, as FavoritePage reads them.
            Bundle bundle = new Bundle();
            bundle.putString("poi_name", poi.uid);
            bundle.putString("uid", poi.address);
            bundle.putInt("poiX", mo.location.x);
            bundle.putInt("poiY", mo.location.y);
            bundle.putInt("nodeType", mo.nodeType);
            bundle.putBoolean("FromMap", true);
            bundle.putInt("havafav", 1);
            // These fields are added only for favourites that carry a stored search result in
            // poi.extra, and JsonData only when that result's data is non-empty.
            if (!TextUtils.isEmpty(poi.extra)) {
                bundle.putInt("fromfav", 1);
                bundle.putString("FavKey", mo.name);
                bundle.putString("FavPoiName", poi.uid);
                FavPoiInfo favPoiInfo = FavPoiJsonCodec.fromJson(poi.extra);
                bundle.putInt("SearchType", favPoiInfo.resultType);
                if (!TextUtils.isEmpty(favPoiInfo.resultData)) {
                    bundle.putString("JsonData", favPoiInfo.resultData);
                }
                bundle.putInt("CityId", favPoiInfo.cityId);
                bundle.putString("poi_addr", favPoiInfo.content);
                bundle.putInt("poitype", favPoiInfo.poiType);
            }

            // Stats go out after the page start, with the tapped item's own uid rather than the
            // favourite's.
            TaskManagers.get().startPage(context, PoiDetailMapPage.class.getName(), bundle);
            StatisticsManager.getInstance().putParam("uids", mo.uid);
            StatisticsManager.getInstance().sendStatAction("mapview_map_clickable_poi");
        }
    }

    @Override
    public boolean onItemTap(int index) {
        // Returns false without acting on the index.
        return false;
    }

    @Override
    public boolean onMapTap(GeoPoint pt, MapGLSurfaceView mapview) {
        return false;
    }

    @Override
    protected void handleDefaultObject(MapOverlayItem2 mo) {
        // Backslashes are removed from the item's name in place, so the caller's object keeps the
        // cleaned name as well.
        mo.name = mo.name.replaceAll("\\\\", "");

        Bundle bundle = new Bundle();
        bundle.putString("poi_name", mo.name);
        bundle.putString("uid", mo.uid);
        bundle.putInt("poiX", mo.location.x);
        bundle.putInt("poiY", mo.location.y);
        bundle.putInt("nodeType", mo.nodeType);
        bundle.putBoolean("FromMap", true);
        // Unlike the favourite path, this bundle carries no havafav or search data, only the
        // item's own identity and position.
        TaskManagers.get().startPage(context, PoiDetailMapPage.class.getName(), bundle);

        StatisticsManager.getInstance().putParam("uids", mo.uid);
        StatisticsManager.getInstance().sendStatAction("mapview_map_clickable_poi");
    }

    /**
     * The highlight, clear and ITS-object callbacks are left empty, so those events do nothing
     * here.
     */
    @Override
    public void onMapObjectsHighlight(List<MapOverlayItem2> mos) {

    }

    @Override
    public void onMapObjectsClear(List<MapOverlayItem2> mos) {

    }

    @Override
    public void onItsMapObjectsTap(List<ItsMapObject> itsMapObjs) {

    }

    @Override
    public void onIndoorWaterPoiClick(List<MapOverlayItem2> os) {
        // A null or empty list is ignored, and only the first item is used when there are several.
        if (os != null && os.size() != 0) {
            MapOverlayItem2 o = os.get(0);
            int x = o.location.x;
            int y = o.location.y;
            // GeoPoint takes latitude first, so y goes in as latitude and x as longitude; the
            // center below is then read back through its E6 getters.
            GeoPoint gpt = new GeoPoint(y, x);

            // 地图中心移到点击的室内点
            MapStatus st = mapView.getMapStatus();
            st.centerPtX = gpt.getLongitudeE6();
            st.centerPtY = gpt.getLatitudeE6();

            o.name = o.name.replaceAll("\\\\", "");
            // The cleaned name and the point are posted as a MyLocationItem before the camera
            // animates to the new center.
            de.greenrobot.event.EventBus.getDefault().post(new MyLocationItem(gpt, o.name));
            mapView.animateMapStatus(st, 300);

            StatisticsManager.getInstance().sendStatAction("indoor_waterpoi_click");
        }
    }

    @Override
    public void onMapLayoutChanged() {
        // Every layout change posts a fresh StubOverlayItem that carries no data.
        de.greenrobot.event.EventBus.getDefault().post(new StubOverlayItem());
    }

    @Override
    public void onMapItemTap(int layerIndex, GeoPoint pt, int id) {
        // The IndexedPoint is posted before super.onMapItemTap runs.
        de.greenrobot.event.EventBus.getDefault().post(new IndexedPoint(layerIndex, pt, id));
        super.onMapItemTap(layerIndex, pt, id);
    }

    @Override
    public void onLocationModeClick(int index) {
        // Only two bubble types open a page: MYPOSLOCATION opens the location detail with the
        // current fix as LocX (longitude) and LocY (latitude), and DEFAULT opens the indoor page
        // with the helper's title.
        if (stateHelper.getBubbleType() == MapMode.MYPOSLOCATION) {

            ActionLogger.getInstance().send("BaseMapPG.myLocationButton");

            Bundle args = new Bundle();
            args.putInt("LocX", (int) LocationManager2.getInstance().getLocation(null).longitude);
            args.putInt("LocY", (int) LocationManager2.getInstance().getLocation(null).latitude);
            args.putString("ImageUrl", "");
            TaskManagers.get().startPage(context, MyLocationDetailPage.class.getName(), args);
        } else if (stateHelper.getBubbleType() == MapMode.DEFAULT) {
            Bundle bundle = new Bundle();
            bundle.putString("indoorTitle", stateHelper.getTitle());
            TaskManagers.get().startPage(context, IndoorPage.class.getName(), bundle);
        }

        // A ClickableOverlayItem is posted after every mode click, including bubble types that
        // open no page.
        de.greenrobot.event.EventBus.getDefault().post(new ClickableOverlayItem());

    }

    @Override
    public void onStreetViewLink(String url) {
        // The link URL travels as the keyword of an otherwise empty SearchParam posted on the bus.
        SearchParam data = new SearchParam();
        data.keyword = url;
        de.greenrobot.event.EventBus.getDefault().post(data);
    }

    @Override
    public final void onSingleTapUp(MotionEvent event) {
        // Acts only when the tap hits no map object, has at most one pointer and carries
        // ACTION_DOWN; any other event falls through silently.
        if (!mapController.hitTest((int) event.getX(), (int) event.getY())) {
            if (event.getPointerCount() <= 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 点击
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // screenToGeo can return null, and then neither the event nor the page is
                    // produced.
                    GeoPoint ptxy = mapView.getProjection().screenToGeo(x, y);
                    if (ptxy != null) {
                        de.greenrobot.event.EventBus.getDefault().post(new ClickableOverlayItem());
                        openGeoPoiDetail(ptxy);
                    }
                }
            }
        }
    }

    /**
     * 打开Geo地点详情，并传入点击坐标
     */
    protected void openGeoPoiDetail(GeoPoint ptxy) {
        Bundle args = new Bundle();

        // Only the E6 coordinates and the FromGeo flag go into the bundle, with no name or uid,
        // unlike the overlay-item paths.
        args.putInt("poiX", ptxy.getLongitudeE6());
        args.putInt("poiY", ptxy.getLatitudeE6());
        args.putBoolean("FromGeo", true);
        TaskManagers.get().startPage(context, PoiDetailMapPage.class.getName(), args);
    }

    @Override
    public void onMapScroll(int x, int y) {
        // Scrolling posts the same ClickableOverlayItem as a tap or a mode click.
        de.greenrobot.event.EventBus.getDefault().post(new ClickableOverlayItem());
    }

    @Override
    public void onMapObjectSelect(MapOverlayItem2 item2) {
    }

    @Override
    public void onMapObjectDeselect(MapOverlayItem2 item2) {

    }
}

/*
 * Runs the POI detail screen around one PoiDetailInfo: restoreState fills it from a Bundle,
 * refresh draws the marker and POI overlays and moves the map, and the open methods turn it into
 * Bundles for the next page. Search results arrive through update, which for a SearchResultHolder
 * picks the work by the Integer result type: errors, keyword results, reverse-geocode results for
 * a verified point, uid detail results and background results. Some paths stamp startHour (44, 6)
 * and busLineResult.total (9), and later checks in refresh, requestPoiByUid and isNormalMode read
 * those stamps back. hostActivity must be set before any toast, dialog or page start.
 */
package com.baidu.baidumaps.poi.controller;

import com.baidu.mapframework.location.LocationListener2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.baidumaps.ar.ARTask;
import com.baidu.baidumaps.common.event.MapStatusEvent;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.poi.page.BusStationDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiNormalDetailPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.baidumaps.route.util.RouteMapController;
import com.baidu.baidumaps.tour.RecommendDetailPage;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.mapview.MapTapOverlay;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.AreaSearchTask;
import com.baidu.mapframework.query.KeywordMapLocSearchTask;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.MapOverlayItem;
import com.baidu.platform.comapi.map.PoiBackgroundOverlay;
import com.baidu.platform.comapi.map.PoiOverlay;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.parser.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 负责POI详情的页面切换与地图显示。
 *
 */
public class PoiDetailController extends BaseController {

    /**
     * 当前状态的属性
     */
    private PoiDetailInfo poiParams = new PoiDetailInfo();

    /**
     * 当前宿主Activity
     */
    private FragmentActivity hostActivity = null;

    /**
     * 是否正在进行关键词搜索
     */
    public boolean isSearching = false;
    /**
     * 搜索是否失败
     */
    public boolean searchFailed = false;

    /**
     * 退出页面时，是否保持地图状态
     */
    public boolean keepMapState = false;
    /**
     * Passed unchanged to detail pages as animposition by openDetailPage.
     */
    public int animPosition = 0;

    /**
     * 设置宿主Activity,负责弹窗
     */
    public void setActivity(FragmentActivity activity) {
        hostActivity = activity;
    }

    /**
     * 获取当前的标识属性
     */
    public PoiDetailInfo getPoiParams() {
        return poiParams;
    }

    /**
     * 将详情中的文本交给工具类处理
     */
    public void copyPoiText() {
        // Hands busLineResult.address to PoiStateUtils.dialTel. A null or empty address returns
        // without a call.
        if (poiParams.busLineResult.address == null
                || poiParams.busLineResult.address.length() == 0)
            return;
        PoiStateUtils.dialTel(hostActivity, poiParams.busLineResult.address);
    }

    /**
     * 返回当前是否处于加载状态
     */
    public boolean isMapMode() {
        // Reports poiParams.isLoading, and false when poiParams is null.
        return poiParams != null ? poiParams.isLoading : false;
    }

    /**
     * MODE_TWO, MODE_THREE and MODE_FIVE are sent through notifyChange below. MODE_THREE is also
     * compared with the classifyPoi type in canUseAr.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    public void restoreState(Bundle bundle) {
        // Arguments are read first so that setMapPointInfo sees the restored isVerified flag and
        // point.
        PoiStateUtils.readArguments(bundle, poiParams);
        setMapPointInfo();
    }

    /**
     * 初始化提示信息
     */
    private void setMapPointInfo() {
        // Only a verified point gets a placeholder name and description plus a reverse-geocode
        // request. Without busLineResult nothing is done.
        if (poiParams.isVerified) {
            if (poiParams.busLineResult == null) {
                return;
            }
            poiParams.busLineResult.name = "地图上的点";
            poiParams.busLineResult.desc = "正在获取数据...";
            requestPointDetail();
        }
    }

    /**
     * 反查地址信息
     */
    private void requestPointDetail() {
        Bundle bl = new Bundle();
        // bt is always 2, and extf 1 is added only when the street feature is enabled. The request
        // carries the current point, which handleAddressResult and update later match against.
        bl.putInt("bt", 2);
        if (SchemeRouter.getInstance().isStreetEnabled()) {
            bl.putInt("extf", 1);
        }

        SearchRequestManager.getInstance().runReverseGeocode(
                new ReverseGeocodeTask(poiParams.busLineResult.point, bl));
    }

    /**
     * 页面刷新显示内容
     */
    public void refresh() {
        refreshOverlay();
        // startHour 44 is stamped once a reverse-geocode result has been applied, so this check
        // keeps refresh from applying it again.
        if (poiParams.isVerified && poiParams.startHour != 44) {
            handleAddressResult();
        }
    }

    /**
     * 填充反查地址结果
     */
    private void handleAddressResult() {
        // A stored result counts only if its point equals the current point exactly. A mismatch
        // leaves the state unchanged and waits for update, while no result at all sends a new
        // request.
        RouteSegment addr = (RouteSegment) (SearchResultFacade.getInstance().getResult(11, 1));
        if (addr != null) {
            if (addr.getPoint().x == poiParams.busLineResult.point.x && addr.getPoint().y == poiParams.busLineResult.point.y) {
                poiParams.location = addr;
                poiParams.hasDetail = true;
                poiParams.favorite = true;
                // These stamps mark the point as resolved. startHour 44 stops refresh from
                // repeating this, total 9 makes requestPoiByUid skip the uid query, and favorite
                // true makes moveMapToPoint skip the bound zoom.
                poiParams.startHour = 44;
                poiParams.busLineResult.total = 9;
                poiParams.busLineResult.name = "地图上的点";
                poiParams.busLineResult.desc = poiParams.location.name;
                poiParams.resultCount = poiParams.location.duration;
                poiParams.keyword = poiParams.location.instruction;
                notifyChange(Integer.valueOf(MODE_TWO));
            }
        } else {
            requestPointDetail();
        }
    }

    /**
     * 检查详情回退标志
     */
    public boolean canGoBack() {
        return poiParams.isCollected;
    }

    /**
     * 打开详情页面
     */
    public void openDetailPage() {
        // classifyPoi's 1, 2 and 3 pick the place, normal and bus station page in that order. Any
        // other value starts no page.
        final String classNames[] = {PoiPlaceDetailPage.class.getName(),
                PoiNormalDetailPage.class.getName(),
                BusStationDetailPage.class.getName()};
        Bundle bundle = PoiStateUtils.buildStateBundle(poiParams);
        bundle.putInt("animposition", animPosition);
        bundle.putBoolean("FromMap", true);
        int type = PoiStateUtils.classifyPoi(poiParams.busLineResult,
                poiParams.rank);
        switch (type) {
            case 1:
                TaskManagers.get().startPage(hostActivity, classNames[0], bundle);
                break;
            case 2:
                TaskManagers.get().startPage(hostActivity, classNames[1], bundle);
                break;
            case 3:
                TaskManagers.get().startPage(hostActivity, classNames[2], bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is read as an Integer result type before the observable is checked, and only a
        // SearchResultHolder leads to any work.
        int type = ((Integer) data).intValue();
        if (observable instanceof SearchResultHolder) {
            switch (type) {
                case 0://错误
                    int etype = SearchResultFacade.getInstance().getLastSearchType();
                    int error = SearchResultFacade.getInstance().getLastError();
                    // Only last search types 3, 1 and 5 show a toast. searchFailed is raised only
                    // when the error arrives while a searchWithKeyword search is pending.
                    if (etype == 3 || etype == 1 || etype == 5) {
                        MessageToast.show(hostActivity, SearchResultFacade.getInstance().getErrorMessage(error));
                    }

                    if (isSearching) {
                        isSearching = false;
                        searchFailed = true;
                    }
                    break;
                case 1://关键词搜索结果
                    ProgressDialogHelper.dismissDialog();
                    showPoiListDetail();
                    isSearching = false;
                    searchFailed = false;
                    break;
                case 11://地址反查结果
                    RouteSegment addr = (RouteSegment) (SearchResultFacade.getInstance().getResult(11, 1));
                    // Uses the same exact-point match and stamps as handleAddressResult, but a
                    // mismatch here sends no new request.
                    if (addr != null && addr.getPoint().x == poiParams.busLineResult.point.x && addr.getPoint().y == poiParams.busLineResult.point.y) {
                        poiParams.location = addr;
                        poiParams.hasDetail = true;
                        poiParams.favorite = true;
                        poiParams.startHour = 44;
                        poiParams.busLineResult.total = 9;
                        poiParams.busLineResult.name = "地图上的点";
                        poiParams.busLineResult.desc = poiParams.location.name;
                        poiParams.resultCount = poiParams.location.duration;
                        poiParams.keyword = poiParams.location.instruction;
                        notifyChange(Integer.valueOf(MODE_TWO));
                    }
                    break;
                case 6://详情结果
                    // The uid detail result replaces busLineResult with hasDetail true and
                    // startHour 6. address takes the src_name extra, or an empty string when the
                    // extras lack it; without extras, address keeps its old value.
                    poiParams.busLineResult = (BusResult) SearchResultFacade.getInstance().getResult(6, 1);
                    poiParams.hasDetail = true;
                    poiParams.startHour = 6;
                    BusResult.BusDetail deepDetail = poiParams.busLineResult.getDetail();
                    if (deepDetail != null && deepDetail.extras != null) {
                        poiParams.extras = deepDetail.extras;
                        poiParams.address = (String) deepDetail.extras
                                .get("src_name");
                        if (poiParams.address == null) {
                            poiParams.address = "";
                        }
                    } else {
                        poiParams.extras = null;
                    }
                    ProgressDialogHelper.dismissDialog();


                    openDetailPage();
                    break;
                case 15://后台搜索返回
                    applyBkgResult();
                    break;
                default:
                    break;
            }
            // The progress dialog is dismissed for every result type, including ones not handled
            // above.
            ProgressDialogHelper.dismissDialog();
        }
    }

    /**
     * 打开第一个搜索结果的地图页
     */
    private void showPoiListDetail() {
        // Only the first item of the keyword result matters, and the page stack is cleared before
        // the map page starts; with no result or no items no page starts. SearchType carries the
        // result's pageSize, and the centre comes from the current map status.
        PlaceResult poiResult = (PlaceResult) (SearchResultFacade.getInstance().getResult(1, 1));
        if (poiResult != null) {
            ArrayList<PlaceResult.PlaceItem> listInfo = poiResult.getPoiInfo();
            PlaceResult.PlaceItem item = null;
            if (listInfo != null && listInfo.size() > 0) {
                item = listInfo.get(0);
            }
            if (item != null) {
                TaskManagers.get().clearStack();

                Bundle listData = new Bundle();
                listData.putBoolean("fromsearch", true);
                listData.putBoolean("ispoilist", true);
                listData.putInt("SearchType", poiResult.pageSize);
                listData.putString("SearchKey", poiParams.price);
                listData.putInt("poiindex", 0);
                listData.putInt("CenterPtX", (int) MapStatusSourceImpl.getInstance()
                        .getMapStatus().centerPtX);
                listData.putInt("CenterPtY", (int) MapStatusSourceImpl.getInstance()
                        .getMapStatus().centerPtY);
                TaskManagers.get().startPage(hostActivity,
                        PoiDetailMapPage.class.getName(), listData);
            }
        }
    }

    /**
     * 第一次发起按uid查找Poi
     */
    public boolean requestPoiByUid() {
        boolean requestPoiDetail = false;
        // A uid query is sent only when every test holds: rank is neither 3 nor 4, zipCode and
        // imageUrl are not both set, there is no detail yet or total is 1 to 4 or startHour is
        // 510, total is not 5, 9 or 10, and the uid is non-empty. For example, rank 0 with no
        // detail, total 0 and a uid gives true, while a resolved map point has total 9 and gives
        // false.
        if (poiParams.rank != 3
                && poiParams.rank != 4
                && !((poiParams.zipCode != null) && (poiParams.imageUrl != null))
                && ((!poiParams.hasDetail || poiParams.busLineResult.total == 2
                || poiParams.busLineResult.total == 1
                || poiParams.busLineResult.total == 4
                || poiParams.busLineResult.total == 3 || poiParams.startHour == 510))
                && poiParams.busLineResult.total != 5
                && poiParams.busLineResult.total != 10
                && poiParams.busLineResult.total != 9) {
            if (poiParams.busLineResult.uid != null
                    && poiParams.busLineResult.uid.length() != 0) {
                SearchRequestManager.getInstance().runPoiDetail(
                        new UidQueryTask(poiParams.busLineResult.uid, null));
                requestPoiDetail = true;
            }
        }
        return requestPoiDetail;
    }

    /**
     * 是否正常模式，即直接搜下来的POI，而不是保存的数据
     */
    public boolean isNormalMode() {
        // True for a POI with rank 0 or less that is not verified, is not a resolved point
        // (hasDetail with startHour 44), and whose startHour is not 510.
        return poiParams.rank <= 0
                && !poiParams.isVerified
                && (!poiParams.hasDetail || poiParams.startHour != 44)
                && poiParams.startHour != 510;
    }

    /**
     * 刷新地图上的覆盖物
     */
    public void refreshOverlay() {
        // isPlace is true whenever the POI is not selected on the map, so the overlay branch runs
        // only for a selected POI that has a detail or is open.
        boolean isPlace = (!poiParams.hasDetail && !poiParams.isOpen)
                || (!poiParams.isSelectedOnMap);
        if (isPlace) {
            showMapMarker();
        } else {
            RouteMapController.getInstance().clearRoute();
            // With a detail, the JSON comes from the place search result; otherwise the JSON kept
            // in poiParams.subCategories is used. If it is null, showPoiOverlay leaves the overlay
            // unchanged.
            String strJson = null;
            if (poiParams.hasDetail) {
                strJson = (String) (SearchResultFacade.getInstance().getResult(1, 0));
            } else if (poiParams.isOpen) {
                strJson = poiParams.subCategories;
            }
            showPoiOverlay(strJson);
            applyBkgResult();
            // startHour 11 or 21 clears the tap marker and leaves only the POI overlay; any other
            // value draws the marker as well.
            if (poiParams.startHour == 11
                    || poiParams.startHour == 21)
            {
                refreshMapView();
            } else {
                // 显示地图小红旗
                showMapMarker();
            }
        }

        // Selected POIs notify MODE_THREE for startHour 11 or 21 and MODE_FIVE otherwise. The map
        // is moved in every case.
        if (poiParams.isSelectedOnMap) {
            if (poiParams.startHour == 11
                    || poiParams.startHour == 21) {
                notifyChange(Integer.valueOf(MODE_THREE));
            } else {
                notifyChange(Integer.valueOf(MODE_FIVE));
            }
        }
        moveMapToPoint();
    }

    /**
     * 重置地图状态
     */
    public void resetMapLayers() {
        // With keepMapState set, both overlays keep their data and visibility. The tap marker is
        // cleared either way.
        if (!keepMapState) {
            PoiOverlay.getInstance().clear();
            PoiOverlay.getInstance().setVisible(false);
            PoiOverlay.getInstance().refresh();
            PoiBackgroundOverlay.getInstance().clear();
            PoiBackgroundOverlay.getInstance().setVisible(false);
            PoiBackgroundOverlay.getInstance().refresh();
        }
        refreshMapView();
    }

    /**
     * 清除地图上的点选标记
     */
    public void refreshMapView() {
        MapTapOverlay.getInstance().clear();
        MapTapOverlay.getInstance().removeFromMap();
    }

    /**
     * 移动地图至合适的位置
     */
    public void moveMapToPoint() {
        if (poiParams.busLineResult.point != null) {
            // GeoPoint takes latitude then longitude, so y is passed before x. Without a point the
            // map does not move.
            GeoPoint geo = new GeoPoint(poiParams.busLineResult.point.y, poiParams.busLineResult.point.x);
            MapStatus mapState = MapStatusSourceImpl.getInstance()
                    .getMapStatus();
            float level;
            level = mapState.level;
            // For a selected POI with a detail that is not favorite, the level fitting the place
            // result's bound is used when a bound is computed. Otherwise a positive pageNum is
            // used, so 15 gives level 15, and failing both the current level stays.
            if (poiParams.hasDetail && poiParams.isSelectedOnMap && !poiParams.favorite) {
                MapBound bound = MapDataUtil.computeBound((PlaceResult) SearchResultFacade.getInstance().getResult(1, 1));
                if (bound != null) {
                    level = MapStatusSourceImpl.getInstance().getZoomForBound(bound);
                }
            } else if (poiParams.pageNum > 0) {
                level = poiParams.pageNum;
            }
            mapState.centerPtX = geo.getLongitudeE6();
            mapState.centerPtY = geo.getLatitudeE6();
            mapState.level = level;
            MapStatusEvent event = new MapStatusEvent(mapState, 300L);
            // The new centre and level go out as a MapStatusEvent, posted on the default EventBus
            // after 300 ms.
            de.greenrobot.event.EventBus.getDefault().postDelayed(event, 300L);
        }
    }

    /**
     * 显示POI覆盖物
     */
    private void showPoiOverlay(String strJson) {
        // A null JSON leaves the overlay as it was. Style flag 1 is used when the POI has parking,
        // 0 otherwise.
        if (strJson != null) {
            ((PoiOverlay) PoiOverlay.getInstance()).setStyleFlag(poiParams.hasParking ? 1 : 0);
            if (poiParams.startHour == 21
                    || poiParams.startHour == 11
                    || poiParams.startHour == 510) {
                // For startHour 21, 11 or 510, a locate point is set from zoomLevel and iconType
                // only when both are non-zero. For example, (0, 5) gives flag 0 and no point.
                if (poiParams.zoomLevel == 0 || poiParams.iconType == 0) {
                    ((PoiOverlay) PoiOverlay.getInstance()).setLocateFlag(0);
                } else {
                    ((PoiOverlay) PoiOverlay.getInstance()).setLocateFlag(1);
                    Point pt = new Point(poiParams.zoomLevel,
                            poiParams.iconType);
                    ((PoiOverlay) PoiOverlay.getInstance()).setLocatePoint(pt);
                }
            } else {
                ((PoiOverlay) PoiOverlay.getInstance()).setLocateFlag(0);
            }
            PoiOverlay.getInstance().setData(strJson);
            PoiOverlay.getInstance().setVisible(true);
            PoiOverlay.getInstance().refresh();
        }
    }

    private void applyBkgResult() {
        String strPoibkgRst = null;
        SearchResponse result = null;
        // Works only when hasPoiResult holds. The background data is replaced only when the stored
        // result's keyword equals poiParams.price, yet the overlay is shown and refreshed either
        // way, so data from an earlier keyword stays in place.
        if (hasPoiResult()) {
            strPoibkgRst = (String) (SearchResultFacade.getInstance().getResult(15, 0));
            result = (SearchResponse) SearchResultFacade.getInstance().getResult(15, 1);
            if (strPoibkgRst != null && result != null
                    && result.keyword.equals(poiParams.price)) {
                PoiBackgroundOverlay.getInstance().setData(strPoibkgRst);
            }
            PoiBackgroundOverlay.getInstance().setVisible(true);
            PoiBackgroundOverlay.getInstance().refresh();
        }
    }

    /**
     * 添加poi 小红旗
     */
    private void showMapMarker() {
        // Clears the tap overlay first, so it holds at most one marker; the item has an empty
        // title and snippet.
        if (poiParams.busLineResult.point != null) {
            GeoPoint geo = new GeoPoint(poiParams.busLineResult.point.y, poiParams.busLineResult.point.x);
            MapOverlayItem item = new MapOverlayItem(geo, "", "");
            MapTapOverlay.getInstance().clear();
            MapTapOverlay.getInstance().addItem(item);
            MapTapOverlay.getInstance().addToMap();
        }
    }

    /**
     * 判断是否有查询结果
     */
    private boolean hasPoiResult() {
        boolean ret = false;
        // Either startHour or lastResultType must be 11, 21 or 510, and the place result for type
        // 1 must exist and report success.
        if (poiParams.startHour == 11
                || poiParams.startHour == 21
                || poiParams.startHour == 510
                || (poiParams.lastResultType == 11
                || poiParams.lastResultType == 21 || poiParams.lastResultType == 510)) {
            PlaceResult result = (PlaceResult) SearchResultFacade.getInstance().getResult(1, 1);
            if (result != null && result.isSuccess) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 本地搜索附近
     */
    public void searchInCurrentView() {
        // Runs only while the background overlay is visible and a place result exists. The keyword
        // is trimmed and saved back, and an empty keyword or one over 99 characters is dropped.
        if (PoiBackgroundOverlay.getInstance().isVisible() && hasPoiResult()) {
            if (TextUtils.isEmpty(poiParams.price)) {
                return;
            }
            poiParams.price = poiParams.price.trim();
            if (poiParams.price.length() == 0
                    || poiParams.price.length() > 99) {
                return;
            }
            MapStatus pt = MapStatusSourceImpl.getInstance().getMapStatus();
            // With no tile keys nothing is sent. Otherwise the overlay is refreshed and an area
            // search goes out with the keyword, the keys and 5.
            String[] strXY = MapDataUtil.getTileKeys(pt);
            if (strXY != null && strXY.length > 0) {
                PoiBackgroundOverlay.getInstance().refresh();

                SearchRequestManager
                        .getInstance()
                        .runGeneralPoiSearch(new AreaSearchTask(poiParams.price, strXY, 5));
            }
        }
    }

    /**
     * 关键字搜索地点
     */
    public void searchWithKeyword() {
        // price must not be null here. It is trimmed and saved back, and a length of 0 or over 99
        // stops the search.
        poiParams.price = poiParams.price.trim();
        if (poiParams.price.length() == 0 || poiParams.price.length() > 99) {
            return;
        }
        Point locPt = null;
        // Without a location the search is sent with a null point.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            locPt = new Point();
            locPt.x = (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).longitude;
            locPt.y = (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).latitude;
        }

        SearchRequestManager.getInstance().runMapBound(
                new KeywordMapLocSearchTask(poiParams.price, locPt, null));
        ProgressDialogHelper.showDialogWithCancel(hostActivity, null, "正在搜索您所需的信息...",
                cancelListener);
        // Cleared in update by a keyword result or an error.
        isSearching = true;
    }

    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog sends a ResetTask to stop the pending search.
            SearchRequestManager.getInstance().runCancel(new ResetTask());
            ProgressDialogHelper.dismissDialog();
        }
    };

    public void openArPage() {
        MapStatusSource pt = MapStatusSourceImpl.getInstance();
        int maplevel = (int) pt.getLevel();
        BusResult detail = getPoiParams().busLineResult;
        Intent intent = new Intent();
        intent.setClass(hostActivity, ARTask.class);
        Bundle bundle = new Bundle();
        int type = PoiStateUtils.classifyPoi(getPoiParams().busLineResult,
                getPoiParams().rank);
        // istation is false only for classifyPoi type 1.
        if (type == 1) {
            bundle.putBoolean("istation", false);
        } else {
            bundle.putBoolean("istation", true);
        }
        bundle.putInt("maplevel", maplevel);
        bundle.putInt("SearchType", getPoiParams().startHour);
        // CenterPtX and CenterPtY carry zoomLevel and iconType, as in openPoiList. Location and
        // roaming city are read at call time.
        bundle.putInt("CenterPtX", getPoiParams().zoomLevel);
        bundle.putInt("CenterPtY", getPoiParams().iconType);
        bundle.putInt("nodeType", getPoiParams().rank);
        bundle.putInt("detailInfo_type", getPoiParams().busLineResult.total);
        bundle.putInt("LocX", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude);
        bundle.putInt("LocY", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).latitude);
        bundle.putInt("CityId",
                MapStatusSourceImpl.getInstance().getRoamCityId());
        intent.putExtra("com.baidu.BaiduMap.AR_BUNDLE", bundle);
        // Launched as an activity through hostActivity, not through the page stack.
        hostActivity.startActivity(intent);
    }

    public boolean canUseAr() {
         boolean isBusSearch = false;
         int type = PoiStateUtils.classifyPoi(poiParams.busLineResult, poiParams.rank);

         boolean isGenRST = false;
         boolean bSdkSupport = false;
         boolean isHaveSensor = false;

         // AR needs all of the following: an orientation sensor, a successful place result, an SDK
         // level above 4, a map level of 16 or more after truncation, a busLineResult, and a POI
         // selected on the map or of type 3. For example, level 15.9 casts to 15 and gives false.
         SensorManager sm = (SensorManager)hostActivity.getSystemService(Context.SENSOR_SERVICE);
         List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
         for (Sensor ss : sensors) {
             if (ss.getType() == Sensor.TYPE_ORIENTATION) {
                 isHaveSensor = true;
                 break;
             }
         }
         PlaceResult poiResult = (PlaceResult) SearchResultFacade.getInstance().getResult(1, 1);
         if(poiResult != null && poiResult.isSuccess) {
             isGenRST = true;
         }
         try {
             // Build.VERSION.SDK is a string, so a value that does not parse leaves bSdkSupport
             // false.
             if (Integer.parseInt(Build.VERSION.SDK) > 4) {
                 bSdkSupport = true;
             }
         } catch (NumberFormatException exception) {
         }

         MapStatusSource pt = MapStatusSourceImpl.getInstance();
         int maplevel = (int) pt.getLevel();
         if (getPoiParams() != null && getPoiParams().busLineResult != null && isGenRST
                 && bSdkSupport && isHaveSensor && maplevel >= 16
                 && (getPoiParams().isSelectedOnMap || type == MODE_THREE)) {
             isBusSearch = true;
         }
         return isBusSearch;
    }

    /**
     * 打开搜索结果列表
     *
     */
    public void openPoiList() {
        Bundle listData = new Bundle();
        // PageIndex comes from poiParams.height, and the list JSON comes from subCategories.
        listData.putInt("PageIndex", poiParams.height);
        listData.putInt("ResultKey", 1);
        listData.putString("SearchKey", poiParams.price);

        MapStatusSource mapPt = MapStatusSourceImpl.getInstance();
        MapStatus mapSt = mapPt.getMapStatus();
        // The bounds span 5000 units each way from the map centre. For example, centre (12950000,
        // 4830000) gives left-bottom (12945000, 4825000) and right-top (12955000, 4835000). They
        // are left out when there is no map status.
        int radius = 5000;
        if (mapSt != null) {
            listData.putInt("LeftBottomPtX", (int) mapSt.centerPtX - radius);
            listData.putInt("LeftBottomPtY", (int) mapSt.centerPtY - radius);
            listData.putInt("RightTopPtX", (int) mapSt.centerPtX + radius);
            listData.putInt("RightTopPtY", (int) mapSt.centerPtY + radius);
            listData.putInt("MapLevel", (int) mapSt.level);
        }

        listData.putInt("CenterPtX", poiParams.zoomLevel);
        listData.putInt("CenterPtY", poiParams.iconType);
        listData.putInt("SearchRadius", radius);
        listData.putString("JsonData", poiParams.subCategories);

        boolean isPush = false;
        // SearchFrom is added only when brand is exactly push.
        if (!TextUtils.isEmpty(poiParams.brand)) {
            isPush = (poiParams.brand).equals("push");
            if (isPush) {
                listData.putString("SearchFrom", poiParams.brand);
            }
        }

        listData.putInt("LocX", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude);
        listData.putInt("LocY", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).latitude);
        // isNearbySearch mirrors hasError. placename is the address, which update fills from
        // src_name.
        listData.putBoolean("isNearbySearch", poiParams.hasError);
        listData.putString("placename", poiParams.address);
        TaskManagers.get().startPage(hostActivity, PoiListPage.class.getName(), listData);


    }

    public void openRecommendDetail() {
        // Starts RecommendDetailPage without arguments.
        TaskManagers.get().startPage(hostActivity, RecommendDetailPage.class.getName());
    }
}

package com.baidu.baidumaps.route.util;

import android.os.Handler;

import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.RouteLayer;
import com.baidu.platform.comapi.map.TrafficRouteLayer;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg;
import com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg.RouteStepInfo;
import com.baidu.platform.comapi.parser.RouteSearchResult;
import com.baidu.platform.comapi.parser.RouteSearchResult.RouteOption;
import com.baidu.platform.comapi.parser.RouteSearchResult.RouteOption.RouteDetail.RouteStep;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative.RouteLegInfo;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail;
import com.baidu.platform.comapi.parser.TrafficInfo;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that draws bus, car and walk routes on the shared map view and moves the camera to the
 * whole route or to one segment. Plan codes used throughout are 8 car, 9 walk, 10 bus.
 */
public class RouteMapController {
    // Width used to calculate the zoom level for a bound
    private int viewWidth = 480;
    // Height used to calculate the zoom level for a bound
    private int viewHeight = 800;
    // Map view
    private MapGLSurfaceView mapView = null;
    // Bus route result
    private RouteSearchResult busRoute = null;
    // Car route result
    private RouteResult carRoute = null;
    // Foot route result
    private RouteSummary walkRoute = null;
    // Bus route option index
    private int busIndex = 0;

    /**
     * Copy of the segment list from the last start call. Entry 0 and the last entry are treated as
     * the start and end points by focusSegment.
     */
    private ArrayList<HashMap<String, Object>> segmentInfos = null;
    // Current focused segment
    private int currentIndex = -1;
    // Handler for delayed segment focusing
    private Handler handler = new Handler();

    private static final int FOCUS_DELAY_MS = 300;
    private static final int ANIMATION_DURATION_MS = 700;

    private RouteMapController() {
        init();
    }

    private void init() {
        mapView = MapViewManager.getInstance().getMapView();
        segmentInfos = new ArrayList<HashMap<String, Object>>();
        // Screen sizes of 10 or less are ignored and the 480x800 defaults are kept, so zoom
        // calculation never gets a degenerate view size.
        if (DeviceInfo.getInstance().getScreenWidth() > 10) {
            viewWidth = DeviceInfo.getInstance().getScreenWidth();
        }
        if (DeviceInfo.getInstance().getScreenHeight() > 10) {
            viewHeight = DeviceInfo.getInstance().getScreenHeight();
        }
    }

    /**
     * @return Current focused segment index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return RouteMapController singleton instance
     */
    public static RouteMapController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Draw and show the route of specified bus option
     *
     * @param index      Bus route option index
     * @param detailIndex Detail item index to be focused
     * @param segInfos   Segment detail information
     * @param isNeedOverview Whether it's need to show overview after drawing
     * @return Zero on success, -1 if there's no bus result, otherwise the current index
     */
    public int startBusRoute(int index, int detailIndex,
                             List<HashMap<String, Object>> segInfos, boolean isNeedOverview) {
        // busIndex is stored before any check, so later focusSegment calls for plan 10 use it even
        // when this call returns -1.
        busIndex = index;
        // A null segInfos keeps the previous segment list.
        if (segInfos != null) {
            segmentInfos.clear();
            segmentInfos.addAll(segInfos);
        }

        // Returns currentIndex unchanged when there is no ride JSON, -1 when there is JSON but no
        // result, and 0 after drawing.
        int success = currentIndex;
        String sharedMsg = RouteStateManager.getInstance().rideJson;
        if (sharedMsg != null && !sharedMsg.equals("")) {
            busRoute = RouteStateManager.getInstance().rideResult;
            if (busRoute == null){
                success = -1;
            }else {
                drawRoute(sharedMsg, busIndex);
                if (isNeedOverview) {
                    mapView.animateMapStatus(buildMapStatus(10, busIndex),
                            ANIMATION_DURATION_MS);
                } else {
                    // focusSegment reads the field, not a parameter, so the index must be set
                    // first.
                    currentIndex = detailIndex;
                    focusSegment(10);
                }
                success = 0;
            }
        }
        return success;
    }

    /**
     * Draw and show the route of specified car option
     *
     * @param detailIndex Detail item index to be focused
     * @param segInfos   Segment detail information
     * @param isNeedOverview Whether it's need to show overview after drawing
     * @return Zero on success, otherwise non-zero will be returned
     */
    public int startCarRoute(int detailIndex, List<HashMap<String, Object>> segInfos, boolean isNeedOverview) {
        if (segInfos != null) {
            segmentInfos.clear();
            segmentInfos.addAll(segInfos);
        }
        int success = -1;
        String sharedMsg = RouteStateManager.getInstance().transitJson;
        if (sharedMsg != null && !sharedMsg.equals("")) {
            carRoute = RouteStateManager.getInstance().transitResult;
            if (carRoute != null) {
                renderRoute(sharedMsg);
                if (isNeedOverview) {
                    mapView.animateMapStatus(
                            getMapStatusForPlan(8),
                            ANIMATION_DURATION_MS);
                } else {
                    currentIndex = detailIndex;
                    focusSegment(8);
                }
                success = 0;
            }
        }

        return success;
    }

    /**
     * Draw and show the route of current foot option
     *
     * @param detailIndex Detail item index to be focused
     * @param segInfos   Segment detail information
     * @param isNeedOverview Whether it's need to show overview after drawing
     * @return Zero on success, otherwise non-zero will be returned
     */
    public int startWalkRoute(int detailIndex,
                              List<HashMap<String, Object>> segInfos, boolean isNeedOverview) {
        if (segInfos != null) {
            segmentInfos.clear();
            segmentInfos.addAll(segInfos);
        }
        int success = -1;
        String sharedMsg = RouteStateManager.getInstance().walkJson;
        if (sharedMsg != null && !sharedMsg.equals("")) {
            walkRoute = RouteStateManager.getInstance().walkResult;
            if (walkRoute != null) {
                showRoute(sharedMsg);
                if (isNeedOverview) {
                    mapView.animateMapStatus(getMapStatusForPlan(9), ANIMATION_DURATION_MS);
                } else {
                    currentIndex = detailIndex;
                    focusSegment(9);
                }
                success = 0;
            }
        }
        return success;
    }

    /**
     * Check whether the specified car route result has traffic information
     *
     * @param carRoutePlan Car route result that should be checked
     * @return True if the result is valid, otherwise false will be returned
     */
    private boolean hasValidRoute(RouteResult carRoutePlan) {
        boolean isValid = false;
        if (carRoutePlan != null) {
            TrafficInfo info = carRoutePlan.getTraffic();
            // Valid only when traffic info exists, has segments and has hasTraffic set. This
            // decides which layer draws and focuses car routes.
            isValid = !(info == null || info.segments == null || !info.hasTraffic);
        }
        return isValid;
    }

    /**
     * @return The map status of specified route plan
     */
    private MapStatus getMapStatusForPlan(int method) {
        // Passes -1 as the option index. That is fine for plans 8 and 9, but plan 10 would return
        // null, so bus callers use buildMapStatus directly.
        return buildMapStatus(method, -1);
    }

    /**
     * Build the target map status for specified plan
     *
     * @param method Passed in route plan (8 car, 9 foot, 10 bus)
     * @param times Bus route option index, needed for bus plan
     * @return Target map status for passed in route plan
     */
    private MapStatus buildMapStatus(int method, int times) {
        MapBound bound = new MapBound();
        int zoom;
        // Starts from the current status so that fields other than center and level are kept.
        MapStatus mapSt = mapView.getMapStatus();
        zoom = (int) mapSt.level;

        // An unknown method keeps an empty MapBound.
        switch (method) {
            case 8:
                bound = RouteUtils.getCarRouteBound(carRoute);
                break;
            case 9:
                bound = RouteUtils.getFootRouteBound(walkRoute);
                break;
            case 10:
                // A bus plan needs an option index of 0 or more. Otherwise null is returned and
                // the camera is not given a target.
                if (times < 0){
                    return null;
                }
                bound = RouteUtils.getBusRouteBound(busRoute, times);
                break;
            default:
                break;
        }

        zoom = (int) mapView.calculateZoomLevelForSize(bound,viewWidth, viewHeight);
        // The center is the integer midpoint of the bound corners, for example x 100 and 301 give
        // 200.
        mapSt.centerPtX = (bound.leftBottomPt.x + bound.rightTopPt.x) / 2;
        mapSt.centerPtY = (bound.leftBottomPt.y + bound.rightTopPt.y) / 2;
        // Zooms out one level so the bound fits, for example a computed 15 becomes 14. Levels of 3
        // or less are kept.
        if (zoom > 3) {
            zoom -= 1;
        }
        mapSt.level = zoom;

        return mapSt;
    }

    /**
     * Show the route of foot plan
     */
    private void showRoute(String sharedMsg) {
        // Walk routes use the same RouteLayer drawing path with option index 0.
        drawRoute(sharedMsg, 0);
    }

    /**
     * Show the route of car plan
     */
    private void renderRoute(String sharedMsg) {
        if (sharedMsg != null) {
            // With traffic data the plain layer is hidden and the traffic layer is shown. Without
            // it the reverse happens. Both layers receive the data either way.
            if (hasValidRoute(carRoute)){
                if (RouteLayer.getInstance().isVisible()) {
                    RouteLayer.getInstance().setVisible(false);
                }
                RouteLayer.getInstance().setData(sharedMsg);
                RouteLayer.getInstance().refresh();
                // traffic
                TrafficRouteLayer.getInstance().setData(sharedMsg);
                if (!TrafficRouteLayer.getInstance().isVisible()) {
                    TrafficRouteLayer.getInstance().setVisible(true);
                }
                TrafficRouteLayer.getInstance().refresh();
            }else {
                if (TrafficRouteLayer.getInstance().isVisible()) {
                    TrafficRouteLayer.getInstance().setVisible(false);
                }
                TrafficRouteLayer.getInstance().setData(sharedMsg);
                TrafficRouteLayer.getInstance().refresh();
                // overlay
                RouteLayer.getInstance().setData(sharedMsg);
                if (RouteLayer.getInstance()
                        .isVisible() == false) {
                    RouteLayer.getInstance().setVisible(true);
                }
                RouteLayer.getInstance()
                        .refresh();
            }
        }
    }

    /**
     * Draw the bus route to map view
     *
     * @param sharedMsg Route content, JSON format
     * @param times Bus route option index, ignored if negative
     */
    private void drawRoute(String sharedMsg, int times) {
        if (sharedMsg != null) {
            clearRoute();
            // A negative index skips setIndex, so the layer keeps its previous index.
            if (times >= 0) {
                ((RouteLayer) RouteLayer.getInstance()).setIndex(times);
            }
            RouteLayer.getInstance().refresh();
            RouteLayer.getInstance().setData(sharedMsg);
            RouteLayer.getInstance().setVisible(true);
            RouteLayer.getInstance().refresh();
        }
    }

    /**
     * Clear current route from map view
     */
    public void clearRoute() {
        // overlay
        RouteLayer.getInstance().clear();
        RouteLayer.getInstance().setVisible(false);
        RouteLayer.getInstance().refresh();

        // traffic
        TrafficRouteLayer.getInstance().clear();
        TrafficRouteLayer.getInstance().setVisible(false);
        TrafficRouteLayer.getInstance().refresh();
    }

    /**
     * Focus the previous segment of current route according to the specified
     * plan
     *
     * @param index The passed in plan
     */
    public void previousSegment(int index) {
        // currentIndex is not clamped. Going below 0 makes focusSegment return without moving the
        // camera. The parameter is reused to hold focusSegment's result, and only results in [0,
        // size) are published.
        currentIndex--;
        if ((index = focusSegment(index)) >= 0
                && index < segmentInfos.size()) {
            RouteStateManager.getInstance().setSegmentIndex(currentIndex);
        }
    }

    /**
     * Focus the next segment of current route according to the specified plan
     *
     * @param index The passed in plan
     */
    public void nextSegment(int index) {
        // There is no upper clamp here either. Past the list end, focusSegment still animates,
        // using the default zoom at the current center.
        currentIndex++;
        if ((index = focusSegment(index)) >= 0
                && index < segmentInfos.size()) {
            RouteStateManager.getInstance().setSegmentIndex(currentIndex);
        }
    }

    /**
     * Focus the specified segment according to the specified plan
     *
     * @param method The passed in plan
     */
    private int focusSegment(int method) {
        // Returns -2 with no map view, or for plan 10 with no bus result. Otherwise it returns
        // currentIndex, which is negative when nothing is focused.
        if (mapView != null) {
            if (currentIndex < 0) {
                return currentIndex;
            }

            MapBound bound = new MapBound();
            MapStatus mapSt = mapView.getMapStatus();
            float zoom = 12.0F;
            ComplexPt mPt = null;
            // First and last entries are the start and end points. The map centers on the search's
            // start or end node at level 18. If the route param is null, nothing moves but the
            // index is still returned.
            if (currentIndex == 0 || currentIndex == segmentInfos.size() - 1){
                RouteSearchParam mRouteSearchParam = RouteStateManager.getInstance().getRouteParam();
                if (mRouteSearchParam != null){
                    if (currentIndex == 0){
                        mapSt.centerPtX = mRouteSearchParam.startNode.point.x;
                        mapSt.centerPtY = mRouteSearchParam.startNode.point.y;
                    }else{
                        mapSt.centerPtX = mRouteSearchParam.endNode.point.x;
                        mapSt.centerPtY = mRouteSearchParam.endNode.point.y;
                    }
                    mapSt.level = 18;
                    mapView.animateMapStatus(mapSt, ANIMATION_DURATION_MS);
                    // Layer item indices are one less than the segment index because entry 0 is
                    // the start point. Here the item is only selected, not focused.
                    focusSegmentDelayed(method, currentIndex - 1, false);
                }
                return currentIndex;
            }

            switch (method) {
                // Steps are indexed currentIndex - 1. An out-of-range index leaves mPt null, so
                // the center is kept and the default zoom 12 becomes level 11.
                case 8: // car route
                    focusSegmentDelayed(method, currentIndex - 1, true);
                    if (RouteUtils.hasCarRouteSteps(carRoute)) {
                        RouteLeg leg = carRoute.getRoutes().get(0).getLegs()
                                .get(0);
                        List<RouteStepInfo> steps = leg.getSteps();
                        if (null == steps || currentIndex < 1
                                || currentIndex > steps.size()) {
                            break;
                        }
                        mPt = steps.get(currentIndex - 1).getPath();
                    }
                    break;
                case 9: // foot route
                    focusSegmentDelayed(method, currentIndex - 1, true);
                    // Requires walkRoute to be set with at least one route and one leg.
                    RouteLegInfo mRouteLegInfo = walkRoute.getRoutes().get(0).getLegs().get(0);
                    ArrayList<RouteStepDetail> mRouteStepDetails = mRouteLegInfo.getSteps();
                    if (currentIndex < 1 || currentIndex > mRouteStepDetails.size()) {
                        break;
                    }
                    mPt = mRouteStepDetails.get(currentIndex - 1).getPath();
                    break;
                case 10: // bus route
                    focusSegmentDelayed(method, currentIndex - 1, true);
                    if (busRoute == null) {
                        return -2;
                    }
                    // busIndex must be a valid position in busRoute.routes. The first step of each
                    // group supplies the segment bound.
                    RouteOption option = busRoute.routes.get(busIndex);
                    if (null != option) {
                        ArrayList<ArrayList<RouteStep>> array = option.detail.steps;

                        if (currentIndex < 1 || currentIndex > array.size()){
                            break;
                        }
                        mPt = array.get(currentIndex - 1).get(0).segment;
                    }
                    break;
            }
            if (mPt != null) {
                bound.leftBottomPt.x = mPt.leftBottomPt.x;
                bound.leftBottomPt.y = mPt.leftBottomPt.y;
                bound.rightTopPt.x = mPt.rightTopPt.x;
                bound.rightTopPt.y = mPt.rightTopPt.y;
            }

            if (bound != null && mPt != null) {
                zoom = mapView.calculateZoomLevelForSize(bound,
                        viewWidth, viewHeight);
                mapSt.centerPtX = (bound.leftBottomPt.x + bound.rightTopPt.x) / 2;
                mapSt.centerPtY = (bound.leftBottomPt.y + bound.rightTopPt.y) / 2;
            }
            if (zoom > 3.0F) {
                zoom -= 1.0F;
            }
            mapSt.level = (int) zoom;
            mapView.animateMapStatus(mapSt, ANIMATION_DURATION_MS);
            return currentIndex;
        } else {
            return -2;
        }
    }

    /**
     * Focus the specified segment delayed according the specified plan
     *
     * @param method The passed in plan
     * @param index Passed in index
     * @param bFocus Whether focus the segment or only select the segment
     */
    private void focusSegmentDelayed(final int method, final int index,
                                     final boolean bFocus) {
        // Runs 300 ms later and reads carRoute at that time. Car focus goes to the traffic layer
        // only when hasValidRoute holds, matching the layer renderRoute made visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (8 == method && hasValidRoute(carRoute)) {
                    TrafficRouteLayer.getInstance().focusItem(index, bFocus);
                } else {
                    RouteLayer.getInstance().focusItem(index, bFocus);
                }
            }
        }, FOCUS_DELAY_MS);
    }

    /**
     * Wrap the singleton instance of RouteMapController in the inner class.
     * This guarantees that the instance won't be constructed until the
     * getInstance() method is called. And you don't need to consider
     * synchronized problems for creation.
     */
    private static class InstanceHolder {
        private static final RouteMapController instance = new RouteMapController();
    }

}

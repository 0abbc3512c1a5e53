/*
 * Issues route-plan requests through the shared RouteStateManager and reports progress and
 * outcomes to a caller-supplied Handler as empty messages. The constructor registers this
 * controller as the manager's observer and then copies the manager's current route parameters into
 * its own searchParam. Each request writes extras into searchParam, publishes it with
 * setRouteParam and starts a search. When the manager later notifies, update reads the JSON for a
 * handled result type, has the manager parse it against searchParam, and posts a per-type message.
 * Notifications continue until unregister or detach is called; release only cancels a running
 * search.
 */
package com.baidu.baidumaps.route.result;

import android.os.Handler;

import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.search.result.SearchResultFacade;

import java.util.HashMap;
import java.util.Observable;

public class RoutePlanObserver extends BaseController {
    /**
     * Only reset or copied into and never reassigned, so the null checks on it in this class
     * always pass.
     */
    private RouteSearchParam searchParam = new RouteSearchParam();
    private Handler handler = null;

    public RoutePlanObserver(Handler handler) {
        this.handler = handler;
        // Registration comes first, so the observer is live before searchParam has been synced
        // from the manager.
        register();
        syncParams();
    }

    private void syncParams() {
        RouteSearchParam routeSearchParam = RouteStateManager.getInstance().getRouteParam();
        if (routeSearchParam != null) {
            // Reset then copy, so the local param mirrors the manager's one; when the manager has
            // none, the local param keeps the values it was constructed with.
            searchParam.reset();
            searchParam.copyFrom(RouteStateManager.getInstance().getRouteParam());
        }
    }

    public void register() {
        RouteStateManager.getInstance().addObserver(this);
    }

    public void unregister() {
        RouteStateManager.getInstance().removeObserver(this);
    }

    public void dispatchRoutePlan(int routePlan, HashMap<String, Object> extParams) {
        // 1021 is posted before any request is tried, and 1022 follows only when the chosen
        // request returns false. An unknown plan leaves ret false: routePlan 7 posts 1021 then
        // 1022 and starts no search.
        handler.sendEmptyMessage(1021);
        boolean ret = false;
        switch (routePlan) {
            case 8:
                ret = requestDefaultRoute(extParams);
                break;
            case 9:
                ret = requestNavRoute(extParams);
                break;
            case 10:
                ret = requestCurrentRoute(extParams);
                break;
        }

        if (!ret) {
            handler.sendEmptyMessage(1022);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications for types other than 0, 8, 9 and 10 are ignored; the raw JSON is read from
        // SearchResultFacade at index 0 for the notified type.
        Integer resultType = (Integer) data;

        if (isHandledResult(resultType)) {
            String jsonstr = (String) SearchResultFacade.getInstance().getResult(resultType, 0);
            handleResult(jsonstr, resultType);
        }
    }

    private boolean isHandledResult(int resultType) {
        boolean ret = false;
        if (resultType == 0
                || resultType == 8
                || resultType == 9
                || resultType == 10) {
            ret = true;
        }
        return ret;
    }

    private void handleResult(String jsonString, int resultType) {
        boolean ret = RouteStateManager.getInstance().parseResult(jsonString, resultType, true,
                searchParam);
        // Nothing is posted when parsing fails. Type 8 posts 1023, 9 posts 1025 and 10 posts 1024;
        // type 0 falls to default and posts what 0 after 100 ms.
        if (ret) {
            switch (resultType) {
                case 8:
                    handler.sendEmptyMessage(1023);
                    break;
                case 9:
                    handler.sendEmptyMessage(1025);
                    break;
                case 10:
                    handler.sendEmptyMessage(1024);
                    break;
                default:
                    handler.sendEmptyMessageDelayed(0, 100);
                    break;
            }
        }
    }

    public int getState() {
        return RouteStateManager.getInstance().defaultCityId;
    }

    private boolean requestCurrentRoute(HashMap<String, Object> extParams) {
        if (searchParam != null) {
            // Nodes named as a map point or the current location are searched by coordinate
            if (searchParam.startNode != null) {
                String snName = getStartName();
                if ("地图上的点".equals(snName) || "我的位置".equals(snName)) {
                    searchParam.startNode.routeType = 1;
                }
            }
            if (searchParam.endNode != null) {
                String enName = getEndName();
                if ("地图上的点".equals(enName) || "我的位置".equals(enName)) {
                    searchParam.endNode.routeType = 1;
                }
            }
        }
        // A null extParams keeps the previous extras here, while the other two requests assign
        // extras unconditionally, so null replaces them.
        if (extParams != null) {
            searchParam.extras = extParams;
        }
        // All three requests publish the param to the manager before starting the search.
        RouteStateManager.getInstance().setRouteParam(searchParam);
        return RouteStateManager.getInstance().searchRealtimeRoute(searchParam);
    }

    private boolean requestDefaultRoute(HashMap<String, Object> extParams) {
        // Route type is fixed at 1 for searchRouteByType.
        int routeType = 1;
        searchParam.extras = extParams;
        RouteStateManager.getInstance().setRouteParam(searchParam);
        return RouteStateManager.getInstance().searchRouteByType(searchParam, routeType);
    }

    private boolean requestNavRoute(HashMap<String, Object> extParams) {
        searchParam.extras = extParams;
        RouteStateManager.getInstance().setRouteParam(searchParam);
        return RouteStateManager.getInstance().searchRouteByCodes(searchParam);
    }

    private String getStartName() {
        return searchParam != null && searchParam.startNode != null ? searchParam.startNode.startName
                : null;
    }

    private String getEndName() {
        // The end name is read from the end node's startName field, the same field the start
        // getter uses.
        return searchParam != null && searchParam.endNode != null ? searchParam.endNode.startName : null;
    }

    public void detach() {
        unregister();
    }

    /**
     * Cancels only; this stays registered as an observer until detach or unregister.
     */
    public void release() {
        RouteStateManager.getInstance().cancelRouteSearch();
    }
}

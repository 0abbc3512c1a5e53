/*
 * Steps through the segments of one chosen route plan on the map and exposes the instruction text
 * and image of the segment in view. loadArguments has to run first. It takes the route param and
 * segment index from RouteStateManager, picks the title and segment list for the selected plan,
 * and shows the starting segment. previousSegment, nextSegment and showStepOverlay then move
 * RouteMapController and copy its current index into the displayed text and image. Like the search
 * controller, it observes the manager, parses incoming results, and either posts an EventBus event
 * or notifies RouteSearchScheduler.
 */
package com.baidu.baidumaps.route.result;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.baidu.baidumaps.common.util.LogUtil;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.RouteMapController;
import com.baidu.baidumaps.route.util.RouteSearchScheduler;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import de.greenrobot.event.EventBus;

public class RouteSegmentMapController extends BaseController {
    /**
     * Stays null until applySegments runs, so getSegmentCount and the segment methods fail if
     * called before loadArguments.
     */
    private ArrayList<HashMap<String, Object>> segmentInfos = null;
    /**
     * Taken from the manager's segment index; it is the first segment shown and the plan index
     * passed to the overview calls.
     */
    private int planIndex = 0;
    /**
     * Read from the manager's bus index only when routePlan is 10, otherwise left at 0; it picks
     * which title and segment list are used.
     */
    private int selectedIndex = 0;
    private String titleText = null;
    private Spanned instructionText = null;
    public int routePlanType;
    private int imageRes = 0;
    private RouteSearchParam searchParam = null;
    private int strategy = -1;
    private boolean isFromFavorite = false;
    private RouteBundleHolder routeEvent = null;

    public RouteSegmentMapController() {
        routeEvent = new RouteBundleHolder();
        registerListener();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The current position is owned by RouteMapController and not stored here.
     */
    public int getCurrentSegment() {
        return RouteMapController.getInstance().getCurrentIndex();
    }

    public int getSegmentCount() {
        return segmentInfos.size();
    }

    public void registerListener() {
        RouteStateManager.getInstance().addObserver(this);
    }

    public void unregisterListener() {
        RouteStateManager.getInstance().removeObserver(this);
    }


    /**
     * 接收传递过来的参数，初始化当前视图
     */
    public boolean loadArguments(Bundle bundle) {
        // searchParam is taken from the manager even when the bundle is null. A missing
        // "routePlan" key reads as 0. The steps short-circuit: if the title fails, segments are
        // not loaded, and true is returned only after both succeed and the start segment is shown.
        boolean ret = false;
        searchParam = RouteStateManager.getInstance().getRouteParam();
        if (bundle != null) {
            // 取得路径方案的类型
            routePlanType = bundle.getInt("routePlan");
            if (routePlanType == 10) {
                selectedIndex = RouteStateManager.getInstance().getBusIndex();
                isFromFavorite = bundle.getBoolean("is_from_favorite");
            }
        }

        planIndex = RouteStateManager.getInstance().getSegmentIndex();
        //获取列表项
        if (!applyTitle(RouteStateManager.getInstance().getTitleListItems())) {
            LogUtil.log("RouteResultDetailSegmentMapController setTitle failed");
        } else if (!applySegments(RouteStateManager.getInstance().getSegmentInfoListItems())) {
            LogUtil.log("RouteResultDetailSegmentMapController setSegmentInfo failed");
        } else {
            showSegment(planIndex);
            ret = true;
        }
        return ret;
    }

    /**
     * 保存当前类的成员变量
     */
    public Bundle saveState() {
        // selectedIndex is written back into the manager's bus index rather than into the bundle;
        // the bundle holds the param and the favorite flag, the flag only when true.
        Bundle bundle = new Bundle();
        if (isFromFavorite) {
            bundle.putBoolean("is_from_favorite", true);
        }
        RouteStateManager.getInstance().setBusIndex(selectedIndex);
        bundle.putParcelable("param", searchParam);
        return bundle;
    }

    public String getTitle() {
        return titleText;
    }

    /**
     * 设置标题信息
     * @param list 标题信息列表
     * @return
     */
    private boolean applyTitle(ArrayList<HashMap<String, Object>> list) {
        // Favorite entries always use item 0 whatever selectedIndex is. The result is false when
        // the entry is null or lacks "ItemTitle", and an out-of-range index throws.
        boolean ret = false;
        HashMap<String, Object> title = null;
        if (isFromFavorite) {
            title = list.get(0);
        } else {
            title = list.get(selectedIndex);
        }
        if (title != null) {
            Object t = title.get("ItemTitle");
            if (t != null) {
                titleText = t.toString();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 设置段信息
     * @param infos 段信息
     * @return
     */
    private boolean applySegments(ArrayList<ArrayList<HashMap<String, Object>>> infos) {
        // Reports success unconditionally; the chosen list is stored as is, even if it is null.
        if (isFromFavorite) {
            segmentInfos = infos.get(0);
        } else {
            segmentInfos = infos.get(selectedIndex);
        }
        return true;
    }

    public int getImageRes() {
        return imageRes;
    }

    public Spanned getInstructionText() {
        return instructionText;
    }

    public void previousSegment() {
        // 显示上一段
        if (getCurrentSegment() >= 1) {
            RouteMapController.getInstance().previousSegment(this.routePlanType);
            showSegment(RouteMapController.getInstance().getCurrentIndex());
        }
    }

    public void nextSegment() {
        // 显示下一端
        if (getCurrentSegment() < getSegmentCount() - 1) {
            RouteMapController.getInstance().nextSegment(this.routePlanType);
            showSegment(RouteMapController.getInstance().getCurrentIndex());
        }
    }

    /**
     * Indexes at or past the segment count are ignored. A segment missing either key keeps the
     * previous text or image, so an entry without "ItemImage" still shows the prior image. The
     * instruction string is HTML, turned into a Spanned for display.
     */
    private void showSegment(int index) {
        // 显示当前段
        if (index < getSegmentCount()) {
            HashMap<String, Object> segment = segmentInfos.get(index);
            if (segment.containsKey("ItemInstrution")) {
                instructionText = Html.fromHtml((String) segment.get("ItemInstrution"));
            }
            if (segment.containsKey("ItemImage")) {
                imageRes = (Integer) segment.get("ItemImage");
            }
        }
    }

    public void showSegmentOverview(View view, boolean isLand) {
        // 显示方案概览
        switch (routePlanType) {
            case 8:
                RouteMapController.getInstance().startCarRoute(planIndex, segmentInfos, isLand);
                break;
            case 9:
                RouteMapController.getInstance().startWalkRoute(planIndex, segmentInfos, isLand);
                break;
            case 10:
                RouteMapController.getInstance().startBusRoute(selectedIndex, planIndex, segmentInfos, isLand);
                break;
            default:
                break;
        }
    }

    public void showStepOverlay() {
        // Brings the instruction text and image in line with the step the map now focuses.
        if (getCurrentSegment() >= 0) {
            showSegment(getCurrentSegment());
        }
    }

    public void clearOverlay() {
        RouteMapController.getInstance().clearRoute();
    }

    // 监听
    @Override
    public void update(Observable observable, Object data) {
        // Unlike RouteSearchController, the base class's update runs first before the result is
        // handled.
        super.update(observable, data);

        Integer value = (Integer) data;
        if (observable instanceof SearchResultHolder) {
            handleRouteResult((String) SearchResultFacade.getInstance().getResult(value, 0), value);
        }
    }

    private void handleRouteResult(String jsonString, int resultType) {
        // Unlike RouteSearchController, no progress dialog is dismissed here, and result types
        // other than 0 and 8 are parsed with nothing further done.
        boolean ret = RouteStateManager.getInstance().parseResult(jsonString, resultType, true, searchParam);
        if (ret) {
            // As in RouteSearchController, type 8 is routed to the scheduler and type 0 (error)
            // applies the strategy and posts an event.
            switch (resultType) {
                case 8:
                    RouteSearchScheduler.getInstance().postRouteMessage();
                    break;
                case 0:
                    if (strategy != -1 && strategy != searchParam.sortType) {
                        searchParam.sortType = strategy;
                    }
                    postRouteEvent(RouteStateManager.getInstance().defaultCityId);
                    break;
            }
        }

    }

    /**
     * 请求求情信息
     */
    public void syncSearchParam() {
        // Schedules this controller's searchParam, which loadArguments took from the manager.
        RouteSearchScheduler.getInstance().scheduleSearch(searchParam);
    }

    /**
     * 清除缓存
     */
    public void clearRouteCache() {
        RouteSearchScheduler.getInstance().cancelSearch();
    }

    /**
     * Posts the one shared RouteBundleHolder with index reset to 0; the errorNo argument is not
     * read.
     */
    private void postRouteEvent(int errorNo) {
        routeEvent.index = 0;
        EventBus.getDefault().post(routeEvent);
    }

    public void attach() {
        // Does the same as registerListener, which the constructor already calls.
        RouteStateManager.getInstance().addObserver(this);
    }

    public void detach() {
        // Does the same as unregisterListener and also nulls the manager's suggestion and bus
        // result fields, which affects every user of the singleton.
        RouteStateManager.getInstance().removeObserver(this);

        RouteStateManager.getInstance().startSuggestion = null;
        RouteStateManager.getInstance().endSuggestion = null;
        RouteStateManager.getInstance().busResult = null;

    }
}

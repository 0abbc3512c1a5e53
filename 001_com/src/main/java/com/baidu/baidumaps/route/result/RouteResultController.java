/*
 * Holds the route search parameters behind the route result page and turns the stored search
 * result into rows for an expandable list: per plan, one group map, one list of step maps and two
 * arrays of correction strings. The constructor creates searchParam and subscribes to
 * RouteStateManager; when update hears from a SearchResultHolder it fetches the raw result by id,
 * has RouteStateManager parse it with searchParam, and forwards the id, or -1 on a failed parse,
 * to its own observers. An RtdReminder countdown runs while arrival tips are shown, notifying
 * observers with 16.
 */
package com.baidu.baidumaps.route.result;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.account.AccountObservable;
import com.baidu.baidumaps.common.util.RtdReminder;
import com.baidu.baidumaps.route.RouteExtras;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.RouteHistoryHelper;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.util.time.TimeFormatter;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.RouteSearchResult;
import com.baidu.platform.comapi.parser.RouteSearchResult.RouteOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class RouteResultController extends BaseController implements RtdReminder.ReminderCallback {

    /**
     * Drawable ids indexed by a step's distance field in fillRouteItems, so that field must lie in
     * 0..6; index 5 is the walk icon, and the same value 5 is what adds a step to the walking
     * total.
     */
    public static final int sectionIcons[] = { R.drawable.icon_nav_node,
            R.drawable.icon_route_sectional_subway, R.drawable.icon_nav_node, R.drawable.icon_route_sectional_bus,
            R.drawable.icon_route_sectional_drive, R.drawable.icon_route_sectional_walk,
            R.drawable.icon_route_sectional_bus };
    /**
     * Set by fillRouteItems each time a start stop yields an arrival tip, to the negation of
     * userCancelled at that moment; nothing else in this class resets it.
     */
    private boolean timeInfoAvailable;
    private RouteSearchParam searchParam = null;
    private boolean userCancelled;
    private RtdReminder refreshTimer;
    /**
     * -1, or any value outside the plan list, makes collectRouteResults fill every plan; an
     * in-range value fills only that plan. It is reset to -1 after a successful submitRouteSearch.
     */
    private int favoritePlanIndex = -1;
    private int busIndex = -1;

    public RouteResultController() {
        // searchParam is created before subscribing, so an update arriving right after
        // registration already has a parameter object to pass to parseResult.
        initSearchParam();
        registerRouteListener();
    }

    public void setFavoritePlanIndex(int mFavoritePlanIndex) {
        this.favoritePlanIndex = mFavoritePlanIndex;
    }

    /**
     * Observers added here receive, as the data argument, a result id, -1 for a failed parse, or
     * 16 from the countdown.
     */
    public void addRouteObserver(Observer o) {
        this.addObserver(o);
    }

    public void registerRouteListener() {
        RouteStateManager.getInstance().addObserver(this);
    }

    /**
     * Counterpart of the registration done in the constructor; the controller stays subscribed to
     * RouteStateManager until this is called.
     */
    public void unregisterRouteListener() {
        RouteStateManager.getInstance().removeObserver(this);
    }

    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface arg0) {
            // The pending search is cancelled before the progress dialog is dismissed.
            RouteStateManager.getInstance().cancelRouteSearch();
            ProgressDialogHelper.dismissDialog();
        }
    };

    private void initSearchParam() {
        if (searchParam == null) {
            searchParam = new RouteSearchParam();
        }
    }

    public RouteSearchParam getSearchParam() {
        return searchParam;
    }

    public boolean isMyLocationText(Context ctx, String text) {

        return RouteResultUtils.isTextEqual(ctx.getString(R.string.nav_text_mylocation), text);
    }

    public void setCityId(int cityId) {
        searchParam.mode = cityId;
    }

    public void setStartToMyLocation(Context ctx) {
        // searchParam is reassigned to the object RouteResultUtils returns; references taken
        // earlier through getSearchParam are not updated by this assignment, and the same holds
        // for the other setters that assign searchParam.
        searchParam = RouteResultUtils.setStartToMyLocation(ctx.getString(R.string.nav_text_mylocation), searchParam);
    }

    public void setEndToMyLocation(Context ctx) {
        searchParam = RouteResultUtils.setEndToMyLocation(ctx.getString(R.string.nav_text_mylocation), searchParam);
    }

    public String getStartName() {

        return RouteResultUtils.getStartText(searchParam);
    }

    public String getEndName() {

        return RouteResultUtils.getEndText(searchParam);
    }

    public boolean checkRouteState() {

        return RouteResultUtils.isLocationEnabled();
    }

    public void restoreState(Bundle bundle) {
        // A null bundle leaves every field unchanged. Without a "param" entry the manager's
        // current parameters are used as the source instead.
        if (bundle != null) {
            RouteSearchParam param = null;
            if (bundle.containsKey("param")) {
                param = bundle.getParcelable("param");
            } else {
                param = RouteStateManager.getInstance().getRouteParam();
            }

            // Values are copied into the existing searchParam rather than replacing it, and that
            // same object is then given to RouteStateManager, so later in-place changes such as
            // setCityId are seen by both.
            searchParam.copyFrom(param);
            RouteStateManager.getInstance().setRouteParam(searchParam);
            if (bundle.containsKey("plan_index")) {
                favoritePlanIndex = bundle.getInt("plan_index");
            }
            if (bundle.containsKey("busIndex")) {
                busIndex = bundle.getInt("busIndex");
            }

            // Every restore from a non-null bundle also records the restored parameters in route
            // history.
            RouteHistoryHelper.saveRouteHistory(searchParam);
        }
    }

    /**
     * Builds list data for plan i: it appends one array of line correction strings, one array of
     * station correction strings, one child list of step rows and one group row, so the four
     * output lists stay index-aligned for each plan filled.
     */
    private void fillRouteItems(ArrayList<RouteOption> routes, int i, ArrayList<String[]> mLineNames, ArrayList<String[]> mStationNames,
            ArrayList<HashMap<String, Object>> mGroupListItems,
            ArrayList<ArrayList<HashMap<String, Object>>> mChildListItems) {
        // collectRouteResults only passes indexes below routes.size(), which this guard does not
        // check by itself.
        if (routes == null || routes.size() < i)  return;

        RouteOption route = routes.get(i);
        ArrayList<HashMap<String, Object>> busDetailsArray = new ArrayList<HashMap<String, Object>>();
        ArrayList<String> lines = new ArrayList<String>();
        ArrayList<String> stations = new ArrayList<String>();
        StringBuilder title = new StringBuilder();
        StringBuilder stepName = new StringBuilder();
        ArrayList<Integer> walkTotal = new ArrayList<Integer>();
        walkTotal.add(0);
        // Each inner list is one segment of the plan; its stepName becomes one part of the title.
        for (ArrayList<RouteSearchResult.RouteOption.RouteDetail.RouteStep> steps : route.detail.steps) {
            // Clearing stepName per segment is what lets the empty check below pick out the first
            // stop of each segment.
            stepName.setLength(0);

            // 记录耗时最长的两个换乘站
            String ts1 ="";
            // The -1 starting values let the first intermediate stop win even when minutesBetween
            // returns 0 for missing times.
            int t1 = -1;
            String ts2 = "";
            int t2 = -1;

            for (RouteSearchResult.RouteOption.RouteDetail.RouteStep step : steps) {
                if (step.stop != null) {
                    if (stepName.length() == 0) {
                        // 起点站
                        stepName.append(step.stop.name);
                        // startIndex is read as seconds until arrival; a value of 0 or less gives
                        // no tip and leaves timeInfoAvailable untouched.
                        int arriveTime = step.stop.startIndex;
                        String tip = formatArriveTime(arriveTime);
                        if (tip != null) {
                            stepName.append(wrapInFontTag(tip));
                            timeInfoAvailable = !userCancelled;
                        }
                    } else {
                        // 中途换乘点，记录间隔分钟数最大的两个站点
                        int len = minutesBetween(step.stop.addr, step.stop.phone);
                        // Example: intermediate stops B, C, D with gaps 4, 10, 7 leave ts1 = C and
                        // ts2 = D, so a segment starting at A with a 300-second tip reads
                        // A(5分钟后到达)/C/D.
                        if (len > t1) {
                            ts2 = ts1;
                            t2 = t1;

                            ts1 = step.stop.name;
                            t1 = len;
                        } else if (len > t2 && len <= t1) {
                            ts2 = step.stop.name;
                            t2 = len;
                        }
                    }

                    // Stops of type 1 add no line entries; url and code each add their own entry,
                    // and unlike stations these entries are not deduplicated.
                    if (RouteResultUtils.isNotBlank(step.stop.name) && step.stop.type != 1) {
                        if (RouteResultUtils.isNotBlank(step.stop.url)) {
                            lines.add(String.format("%s无%s", step.stop.url, step.stop.name));
                        }
                        if (RouteResultUtils.isNotBlank(step.stop.code)) {
                            lines.add(String.format("%s无%s", step.stop.code, step.stop.name));
                        }
                    }

                    if (RouteResultUtils.isNotBlank(step.stop.url)) {
                        String s = String.format("%s位置有误", step.stop.url);
                        // contains keeps station entries unique within one plan, so a stop seen in
                        // two segments appears once.
                        if (!stations.contains(s)) {
                            stations.add(s);
                        }
                    }

                    if (RouteResultUtils.isNotBlank(step.stop.code)) {
                        String s = String.format("%s位置有误", step.stop.code);
                        if (!stations.contains(s)) {
                            stations.add(s);
                        }
                    }
                }

                // 细分路段
                if (step.index > 10 && step.name != null && step.name.trim().length() > 0) {

                    if (step.distance == 5) {
                        // Example: two qualifying steps with distance 5 and index 300 and 250 give
                        // a total of 550, shown as 步行550米.
                        walkTotal.set(0, walkTotal.get(0) + step.index);
                    }

                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put(RouteExtras.ExtraKeys.ITEM_INSTRUCTION, step.name);
                    // A distance outside 0..6 throws ArrayIndexOutOfBoundsException here.
                    item.put(RouteExtras.ExtraKeys.ITEM_IMAGE, sectionIcons[step.distance]);
                    item.put(RouteExtras.ExtraKeys.STEP_TIP, step.order);
                    item.put(RouteExtras.ExtraKeys.STEP_TIP_BACKGROUND, step.note);
                    item.put(RouteExtras.ExtraKeys.STEP_TIP_TEXT, step.desc);
                    busDetailsArray.add(item);
                }
            }

            // 换乘路线条目名称
            if (ts1 != null && ts1.trim().length() > 0) {
                stepName.append("/").append(ts1);
            }

            if (ts2 != null && ts2.trim().length() > 0) {
                stepName.append("/").append(ts2);
            }

            // An empty stepName after the first segment is skipped; if the first segment's
            // stepName is empty, the next non-empty one starts the title without an arrow.
            if (title.length() == 0) {
                title.append(stepName);
            } else if (stepName.length() > 0) {
                title.append(" → ").append(stepName);
            }
        }

        // These appends happen even when the arrays are empty, so each plan adds exactly one
        // element to each output list.
        mLineNames.add(lines.toArray(new String[0]));
        mStationNames.add(stations.toArray(new String[0]));

        HashMap<String, Object> mapStart = new HashMap<String, Object>();
        mapStart.put(RouteExtras.ExtraKeys.ITEM_IMAGE, R.drawable.nav_route_result_start_point);
        mapStart.put(RouteExtras.ExtraKeys.ITEM_INSTRUCTION, searchParam.startNode.startName);
        // Inserted at position 0 after the steps are collected so the start row comes before every
        // step row; the end row is appended last.
        busDetailsArray.add(0, mapStart); // 起点

        HashMap<String, Object> mapDest = new HashMap<String, Object>();
        mapDest.put(RouteExtras.ExtraKeys.ITEM_IMAGE, R.drawable.nav_route_result_end_point);
        // The destination row reads the end node's startName field.
        mapDest.put(RouteExtras.ExtraKeys.ITEM_INSTRUCTION, searchParam.endNode.startName);
        busDetailsArray.add(mapDest);// 终点

        mChildListItems.add(busDetailsArray);

        String mDuration = ColorUtil.formatDuration(route.detail.duration);
        // Distance is divided by 1000 and printed to one decimal: 12345 becomes 12.3公里;
        // String.format uses the default locale, which decides the decimal separator.
        String mDistance = String.format("%.1f公里", route.detail.distance / 1000.0f);

        HashMap<String, Object> item = new HashMap<String, Object>();
        // Html.fromHtml turns the font tags added by wrapInFontTag into styled text.
        item.put(RouteExtras.ExtraKeys.ITEM_TITLE, Html.fromHtml(title.toString()));
        item.put(RouteExtras.ExtraKeys.ITEM_TIME, mDuration);
        item.put(RouteExtras.ExtraKeys.ITEM_DISTANCE, mDistance);
        item.put(RouteExtras.ExtraKeys.ITEM_WALK_TOTAL, String.format("步行%d米", walkTotal.get(0)));
        item.put(RouteExtras.ExtraKeys.TIP, route.detail.type);
        item.put(RouteExtras.ExtraKeys.TIP_TEXT, route.detail.tag);
        item.put(RouteExtras.ExtraKeys.TIP_BACKGROUND, route.detail.label);
        item.put(RouteExtras.ExtraKeys.ARRIVE_TIME, route.detail.note);
        // Plans are tagged one-based: plan index 0 gets "1".
        item.put("ItemTag", "" + (i + 1));

        mGroupListItems.add(item);
    }

    /**
     * Results round down: 45 gives the fixed under-a-minute text, 150 gives 2分钟后到达, and 5400 gives
     * 1小时后到达, dropping the remaining 30 minutes.
     */
    private String formatArriveTime(int sec) {
        if (sec <= 0) {
            return null;
        }

        if (sec < 3600) {
            if (sec < 60) {
                return "1分钟内到达";
            } else {
                return new StringBuilder().append(sec / 60).append("分钟后到达").toString();
            }
        } else {
            return new StringBuilder().append(sec / 3600).append("小时后到达").toString();
        }
    }

    /**
     * 计算起止时间的间隔，返回间隔的分钟数
     *
     * @param start
     *            起始时间，格式为00:00
     * @param end
     *            结束时间，格式为00:00
     * @return 间隔的分钟数
     */
    private int minutesBetween(String start, String end) {
        // Blank input, fewer than two colon-separated parts, or a non-numeric part all give 0,
        // which the caller treats as a real gap of zero.
        if (start == null || start.trim().length() <= 0 || end == null || end.trim().length() <= 0) {
            return 0;
        }

        int len = 0;
        String[] t1 = start.split(":");
        String[] t2 = end.split(":");
        if (t1 != null && t1.length >= 2 && t2 != null && t2.length >= 2) {
            try {
                int l1 = Integer.parseInt(t1[0]) * 60 + Integer.parseInt(t1[1]);
                int l2 = Integer.parseInt(t2[0]) * 60 + Integer.parseInt(t2[1]);
                // Parts after the minutes are ignored, and no day wrap is handled: 23:50 to 00:10
                // gives 10 - 1430 = -1420.
                len = l2 - l1;
            } catch (NumberFormatException nfe) {
            }
        }
        return len;
    }

    private static String wrapInFontTag(String tip) {
        // Example: 5分钟后到达 becomes that text in parentheses inside a blue font tag, rendered later
        // by Html.fromHtml.
        StringBuilder sb = new StringBuilder();
        sb.append("<font color = \"#336ef5\">");
        sb.append("(").append(tip).append(")");
        sb.append("</font>");
        return sb.toString();
    }

    /**
     * 消息回掉
     */
    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer; a null data reaching the SearchResultHolder branch fails when
        // intValue is called.
        Integer id = (Integer) data;

        if (observable instanceof SearchResultHolder) {
            // The result stored under this id at slot 0 is read as a String and parsed together
            // with the current searchParam.
            String rawData = (String) SearchResultFacade.getInstance().getResult(id.intValue(), 0);

            boolean parseSuccess = RouteStateManager.getInstance().parseResult(rawData, id.intValue(), true,
                    searchParam);

            if (!parseSuccess) {
                id = -1;
            }
            // setChanged precedes notifyObservers; with java.util.Observable semantics, observers
            // are only notified while the changed flag is set.
            this.setChanged();
            notifyObservers(id);
        } else if (observable instanceof AccountObservable) {
        }
    }

    public String getResultText() {
        return SearchResultFacade.getInstance().getErrorMessage(
                RouteStateManager.getInstance().defaultCityId);
    }

    public RouteSearchResult.AreaInfo getRoutePlanExtra() {
        RouteSearchResult routePlan = getRoutePlan();
        return routePlan != null ? routePlan.taxi : null;
    }

    /**
     * 返回到上一级搜索页面的输入信息
     */
    public Bundle buildInputBundle() {
        // The "param" key is the same one restoreState reads back, so a bundle built here can
        // restore the same parameters.
        Bundle bundle = new Bundle();
        bundle.putString("handle_type", "input_param");
        bundle.putParcelable("param", searchParam);
        return bundle;
    }

    public RouteSearchResult getRoutePlan() {
        RouteSearchResult routePlan = RouteStateManager.getInstance().rideResult;
        return routePlan;
    }

    /**
     * Results go into the caller's lists, which are appended to and never cleared; city name and
     * id are returned through element 0 of the two one-element arrays. With no stored result,
     * nothing is written.
     */
    public void collectRouteResults(ArrayList<String[]> mLineNames,
            ArrayList<String[]> mStationNames, ArrayList<HashMap<String, Object>> mGroupListItems,
            ArrayList<ArrayList<HashMap<String, Object>>> mChildListItems,
            String[] mCurrentCityName,
            int[] mCurrentCityId) {
        RouteSearchResult routePlan = getRoutePlan();
        if (routePlan == null) {
            return;
        }

        mCurrentCityName[0] = routePlan.city.cityName;
        mCurrentCityId[0] = routePlan.city.cityCode;

        ArrayList<RouteOption> routes = routePlan.routes;
        if (routes != null) {
            // A valid favoritePlanIndex limits output to that single plan; otherwise every plan is
            // filled in order.
            if (favoritePlanIndex >= 0 && favoritePlanIndex < routes.size()) {
                fillRouteItems(routes, favoritePlanIndex, mLineNames, mStationNames, mGroupListItems, mChildListItems);
            } else {
                for (int i = 0; i < routes.size(); i++) {
                    fillRouteItems(routes, i, mLineNames, mStationNames, mGroupListItems, mChildListItems);
                }
            }
        }
    }

    /**
     * 获取正常的时间格式
     */
    public String getFormattedTime(boolean isShow) {
        // Starts from the current time and uses the result's text instead when it is non-empty;
        // the null check below is a last fallback.
        RouteSearchResult routePlan = getRoutePlan();
        TimeZone timeZone = TimeZone.getDefault();
        TimeFormatter timeFormatter = TimeFormatter.now(timeZone);
        if (routePlan != null && routePlan.text != null) {
            if (!TextUtils.isEmpty(routePlan.text.text)) {
                timeFormatter = new TimeFormatter(routePlan.text.text);
            } else {
                timeFormatter = TimeFormatter.now(timeZone);
            }
        }
        if (timeFormatter == null) {
            timeFormatter = TimeFormatter.now(timeZone);
        }
        // isShow chooses the short display pattern; otherwise the full timestamp pattern is used.
        if (isShow) {
            return timeFormatter.format("M月D日 hh:mm");
        } else {
            return timeFormatter.format("YYYY-MM-DD hh:mm:ss");
        }
    }

    public void setDepartureTime(String time) {
        searchParam.extras.put("exptype", "depall");
        // Only spaces are encoded: a value such as "A B" is stored as "A%20B". A null time throws
        // NullPointerException.
        searchParam.extras.put("exptime", time.replace(" ", "%20"));
    }

    public boolean submitRouteSearch() {
        boolean result = RouteStateManager.getInstance().searchRoute(searchParam);
        // favoritePlanIndex is reset only when the search was accepted, so the next
        // collectRouteResults shows every plan; a refused search changes nothing here.
        if (result) {
            favoritePlanIndex = -1;
            requestRouteSearch();
        }

        return result;
    }

    private void requestRouteSearch() {
        RouteStateManager.getInstance().setRouteParam(searchParam);
    }

    public void clearRouteParam() {
        // Swaps start and end in searchParam and has the manager swap its suggestions, keeping
        // both in step.
        searchParam.swapNodes();
        RouteStateManager.getInstance().swapSuggestions();
    }

    public String getInputText(int inputType) {
        // 0 selects the start text; any other value selects the end text.
        return inputType == 0 ? getStartName() : getEndName();
    }

    public void refreshCountdown(Context mContext) {
        // With time info available and a null context, neither branch acts and the countdown is
        // left as it is.
        if (userCancelled || !timeInfoAvailable) {
            stopCountdown();
        }
        else if (mContext != null) {
            startCountdown(mContext);
        }
    }

    private void startCountdown(Context mContext) {

        // Three states: no timer creates and starts one; a cancelled timer, as onRemind leaves it,
        // is rescheduled; a running timer is reset.
        if (refreshTimer == null) {
            refreshTimer = new RtdReminder(mContext, this, 60000L);
            refreshTimer.start();
        } else if (refreshTimer.isCancelled()) {
            refreshTimer.schedule();
        } else {
            refreshTimer.reset();
        }
    }

    public void stopCountdown() {
        if (refreshTimer != null) {
            // The timer is released and dropped so the next startCountdown builds a new one.
            refreshTimer.release();
            refreshTimer = null;
        }
    }

    @Override
    public void onRemind(Context context) {
        if (userCancelled) {
            stopCountdown();
        } else {
            // The timer is cancelled rather than released, so the next refreshCountdown
            // reschedules the same instance before observers are told with 16.
            refreshTimer.cancel();
            this.setChanged();
            this.notifyObservers(16);
        }
    }

    /**
     * Takes effect only at the next refreshCountdown, onRemind or fillRouteItems call; it does not
     * stop a running timer by itself.
     */
    public void setUserCancelled(boolean mIsUsrCancel) {
        this.userCancelled = mIsUsrCancel;
    }

    public RtdReminder getRefreshTimer() {
        return refreshTimer;
    }

    public boolean isTimeInfoAvailable() {
        return timeInfoAvailable;
    }

    public Bundle getInputBundle(int routeState, String key) {
        return RouteResultUtils.buildInputBundle(routeState, key, searchParam);
    }

    public BusRouteInfo getSelectedResult() {
        return RouteStateManager.getInstance().busResult;
    }

    public void setStartInput(BusRouteInfo selectedResult, String key) {

        searchParam = RouteResultUtils.applyStartFromResult(searchParam, selectedResult, key);
    }

    public void setEndInput(BusRouteInfo result, String key) {

        searchParam = RouteResultUtils.applyEndFromResult(searchParam, result, key);
    }

    public void setStartDistrict(int mCurrentCityId) {

        // The city id is stored in startIndex; setEndDistrict below writes endIndex.
        searchParam.startIndex = mCurrentCityId;
    }

    public void setEndDistrict(int mCurrentCityId) {
        searchParam.endIndex = mCurrentCityId;
    }

    /**
     * Unlike the two-argument overload, this one also passes a city id to RouteResultUtils.
     */
    public void setStartInput(BusRouteInfo busRouteInfo, int cityId, String key) {

        searchParam = RouteResultUtils.applyStartNode(searchParam, busRouteInfo, cityId, key);
    }

    public void setEndInput(BusRouteInfo busRouteInfo, int cityId, String key) {

        searchParam = RouteResultUtils.applyEndNode(searchParam, busRouteInfo, cityId, key);
    }
}

/*
 * Keeps the search parameters and view state for a car (type 8) or walking (type 9) route result.
 * It turns the results held by the RouteStateManager singleton into display text, share content,
 * favourite entries and intents. Each getter re-reads the current transit or walk result from that
 * singleton, so its output follows the latest parse rather than anything cached here. Results
 * arrive through update, which parses the raw search result into the singleton and then notifies
 * observers added with registerObserver with the request id, or -1 when parsing fails. State
 * round-trips through buildStateBundle and restoreState, and saving and sync lookup parse the
 * route JSON stored on the singleton.
 */
package com.baidu.baidumaps.route.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.account.AccountObservable;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.query.CrossCityRouteTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.platform.comapi.fav.FavoriteRoute;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative.RouteLegInfo;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Route result controller.
 */
public class RouteResultController3 extends BaseController {

    /** search param. */
    private RouteSearchParam searchParam = null;
    /** step index while in map view. */
    private int stepIndex = -1;
    /** share helper. */
    private ShareHelper shareHelper = null;
    /** result type: 8 for car, 9 for walk. */
    int resultType = 8;

    /**
     * Set only by restoreState, from the isRouteResultDetailMap key, and false when that key is
     * absent.
     */
    private boolean detailMapShown = false;

    /**
     * The constructor creates searchParam, so later methods dereference it and its nodes without a
     * null check; restoreState copies into this object instead of replacing it.
     */
    public RouteResultController3() {
        super();
        initSearchParam();
    }

    /**
     * Observers added here receive the Integer request id, or -1, each time update handles a
     * search result.
     */
    public void registerObserver(Observer observer) {
        this.addObserver(observer);
    }

    /**
     * Subscribes this controller to the RouteStateManager singleton; pair it with unregister when
     * the controller is no longer in use.
     */
    public void register() {
        RouteStateManager.getInstance().addObserver(this);
    }

    public void unregister() {
        RouteStateManager.getInstance().removeObserver(this);
    }

    /**
     * do initialization job here.
     */
    private void initSearchParam() {
        // Initialize search param object.
        if (searchParam == null) {
            // The guard means a second call keeps the existing object and any values already set
            // on it.
            searchParam = new RouteSearchParam();
        }
    }

    /**
     * Returns the live object, not a copy, so changes made by callers affect later saving, sharing
     * and searching.
     */
    public RouteSearchParam getSearchParam() {
        return searchParam;
    }

    /**
     * Builds a bundle holding the current result state.
     * It is read back by restoreState(Bundle bundle).
     */
    public Bundle buildStateBundle() {
        Bundle statesBundle = new Bundle();
        statesBundle.putInt("result_type", resultType);
        statesBundle.putParcelable("param", searchParam);
        // The result for the current type is written only when it is loaded. Types other than 8 and 9
        // write no routeType.
        switch (getResultType()) {
        // The routeType entry holds the result's totalDistance, the same value getRouteType
        // returns for this type.
        case 8:
            if (RouteStateManager.getInstance().transitResult != null) {
                statesBundle.putInt("routeType", RouteStateManager.getInstance().transitResult.totalDistance);
            }
            break;
        case 9:
            if (RouteStateManager.getInstance().walkResult != null) {
                statesBundle.putInt("routeType", RouteStateManager.getInstance().walkResult.totalDistance);
            }
            break;
        }

        return statesBundle;
    }

    /**
     * Restores the result state from a bundle.
     * @param bundle bundle save states before
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Absent keys fall back to defaults: false here, and 0 for result_type because
        // Bundle.getInt returns 0 for a missing key, which sends the other methods into their
        // default branches.
        detailMapShown = bundle.getBoolean("isRouteResultDetailMap", false);
        resultType = bundle.getInt("result_type");

        // search param
        if (bundle.containsKey("param")) {
            RouteSearchParam tempSearchParam =
                    (RouteSearchParam) bundle.getParcelable("param");
            // copyFrom fills the existing searchParam rather than assigning the unparcelled one,
            // so references already handed out by getSearchParam see the restored values.
            searchParam.copyFrom(tempSearchParam);
            RouteResult result = RouteStateManager.getInstance().transitResult;
            int transfer = 0;
            if (result != null)
                transfer = result.transferCount;
            // hasDetail is only ever set to true here; with no transit result, transfer stays 0
            // and the flag keeps its previous value.
            if (transfer == 1) {
                searchParam.hasDetail = true;
            }
        }
        // stepIndex keeps its current value, -1 on a fresh controller, when the key is missing.
        if (bundle.containsKey("stepIndex")) {
            stepIndex = bundle.getInt("stepIndex");
        }
    }

    public boolean isDetailMapShown() {
        return detailMapShown;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    /**
     * Type 8 reads the transit result and every other type, not only 9, reads the walk result;
     * with no loaded result the value is 0.
     */
    public int getRouteType() {
        int result = 0;
        if (resultType == 8) {
            if (RouteStateManager.getInstance().transitResult != null) {
                result = RouteStateManager.getInstance().transitResult.totalDistance;
            }
        } else {
            if (RouteStateManager.getInstance().walkResult != null) {
                result = RouteStateManager.getInstance().walkResult.totalDistance;
            }
        }
        return result;
    }

    public int getResultType() {
        return this.resultType;
    }

    /**
     * The search's sort type serves as the route mode here and is passed to RouteResultUtils when
     * building list items.
     */
    public int getRouteMode() {
        return searchParam.sortType;
    }

    /**
     * Build route name for saving to sync.
     * @return route name
     */
    private String buildRouteName() {
        // Returns null for any type other than 8 or 9, which saveRoute reports as 1000; otherwise
        // a type prefix is followed by the start and end names joined by a hyphen.
        String result = null;
        if (resultType == 8) {
            result = "自驾:" +
                    searchParam.startNode.startName + "-" + searchParam.endNode.startName;
        } else if (resultType == 9) {
            result = "步行:" +
                    searchParam.startNode.startName + "-" + searchParam.endNode.startName;
        }
        return result;
    }

    /**
     * Get current route key corresponding to another route in the sync list.
     * @return key if matching one found in sync list, null otherwise
     */
    public String getSyncRouteKey() {
        // Builds a favourite from the stored JSON of the current type and asks the favourite
        // manager for an entry with matching content; the key is returned only when that entry
        // exists and its rank is not 2. For other types the FavoriteRoute is looked up unparsed.
        String matchingKey = null;
        FavoriteRoute favoriteRoute = new FavoriteRoute();
        if (resultType == 8) {
            favoriteRoute.parseCarRoute(RouteStateManager.getInstance().transitJson,
                    searchParam.startNode.routeType,
                    searchParam.endNode.routeType,
                    searchParam.startNode.startName,
                    searchParam.endNode.startName);
        } else if (resultType == 9) {
            favoriteRoute.parseFootRoute(RouteStateManager.getInstance().walkJson,
                    searchParam.startNode.routeType,
                    searchParam.endNode.routeType,
                    searchParam.startNode.startName,
                    searchParam.endNode.startName);
        }
        String key = FavoriteRouteManager.getInstance().findMatchingKey(favoriteRoute);
        FavoriteRoute route = FavoriteRouteManager.getInstance().getRoute(key);
        if (route != null && !(route.getRank() == 2)) {
            matchingKey = key;
        }

        return matchingKey;
    }

    /**
     * Get car main route leg.
     * @return RouteLeg, or null without a car result
     */
    public RouteLeg getCarRouteSegment() {
        // Takes the first leg of the first route, so a loaded result must hold at least one route
        // with one leg.
        RouteResult planCar = getRouteManager().transitResult;
        return planCar != null ? planCar.getRoutes().get(0).getLegs().get(0) : null;
    }

    /**
     * Get foot main route leg.
     * @return RouteLegInfo, or null without a foot result
     */
    public RouteLegInfo getFootRouteSegment() {
        RouteSummary summary = getRouteManager().walkResult;
        return summary != null ? summary.getRoutes().get(0).getLegs().get(0) : null;
    }

    /**
     * Get route duration text for displaying.
     * @return route duration
     */
    public String getRouteDurationText() {
        // Types 8 and 9 format the first leg's duration with ColorUtil; any other type, or a
        // missing result, yields an empty string.
        StringBuffer retString = new StringBuffer();
        switch (getResultType()) {
        case 8:
            RouteResult result =
                    getRouteManager().transitResult;
            if (result != null) {
                RouteLeg route = result.getRoutes().get(0).getLegs().get(0);
                if (route != null) {
                    retString.append(
                            ColorUtil.formatDuration(route.duration));
                }
            }
            break;
        case 9:
            RouteSummary summary =
                    getRouteManager().walkResult;
            if (summary != null) {
                RouteLegInfo route = summary.getRoutes().get(0).getLegs().get(0);
                if (route != null) {
                    retString.append(ColorUtil.formatDuration(route.duration));
                }
            }
            break;
        default:
            retString = new StringBuffer();
        }

        return retString.toString();
    }

    /**
     * Get route distance.
     * @return route distance
     */
    public String getRouteDistanceText() {
        // Follows the same branching as getRouteDurationText but formats the first leg's distance
        // instead of its duration.
        StringBuffer retString = new StringBuffer();
        switch (getResultType()) {
        case 8:
            RouteResult result =
                    getRouteManager().transitResult;
            if (result != null) {
                RouteLeg route = result.getRoutes().get(0).getLegs().get(0);
                if (route != null) {
                    retString.append(ColorUtil.formatDistance(route.distance));
                }
            }
            break;
        case 9:
            RouteSummary summary =
                    getRouteManager().walkResult;
            if (summary != null) {
                RouteLegInfo route = summary.getRoutes().get(0).getLegs().get(0);
                if (route != null) {
                    retString.append(String.format(ColorUtil.formatDistance(route.distance)));
                }
            }
            break;
        default:
            retString = new StringBuffer();
        }

        return retString.toString();
    }

    /**
     * whether should show the taxi fare.
     * @return true or false
     */
    public boolean shouldShowTaxiFare() {
        // True only when the first leg's distance is at most 100 * 1000 = 100000 and the result
        // carries a non-null first taxi detail; a distance of 100001 gives false whatever fare
        // data is present.
        boolean flag = false;
        switch (getResultType()) {
            case 8:
                RouteResult result = getRouteManager().transitResult;
                if ( result != null) {
                    RouteLeg route = result.getRoutes().get(0).getLegs().get(0);
                    if (route != null) {
                        if (route.distance <= 100 * 1000) {
                            flag = (result.getTaxi() != null) &&  (result.getTaxi().getDetails()!= null)
                                    && (result.getTaxi().getDetails().size() > 0)
                                    && (result.getTaxi().getDetails().get(0) != null);
                        }
                    }
                }
                break;
            case 9:
                RouteSummary summary = getRouteManager().walkResult;
                if (summary != null) {
                    RouteLegInfo route = summary.getRoutes().get(0).getLegs().get(0);
                    if (route != null) {
                        if (route.distance <= 100 * 1000) {
                            flag = (summary.getTaxi() != null) && (summary.getTaxi().getDetails() != null)
                                    && (summary.getTaxi().getDetails().size() > 0)
                                    && (summary.getTaxi().getDetails().get(0) != null);
                        }
                    }
                }
                break;

            default:
        }
        return flag;
    }

    /**
     * get getTaxi fare.
     * @return string
     */
    public String getTaxiFareText() {
        // Uses the same distance and taxi-detail checks as shouldShowTaxiFare, so the text is
        // empty exactly when that method returns false; otherwise the first detail's desc is
        // inserted into the fare template.
        StringBuffer retString = new StringBuffer();
        switch (getResultType()) {
        case 8:
            RouteResult result = RouteStateManager.getInstance().transitResult;
            if (result != null) {
                RouteLeg route = result.getRoutes().get(0).getLegs().get(0);
                if (route != null) {
                    if (result.getTaxi() != null && result.getTaxi().getDetails() != null &&
                            result.getTaxi().getDetails().size() > 0 &&
                            result.getTaxi().getDetails().get(0) != null && route.distance <= 100 * 1000) {
                        retString.append(String.format("打车%s元", result.getTaxi().getDetails().get(0).desc));
                    }
                }
            }
            break;
        case 9:
            RouteSummary summary = getRouteManager().walkResult;
            if (summary != null) {
                RouteLegInfo route = summary.getRoutes().get(0).getLegs().get(0);
                if (route != null) {
                    if (summary.getTaxi() != null && summary.getTaxi().getDetails() != null &&
                            summary.getTaxi().getDetails().size() > 0 &&
                            summary.getTaxi().getDetails().get(0) != null && route.distance <= 100 * 1000) {
                        retString.append(String.format("打车%s元", summary.getTaxi().getDetails().get(0).desc));
                    }
                }
            }
            break;
        default:
            retString = new StringBuffer();
        }

        return retString.toString();
    }


    /**
     * Get the route list items.
     * @return the route list items.
     */
    public ArrayList<HashMap<String, Object>> getRouteItems() {
        // Builds list entries from the current type and sort mode; fillRouteItems and
        // fillRouteItemsDetail add step data to such a list.
        return RouteResultUtils.buildRouteGroupItems(getResultType(), getRouteMode());
    }

    /**
     * Always fills car steps, whatever the current result type.
     */
    public void fillRouteItems(ArrayList<HashMap<String, Object>> routeItems) {
        RouteResultUtils.fillCarRouteSteps(routeItems);
    }

    /**
     * Always fills walking steps, whatever the current result type.
     */
    public void fillRouteItemsDetail(ArrayList<HashMap<String, Object>> routeItems) {
        RouteResultUtils.fillFootRouteSteps(routeItems);
    }

    /**
     * Seconds are split into hours only above 3600, then the rest is floored to whole minutes:
     * 7325 gives 2 hours and 2 minutes, exactly 3600 gives 60 minutes with no hour part, and 59
     * gives 0 minutes.
     */
    private String formatDuration(int duration) {
        StringBuffer durationSB = new StringBuffer();
        int hour = 0;
        if (duration > 3600) {
            hour = duration / 3600;
            durationSB.append(hour).append("小时");
            duration = duration % 3600;
        }
        durationSB.append(duration / 60).append("分钟");
        return durationSB.toString();
    }

    /**
     * Build foot route text for sharing.
     * @param footRoutePlanResult RouteSummary instance
     * @return foot route description
     */
    public String buildFootRouteText(RouteSummary footRoutePlanResult) {
        // A null summary gives an empty string; otherwise the caller must pass a summary whose
        // first route has a first leg, as both are fetched with get(0).
        StringBuffer footDetail = new StringBuffer();
        if (null != footRoutePlanResult) { // foot route
            ArrayList<RouteAlternative> routeList = footRoutePlanResult.getRoutes();
            RouteAlternative route = routeList.get(0);
            RouteLegInfo mleg = (RouteLegInfo) route.getLegs().get(0);
            ArrayList<RouteStepDetail> steps = mleg.getSteps();
            // Step names are joined with a full-width comma and none after the last, so steps A,
            // B, C give A，B，C; an empty step list gives an empty string.
            for (int i = 0; i < steps.size(); i++) {
                RouteStepDetail step = steps.get(i);
                footDetail.append(step.name);
                if (i != steps.size() - 1) {
                    footDetail.append('，');
                }
            }
        }

        // Bold tags embedded in step names are removed after joining, so <b>Main St</b> becomes
        // Main St.
        return footDetail.toString().replace("<b>", "").replace("</b>", "");
    }

    /**
     * Share this route.
     * @param context
     */
    public void shareRoute(Context context) {
        // shareLink supplies the share URL used at the end, so nothing is shared when it is
        // null. With any resultType other than 8 or 9 the content is only the details line with
        // that URL.
        NameTag result = RouteStateManager.getInstance().shareLink;

        if (result == null) {
            return;
        }

        // The helper is created once with the first context passed in and reused on later calls;
        // getShareHelper returns null until then.
        if (null == shareHelper) {
            shareHelper = new ShareHelper(context, 1);
        }

        Bundle shareBundle = new Bundle();

        String subject = "百度地图";

        String filepath = "";
        StringBuffer sb = new StringBuffer();

        // Each branch adds its start-to-end line and the distance, duration, nav_start_end and
        // nav_type entries only when its result is loaded; an unloaded result leaves just the
        // details line.
        switch (resultType) {
        case 8:
            RouteResult carResultPlan = RouteStateManager.getInstance().transitResult;
            if (carResultPlan != null && carResultPlan.getRoutes() != null) {
                int totalLength = carResultPlan.getRoutes().get(0).getLegs().get(0).distance;
                int totalTime = carResultPlan.getRoutes().get(0).getLegs().get(0).duration;
                sb.append(carResultPlan.getStartNode().uid).append("到").append(
                        carResultPlan.getEndNode().uid);
                // Duration and distance parts are appended only when positive; with a zero
                // duration the distance part follows the start-to-end text on the same line.
                if (totalTime > 0) {
                    sb.append("\n")
                            .append(formatDuration(totalTime));
                }
                if (totalLength > 0) {
                    sb.append("，全程约").append(
                            ColorUtil.formatDistance(totalLength));
                }

                // Only the first taxi detail is used and an empty or null desc adds nothing;
                // unlike the display text, no 100000 distance limit applies here.
                if (carResultPlan.getTaxi() != null && carResultPlan.getTaxi().getDetails() != null
                        && carResultPlan.getTaxi().getDetails().size() > 0) {
                    String price = carResultPlan.getTaxi().getDetails().get(0).desc;
                    if (!TextUtils.isEmpty(price)) {
                        sb.append("，打车约").append(price).append("元");
                    }
                }

                shareBundle.putInt("distance", carResultPlan.getRoutes().get(0).getLegs().get(0).distance);
                shareBundle.putInt("duration", carResultPlan.getRoutes().get(0).getLegs().get(0).duration);
                shareBundle.putString("nav_start_end", carResultPlan.getStartNode().uid + "到"
                        + carResultPlan.getEndNode().uid);
                shareBundle.putInt("nav_type", 8);
            }
            break;
        case 9:
            RouteSummary footRoutePlanResult = RouteStateManager.getInstance().walkResult;
            // The walk branch checks every link down to the first leg before using it, so a
            // partial result leaves the content with the details line only.
            if (footRoutePlanResult != null && footRoutePlanResult.getRoutes() != null
                    && footRoutePlanResult.getRoutes().size() > 0
                    && footRoutePlanResult.getRoutes().get(0) != null
                    && footRoutePlanResult.getRoutes().get(0).getLegs() != null
                    && footRoutePlanResult.getRoutes().get(0).getLegs().size() > 0
                    && footRoutePlanResult.getRoutes().get(0).getLegs().get(0) != null) {
                sb.append(footRoutePlanResult.getStartNode().uid).append("到").append(
                        footRoutePlanResult.getEndNode().uid);
                sb.append("\n").append(buildFootRouteText(footRoutePlanResult));
                shareBundle.putInt("distance", footRoutePlanResult.getRoutes().get(0).getLegs()
                        .get(0).distance);
                shareBundle.putInt("duration", footRoutePlanResult.getRoutes().get(0).getLegs()
                        .get(0).duration);
                shareBundle.putString("nav_start_end", footRoutePlanResult.getStartNode().uid
                        + "到" + footRoutePlanResult.getEndNode().uid);
                shareBundle.putInt("nav_type", 9);
            }
            break;
        default:
        }

        sb.append("\n").append("详情：")
                .append(RouteStateManager.getInstance().shareLink.url)
                .append(" ").append("-[百度地图]");

        shareBundle.putString("subject", subject);
        shareBundle.putString("content", sb.toString());
        shareBundle.putString("filepath", filepath);
        // The link URL goes both into the content text and into share_url for the helper.
        shareBundle.putString("share_url", RouteStateManager.getInstance().shareLink.url);

        shareHelper.share(shareBundle);
    }

    /**
     * save route.
     */
    public int saveRoute() {
        // 1000 is returned when no name can be built, that is for any type other than 8 or 9,
        // without calling the favourite manager.
        String result = buildRouteName();
        if(result == null) {
            return 1000;
        }
        // Names longer than 20 characters are cut to their first 20, so a 25-character name keeps
        // 20.
        if (result.length() > 20) {
            result = result.substring(0, 20);
        }

        FavoriteRoute favoriteRoute = new FavoriteRoute();
        if (resultType == 8) {
            favoriteRoute.parseCarRoute(RouteStateManager.getInstance().transitJson,
                    searchParam.startNode.routeType,
                    searchParam.endNode.routeType,
                    searchParam.startNode.startName,
                    searchParam.endNode.startName);
        } else if (resultType == 9) {
            favoriteRoute.parseFootRoute(RouteStateManager.getInstance().walkJson,
                    searchParam.startNode.routeType,
                    searchParam.endNode.routeType,
                    searchParam.startNode.startName,
                    searchParam.endNode.startName);
        }

        // Returns whatever status addRoute reports for the truncated name and the parsed route.
        return FavoriteRouteManager.getInstance().addRoute(result,
                favoriteRoute);
    }

    /**
     * Get the manager for common route management.
     * @return manager
     */
    public RouteStateManager getRouteManager() {
        return RouteStateManager.getInstance();
    }

    /**
     * send navigation request.
     */
    public boolean sendNavigationRequest() {
        if (searchParam == null) {
            return false;
        }

        // The task takes mode, point, name and index for both ends straight from searchParam, so
        // those must be set before calling.
        CrossCityRouteTask task = new CrossCityRouteTask(searchParam.mode,
                searchParam.startNode.point, searchParam.startNode.startName, searchParam.startIndex,
                searchParam.endNode.point, searchParam.endNode.startName, searchParam.endIndex);
        return SearchRequestManager.getInstance().runCarRouteShareUrl(task);
    }



    /**
     * calculate route.
     */
    public boolean calculateRoute() {
        boolean result = false;
        switch (getResultType()) {
        case 8:
            // Type 8 searches with route type 1 through searchRouteByType, type 9 uses
            // searchRouteByCodes, and any other type sends nothing and returns false.
            int routeType = 1;
            result = RouteStateManager.getInstance().searchRouteByType(searchParam,
                    routeType);
            break;
        case 9:
            result = RouteStateManager.getInstance().searchRouteByCodes(searchParam);
            break;
        default:
        }
        return result;
    }

    /**
     * Fifteen drawables; indices 0 and 1 both hold the same front-turn icon, so callers indexing
     * this array see one icon for both.
     */
    public static final int[] turnIcons = new int[] { R.drawable.nav_turn_front_s,
        R.drawable.nav_turn_front_s,
        R.drawable.nav_turn_right_front_s,
        R.drawable.nav_turn_right_s,
        R.drawable.nav_turn_right_back_s,
        R.drawable.nav_turn_back_s,
        R.drawable.nav_turn_left_back_s,
        R.drawable.nav_turn_left_s,
        R.drawable.nav_turn_left_front_s,
        R.drawable.nav_turn_left_side_s,
        R.drawable.nav_turn_right_side_s,
        R.drawable.nav_turn_branch_left_s,
        R.drawable.nav_turn_branch_center_s,
        R.drawable.nav_turn_branch_right_s,
        R.drawable.nav_turn_ring_s};

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer request id; for a SearchResultHolder it selects the raw result
        // string, which parseResult stores into the singleton using searchParam.
        Integer result = (Integer) data;

        if (observable instanceof SearchResultHolder) {
            // -1 is reported when the result can't be parsed
            result = RouteStateManager.getInstance().parseResult(
                    (String) SearchResultFacade.getInstance().getResult(result, 0),
                    result, true, searchParam) ? result
                            : -1;
            // setChanged must come first, as with java.util.Observable, or notifyObservers
            // delivers nothing to observers added by registerObserver.
            setChanged();
            notifyObservers(result);
        } else if (observable instanceof AccountObservable) {

        }
    }

    /**
     * Get error description for no results.
     */
    public String getRouteDescription() {
        // The message is looked up for the singleton's default city id.
        return SearchResultFacade.getInstance().getErrorMessage(
                RouteStateManager.getInstance().defaultCityId);
    }

    public Intent buildRouteIntent(Context context) {
        Intent i = null;

        RouteResult carResultPlan = RouteStateManager.getInstance().transitResult;

        // Returns null when no car result is loaded; otherwise the bundle carries result type 8
        // whatever resultType is, with the same param and routeType entries buildStateBundle
        // writes for type 8.
        if (carResultPlan != null) {
            i = new Intent();

            Bundle data = new Bundle();
            data.putInt("result_type", 8);
            data.putParcelable("param", searchParam);
            data.putInt("routeType", carResultPlan.totalDistance);

            i.putExtra("com.baidu.BaiduMap.MAP_BUNDLE", data);

        }
        return i;
    }


    /**
     * Null until shareRoute has run once.
     */
    public ShareHelper getShareHelper() {
        return shareHelper;
    }
}

/*
 * Builds a shareable text summary of a transit route option and posts it on the default EventBus
 * as a RouteBundleHolder. A single instance is reached through getInstance. shareRoute reads the
 * share link from RouteStateManager and walks the option's step groups to compose the text and the
 * transfer count. It then fills a Bundle with that text plus distance, duration and the link.
 */
package com.baidu.baidumaps.route.util;

import android.os.Bundle;

import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.RouteSearchResult;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class RouteShareHelper {
    private RouteShareHelper() {
    }

    /**
     * INSTANCE is created when InstanceHolder is first loaded, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final RouteShareHelper INSTANCE = new RouteShareHelper();
    }

    public static RouteShareHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds share text from the route's step groups and posts a RouteBundleHolder with index
     * 1008. When shareLink is null, an empty bundle is posted anyway. Nothing is posted when
     * route or routeSearchParam is null.
     */
    public void shareRoute(RouteSearchParam routeSearchParam, RouteSearchResult.RouteOption route) {
        if (route != null && routeSearchParam != null) {
            NameTag shareUrl = RouteStateManager.getInstance().shareLink;
            Bundle shareBundle = new Bundle();
            if (shareUrl != null) {
                String subject = "示例导航";
                String filepath = "";
                // Starts at -1 and rises once per step group that has a stop, so it counts
                // transfers: one group with stops gives 0, and three give 2.
                int totalStopNum = -1;
                StringBuffer sb = new StringBuffer();
                RouteSearchResult.RouteOption.RouteDetail.RouteStep lastRouteStep = null;
                for (ArrayList<RouteSearchResult.RouteOption.RouteDetail.RouteStep> steps : route.detail.steps) {
                    StringBuffer stationName = new StringBuffer();
                    String startStation = "";
                    String endStation = "";
                    int stopNum = 0;
                    for (RouteSearchResult.RouteOption.RouteDetail.RouteStep step : steps) {
                        // lastRouteStep ends as the final step of the final group, whether or not
                        // it has a stop.
                        lastRouteStep = step;
                        if ((step.stop != null)) {
                            if (stationName.length() == 0) {
                                stationName.append(step.stop.name);
                                totalStopNum++;
                            } else {
                                stationName.append("/").append(step.stop.name);
                            }
                            // Within a group, the last step with a stop decides the url, code and
                            // type shown for that leg, while the stop names of all such steps are
                            // joined with "/".
                            startStation = step.stop.url;
                            endStation = step.stop.code;
                            stopNum = step.stop.type;
                        }
                    }
                    // The first described leg opens the text, and later legs are appended after a
                    // transfer prefix. A group with no stop names or a blank code adds nothing.
                    if (sb.toString().trim().length() == 0 && stationName.toString().trim().length() != 0 && startStation.trim().length() != 0 && endStation.trim().length() != 0) {
                        sb.append(stationName).append("（").append(startStation).append("上，");
                        sb.append(endStation).append("下，").append(stopNum).append("站）");
                    } else if (stationName.toString().trim().length() != 0 && endStation.trim().length() != 0) {
                        sb.append("，换").append(stationName).append("（").append(startStation);
                        sb.append("上，").append(endStation).append("下，").append(stopNum).append("站）");
                    }
                }
                // A trailing walking segment is added only when the very last step has no stop and
                // a positive index, which is formatted as a distance.
                if (lastRouteStep != null && lastRouteStep.stop == null && lastRouteStep.index > 0) {
                    sb.append("，下车步行").append(ColorUtil.formatDistance(lastRouteStep.index));
                }
                shareBundle.putInt("distance", route.detail.distance);
                shareBundle.putInt("duration", route.detail.duration);
                shareBundle.putString("route", sb.toString());
                String steps;
                // A count of 0 or -1 (no group had a stop) both give the no-transfer text.
                if (totalStopNum > 0) {
                    steps = (new StringBuilder("换乘")).append(totalStopNum).append("次").toString();
                } else {
                    steps = "无需换乘";
                }
                // The start-to-end header and the transfer text go in front only after the legs
                // are built, because the transfer count is known only then.
                sb.insert(0, (new StringBuilder(String.valueOf(routeSearchParam.startNode.startName))).append("到").append(routeSearchParam.endNode.startName).append("\n").append(steps).append("\n").toString());
                // shareLink.url is appended as the details link and also sent as "share_url".
                sb.append("\n详情：").append(RouteStateManager.getInstance().shareLink.url).append(" -[示例导航]");
                shareBundle.putString("subject", subject);
                shareBundle.putString("content", sb.toString());
                shareBundle.putString("filepath", filepath);
                // total_step can be -1 when no step group had a stop.
                shareBundle.putInt("total_step", totalStopNum);
                shareBundle.putInt("nav_type", 10);
                shareBundle.putString("nav_start_end", String.valueOf((new StringBuilder(String.valueOf(routeSearchParam.startNode.startName))).append("到").append(routeSearchParam.endNode.startName).toString()));
                shareBundle.putString("share_url", RouteStateManager.getInstance().shareLink.url);
            }
            RouteBundleHolder msg = new RouteBundleHolder();
            msg.index = 1008;
            msg.setBundle(shareBundle);
            EventBus.getDefault().post(msg);
        }
    }
}

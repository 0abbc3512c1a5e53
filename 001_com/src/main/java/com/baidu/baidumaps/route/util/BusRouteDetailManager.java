/*
 * Turns a bus route search result into list-ready data, one route option at a time, and keeps a
 * repeating reminder that refreshes arrival times. buildRouteDetail walks every segment and step
 * of the chosen option and appends one entry to each of four parallel lists, so entry i in each
 * list belongs to the same built option. clearData empties the lists, and saveToRouteCache hands
 * all four to RouteStateManager. When a built option shows an arrival time, startRefresh runs the
 * reminder, and its onRemind callback posts a refresh event.
 */
package com.baidu.baidumaps.route.util;

import android.content.Context;
import android.text.Html;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.RtdReminder;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.platform.comapi.parser.RouteSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

public class BusRouteDetailManager implements RtdReminder.ReminderCallback {
    /**
     * Indexed by a step's distance field in buildRouteDetail. Values 0 to 6 are valid; any other
     * value throws ArrayIndexOutOfBoundsException. Entry 5 is the value that buildRouteDetail
     * counts as walking.
     */
    public static final int[] SEGMENT_ICONS = {
            R.drawable.icon_nav_node,
            R.drawable.icon_route_sectional_subway,
            R.drawable.icon_nav_node,
            R.drawable.icon_route_sectional_bus,
            R.drawable.icon_route_sectional_drive,
            R.drawable.icon_route_sectional_walk,
            R.drawable.icon_route_sectional_bus
    };

    /**
     * Set by buildRouteDetail when a segment's first stop has a positive arrival time.
     * startRefresh runs the reminder only while this is true and paused is false.
     */
    private boolean hasRemainTime = false;

    private boolean paused = false;

    private RtdReminder refreshTimer = null;

    /**
     * Holds one array per built option, made of strings formed from a stop's url or code plus its
     * name. It is filled in step with stationNames, detailGroups and detailItems.
     */
    private ArrayList<String[]> lineNames = null;

    /**
     * Holds one array per built option of station strings, with one entry for each distinct url or
     * code value.
     */
    private ArrayList<String[]> stationNames = null;

    /**
     * Holds one summary map per built option, with the keys ItemTitle, ItemTime, ItemDistance,
     * ItemWalkTotal and ItemTag.
     */
    private ArrayList<HashMap<String, Object>> detailGroups = null;

    /**
     * Holds one list per built option of step rows, each with ItemInstrution and ItemImage, framed
     * by a start row and an end row.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> detailItems = null;

    public ArrayList<String[]> getLineNames() {
        return lineNames;
    }

    public ArrayList<String[]> getStationNames() {
        return stationNames;
    }

    public ArrayList<HashMap<String, Object>> getDetailGroups() {
        return detailGroups;
    }

    public ArrayList<ArrayList<HashMap<String, Object>>> getDetailItems() {
        return detailItems;
    }

    /**
     * Wrap the singleton instance of BusRouteDetailManager in the inner class.
     * This guarantees that the instance won't be constructed until the
     * getInstance() method is called. And you don't need to consider
     * synchronized problems for creation.
     */
    private static class InstanceHolder {
        private static final BusRouteDetailManager instance = new BusRouteDetailManager();
    }

    private BusRouteDetailManager() {
        initLists();
    }

    public static BusRouteDetailManager getInstance() {
        return InstanceHolder.instance;
    }

    private void initLists() {
        lineNames = new ArrayList<String[]>();
        stationNames = new ArrayList<String[]>();
        detailGroups = new ArrayList<HashMap<String, Object>>();
        detailItems = new ArrayList<ArrayList<HashMap<String, Object>>>();
    }

    /**
     * Appends one option's data to all four lists and returns true. It returns false without
     * touching the lists when the array is null, index is past its end, or the search param is
     * null. Calling it for several options in turn builds them side by side; ItemTag records index
     * plus one, so index 0 shows as 1.
     */
    public boolean buildRouteDetail(
            ArrayList<RouteSearchResult.RouteOption> BusRoutePlanDetailsArray, int index,
            RouteSearchParam mRouteSearchParam) {
        if (BusRoutePlanDetailsArray == null
                || BusRoutePlanDetailsArray.size() <= index) {
            return false;
        }

        if (null == mRouteSearchParam){
            return false;
        }

        RouteSearchResult.RouteOption routeOptionItem = BusRoutePlanDetailsArray
                .get(index);
        ArrayList<HashMap<String, Object>> busDetailsArray = new ArrayList<HashMap<String, Object>>();
        ArrayList<String> lines = new ArrayList<String>();
        ArrayList<String> stations = new ArrayList<String>();
        StringBuilder strBusTitle = new StringBuilder();
        StringBuilder strBusDetailContent = new StringBuilder();
        // A one-element list used as a mutable running sum of walking metres across all segments,
        // shown as ItemWalkTotal.
        ArrayList<Integer> walkingSegs = new ArrayList<Integer>();
        walkingSegs.add(0);
        // Each inner list is one segment. Its text is rebuilt from scratch, so the builder is
        // emptied first.
        for (ArrayList<RouteSearchResult.RouteOption.RouteDetail.RouteStep> segItemDetailsArray : routeOptionItem.detail.steps) {
            strBusDetailContent.setLength(0);
            // Hold the two stops after the first with the largest calcDurationMinutes values, kept
            // as a running top two. Starting at -1 lets a zero duration still be kept.
            String strBackup1 = "";
            int nBackup1Duration = -1;
            String sBackup2 = "";
            int nBackup2Duration = -1;

            for (RouteSearchResult.RouteOption.RouteDetail.RouteStep segItem : segItemDetailsArray) {
                if (segItem.stop != null) {
                    // Only the segment's first stop supplies the leading name and, when its
                    // startIndex is positive, a highlighted arrival time.
                    if (strBusDetailContent.length() == 0) {
                        strBusDetailContent.append(segItem.stop.name);
                        // 添加到站时间
                        int remindTime = segItem.stop.startIndex;
                        String strRemainArr = formatArrivalTime(remindTime);
                        if (strRemainArr != null) {
                            strBusDetailContent
                                    .append(highlightText(strRemainArr));
                            hasRemainTime = !paused;
                        }
                    } else {
                        int duration = calcDurationMinutes(segItem.stop.addr,
                                segItem.stop.phone);
                        // A new maximum pushes the old best down to second place, and a duration
                        // equal to the best is not kept as second. Example: durations 5, 12 and 8
                        // give best 12 and second 8.
                        if (duration > nBackup1Duration) {
                            sBackup2 = strBackup1;
                            nBackup2Duration = nBackup1Duration;

                            strBackup1 = segItem.stop.name;
                            nBackup1Duration = duration;
                        } else if (duration > nBackup2Duration
                                && duration < nBackup1Duration) {
                            sBackup2 = segItem.stop.name;
                            nBackup2Duration = duration;
                        }
                    }

                    // Stops of type 1 are left out of the line strings. Each non-blank url and
                    // each non-blank code adds its own entry, so one stop can add two.
                    if (RouteResultUtils.isNotBlank(segItem.stop.name)
                            && segItem.stop.type != 1) {
                        if (RouteResultUtils.isNotBlank(segItem.stop.url)) {
                            lines.add(String.format("%s无%s", segItem.stop.url,
                                    segItem.stop.name));
                        }

                        if (RouteResultUtils.isNotBlank(segItem.stop.code)) {
                            lines.add(String.format("%s无%s", segItem.stop.code,
                                    segItem.stop.name));
                        }
                    }

                    // Station strings are added from every stop regardless of type, and the
                    // contains check keeps each string only once.
                    if (RouteResultUtils.isNotBlank(segItem.stop.url)) {
                        String station = String.format("%s位置有误",
                                segItem.stop.url);
                        if (!stations.contains(station)) {
                            stations.add(station);
                        }
                    }

                    if (RouteResultUtils.isNotBlank(segItem.stop.code)) {
                        String station = String.format("%s位置有误",
                                segItem.stop.code);
                        if (!stations.contains(station)) {
                            stations.add(station);
                        }
                    }
                }

                // Only steps with an index above 10 and a non-blank name become detail rows. For
                // distance 5, the index is also added to the walking total.
                if (segItem.index > 10 && segItem.name != null
                        && segItem.name.trim().length() > 0) {
                    // 步行分段
                    if (segItem.distance == 5) {
                        walkingSegs.set(0, walkingSegs.get(0) + segItem.index);
                    }
                    HashMap<String, Object> segItemHashMap = new HashMap<String, Object>();
                    segItemHashMap.put("ItemInstrution", segItem.name);
                    segItemHashMap.put("ItemImage",
                            SEGMENT_ICONS[segItem.distance]);
                    busDetailsArray.add(segItemHashMap);
                }
            }

            // Appends the kept stops after the leading text, giving for example A/B/C.
            if (strBackup1 != null && strBackup1.trim().length() > 0) {
                strBusDetailContent.append("/").append(strBackup1);
            }
            if (sBackup2 != null && sBackup2.trim().length() > 0) {
                strBusDetailContent.append("/").append(sBackup2);
            }

            // Segments are joined with an arrow, and a later empty segment is skipped, so A/B
            // followed by C gives A/B → C.
            if (strBusTitle.length() == 0) {
                strBusTitle.append(strBusDetailContent);
            } else if (strBusDetailContent.length() > 0) {
                strBusTitle.append(" → ").append(strBusDetailContent);
            }
        }

        // toArray on an empty list still yields an empty array, so every built option gets an
        // entry in both lists.
        lineNames.add(lines.toArray(new String[]{}));
        stationNames.add(stations.toArray(new String[]{}));
        // 添加起点分段到总的详情描述
        HashMap<String, Object> busDetailsHashMap = new HashMap<String, Object>();
        busDetailsHashMap.put("ItemImage", R.drawable.nav_route_result_start_point);
        busDetailsHashMap.put("ItemInstrution", mRouteSearchParam.startNode.startName);
        // The start row goes first and the end row last, around the step rows in segment order.
        busDetailsArray.add(0, busDetailsHashMap);
        // 添加终点分段到总的详情描述
        busDetailsHashMap = new HashMap<String, Object>();
        busDetailsHashMap.put("ItemImage", R.drawable.nav_route_result_end_point);
        busDetailsHashMap.put("ItemInstrution", mRouteSearchParam.endNode.startName);
        busDetailsArray.add(busDetailsHashMap);

        detailItems.add(busDetailsArray);

        String strDurationTime = ColorUtil.formatDuration(routeOptionItem.detail.duration);
        // Distance is divided by 1000, so 2300 gives 2.3公里.
        String strDistance = String.format("%.1f公里",
                routeOptionItem.detail.distance / 1000f);
        HashMap<String, Object> bus_item = new HashMap<>();
        // Html.fromHtml turns the font tags from highlightText into styled text.
        bus_item.put("ItemTitle", Html.fromHtml(strBusTitle.toString()));
        bus_item.put("ItemTime", strDurationTime);
        bus_item.put("ItemDistance", strDistance);
        bus_item.put("ItemWalkTotal", String.format("步行%d米", walkingSegs.get(0)));
        bus_item.put("ItemTag", (index + 1) + "");
        detailGroups.add(bus_item);

        return true;
    }

    public void saveToRouteCache() {
        RouteStateManager.getInstance().setLineNames(lineNames);
        RouteStateManager.getInstance().setStationNames(stationNames);
        RouteStateManager.getInstance().setTitleListItems(detailGroups);
        RouteStateManager.getInstance().setSegmentInfoListItems(detailItems);
    }

    /**
     * Empties the four lists in place. It leaves hasRemainTime and the reminder as they are.
     */
    public void clearData() {
        if (lineNames != null) {
            lineNames.clear();
        }

        if (stationNames != null) {
            stationNames.clear();
        }

        if (detailGroups != null) {
            detailGroups.clear();
        }

        if (detailItems != null) {
            detailItems.clear();
        }
    }

    /**
     * Takes seconds; zero or less yields null, so no time is shown. With truncating division, 45
     * gives 1分钟内到达, 150 gives 2分钟后到达 and 7300 gives 2小时后到达.
     */
    private String formatArrivalTime(int duration) {
        String strDuartion = null;

        if (duration <= 0) {
            strDuartion = null;
        } else if (duration < 3600) {
            if (duration < 60) {
                strDuartion = "1分钟内到达";
            } else {
                strDuartion = new StringBuilder().append(duration / 60)
                        .append("分钟后到达").toString();
            }
        } else {
            strDuartion = new StringBuilder().append(duration / 3600)
                    .append("小时后到达").toString();
        }

        return strDuartion;
    }

    /**
     * Parses both strings as hour:minute and returns the difference in minutes; for example, 08:15
     * to 09:05 gives 50. Blank, short or non-numeric input gives 0, and an earlier dst gives a
     * negative value.
     */
    private int calcDurationMinutes(String src, String dst) {
        if (src == null || src.trim().length() <= 0 || dst == null
                || dst.trim().length() <= 0) {
            return 0;
        }

        String[] s = src.split(":");
        String[] d = dst.split(":");
        if (s == null || s.length < 2 || d == null || d.length < 2) {
            return 0;
        }

        int num = 60;
        try {
            int st = num * Integer.parseInt(s[0]) + Integer.parseInt(s[1]);
            int dt = num * Integer.parseInt(d[0]) + Integer.parseInt(d[1]);
            return dt - st;
        } catch (NumberFormatException e) {

        }

        return 0;
    }

    /**
     * Wraps the text in parentheses inside a font color tag, for Html.fromHtml to style.
     */
    private String highlightText(String remainTime) {
        StringBuilder strHighlight = new StringBuilder();
        strHighlight.append("<font color = \"#336ef5\">").append("(")
                .append(remainTime).append(")</font>");
        return strHighlight.toString();
    }

    @Override
    public void onRemind(Context context) {
        // When paused, the reminder is released. Otherwise it is cancelled and an event with index
        // 1012 is posted on the default EventBus; the cancelled reminder stays in place for
        // startOrResumeTimer to schedule again.
        if (paused) {
            stopTimer();
        } else {
            refreshTimer.cancel();
            RouteBundleHolder msg = new RouteBundleHolder();
            msg.index = 1012;
            de.greenrobot.event.EventBus.getDefault().post(msg);
        }
    }

    /**
     * Creates and starts the reminder on first use, reschedules a cancelled one and resets a
     * running one, so this path keeps a single reminder.
     */
    private void startOrResumeTimer(Context context) {
        if (refreshTimer == null) {
            refreshTimer = new RtdReminder(context, this, 60000L);
            refreshTimer.start();

        } else if (refreshTimer.isCancelled()) {
            refreshTimer.schedule();

        } else {
            refreshTimer.reset();
        }
    }

    /**
     * Runs the reminder only when not paused and an arrival time was shown. A null context leaves
     * any current reminder untouched.
     */
    public void startRefresh(Context context) {
        if (paused || !hasRemainTime) {
            stopTimer();

        } else {
            if (context != null) {
                startOrResumeTimer(context);
            }
        }
    }

    /**
     * Releases and drops the reminder, so the next startRefresh creates a new one.
     */
    public void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.release();
            refreshTimer = null;
        }
    }

    /**
     * Does the same as stopTimer but without the null check, so a reminder must exist before it is
     * called.
     */
    public void forceStopTimer() {
        refreshTimer.release();
        refreshTimer = null;
    }

}

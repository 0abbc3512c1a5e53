/*
 * Turns parsed route results for bus, car and walking trips into lists of labeled map points, map
 * bounding boxes and short summary strings, and parses a '$'-separated node string into a
 * NavigationParam. For bus results, buildBusRouteNodes builds the node list, and buildIndexPairs
 * walks the same steps again to record where each step's nodes sit in that list.
 * getNodeIndexForStep then looks up those positions. Both bus passes show a step only when its
 * first entry's index exceeds 10, and countValidBusSteps counts steps by the same test. All
 * methods are static and keep no state between calls.
 */
package com.baidu.baidumaps.route.util;

import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.NavigationParam;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteResult.RouteItem;
import com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg;
import com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg.RouteStepInfo;
import com.baidu.platform.comapi.parser.RouteSearchResult;
import com.baidu.platform.comapi.parser.RouteSearchResult.RouteOption.RouteDetail.RouteStep;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative.RouteLegInfo;
import com.baidu.platform.comapi.parser.RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail;
import com.baidu.baidumaps.route.manager.RouteEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields. Every method reads its arguments and returns new objects, except parseNodeInfo,
 * which writes into the NavigationParam it is given.
 */
public class RouteUtils {

    /**
     * Returns one IndexPair per node that buildBusRouteNodes emits for the same route, in the same
     * order, so that startIndex values run 0, 1, 2, and so on. Example: the steps are a walk
     * (distance 5, index 300), a ride (distance 3, index 500) and a walk (distance 5, index 5).
     * That gives five nodes and the pairs (start, end, step) = (0,0,0), (1,5,0), (2,6,1), (3,7,2),
     * (4,0,2). The last walk adds no pair and raises nFootOffset to 1, so the final pair gets step
     * 3-1=2.
     */
    public static List<IndexPair> buildIndexPairs(RouteSearchResult busRoutePlan, int nIndex) {
        if (busRoutePlan == null) return null;
        RouteSearchResult.RouteOption busRoute = busRoutePlan.routes.get(nIndex);
        if (busRoute == null) return null;

        List<IndexPair> pairs = new ArrayList<IndexPair>();
        // Only the size of this list is used here. It feeds the endIndex arithmetic, so this call
        // must stay in step with the node rules of buildBusRouteNodes.
        List<RouteEndpoint> nodes  = buildBusRouteNodes(busRoutePlan, nIndex);

        // calculate index range for every step
        ArrayList<ArrayList<RouteStep>> steps = busRoute.detail.steps;
        int nStepSize = steps.size();

        // nOffset counts back-to-back rides and lowers later endIndex values by one each.
        // nFootOffset counts short walks (index below 10) and lowers later stepIndex values, so
        // step numbers skip walks that get no node.
        int nOffset = 0;
        int nFootOffset = 0;
        int nNodeSize = nodes.size();

        // i is the next free position in the node list. It is bumped exactly where
        // buildBusRouteNodes adds a node.
        int i = 0;
        for (int n = 0; n < nStepSize; n++) {
            IndexPair pair;
            // The first step always opens with the origin pair at position 0. Its endIndex and
            // stepIndex are both 0.
            if (n == 0) {
                pair = new IndexPair();
                pair.startIndex = i++;
                pair.stepIndex = 0;
                pair.endIndex = 0;
                pairs.add(pair);

                // A long opening walk gets its own pair at position 1. The continue skips the ride
                // and walk handling below, matching the continue after the walk node in
                // buildBusRouteNodes.
                if (steps.get(n).get(0).distance == 5 && steps.get(n).get(0).index > 10) {
                    pair = new IndexPair();
                    pair.startIndex = i++;
                    pair.endIndex = pair.startIndex + nNodeSize - 1 - nFootOffset - nOffset;
                    pair.stepIndex = n - nFootOffset;

                    pairs.add(pair);
                    continue;
                }
            }
            // A ride yields two pairs, for the boarding node and the alighting node, mirroring the
            // two nodes built for a distance-3 step.
            if (steps.get(n).get(0).distance == 3) {
                pair = new IndexPair();
                pair.startIndex = i++;
                pair.endIndex = pair.startIndex + nNodeSize - 1 - nFootOffset - nOffset;
                pair.stepIndex = n - nFootOffset;

                pairs.add(pair);

                pair = new IndexPair();
                pair.startIndex = i++;

                if (n < nStepSize - 1) {
                    // When the next step is another shown ride, the alighting pair keeps this
                    // step's number, its endIndex is 0, and nOffset grows. Otherwise it points at
                    // the following step, n+1 minus the walks skipped so far.
                    if (steps.get(n + 1).get(0).distance == 3 && steps.get(n + 1).get(0).index > 10) {
                        pair.stepIndex = n - nFootOffset;
                        pair.endIndex = 0;
                        nOffset++;
                    } else {
                        pair.endIndex = pair.startIndex + nNodeSize - 1 - nFootOffset - nOffset;
                        pair.stepIndex = n + 1 - nFootOffset;
                    }
                } else {
                    // After a ride that is the last step, the alighting pair's endIndex is 0. Its
                    // step number is one past the last step, which is the same value the closing
                    // pair gets.
                    pair.endIndex = 0;
                    pair.stepIndex = n + 1 - nFootOffset;
                }

                pairs.add(pair);
                continue;
            } else if (steps.get(n).get(0).distance == 5) {
                // Only a long walk that is the last step adds a pair. This matches the
                // destination-arrival node built for it, and its endIndex is the last node
                // position.
                if (n == nStepSize - 1 && steps.get(n).get(0).index > 10) {
                    pair = new IndexPair();
                    pair.startIndex = i++;
                    pair.endIndex = nNodeSize - 1;
                    pair.stepIndex = n - nFootOffset;

                    pairs.add(pair);
                }
                // An index of exactly 10 takes neither branch. Such a walk adds no pair and does
                // not shift step numbers.
                if (steps.get(n).get(0).index < 10) {
                    ++nFootOffset;
                }
            }
        }

        // Closing pair for the destination node that buildBusRouteNodes always appends last.
        IndexPair pair = new IndexPair();
        pair.startIndex = i;
        pair.stepIndex = nStepSize - nFootOffset;
        pair.endIndex = 0;
        pairs.add(pair);


        return pairs;
    }

    /**
     * build bus route nodes
     *
     * @param busRoutePlan
     * @param nIndex
     * @return list of nodes
     */
        public static List<RouteEndpoint> buildBusRouteNodes(RouteSearchResult busRoutePlan, int nIndex) {
        if (busRoutePlan == null) return null;
        RouteSearchResult.RouteOption busRoute = busRoutePlan.routes.get(nIndex);
        if (busRoute == null) return null;

        ArrayList<ArrayList<RouteStep>> steps = busRoute.detail.steps;
        int nStepSize = steps.size();

        if(nStepSize <= 0)
            return null;

        List<RouteEndpoint> nodes = new ArrayList<RouteEndpoint>();

        for (int i = 0; i < nStepSize; i++) {
            RouteSearchResult.RouteOption.RouteDetail.RouteStep step =
                    (RouteSearchResult.RouteOption.RouteDetail.RouteStep) steps.get(i).get(0);
            if (step.index <= 10) continue;

            RouteEndpoint info;
            String introduction;

            if (i == 0) {
                info = new RouteEndpoint();
                // The origin label is the plan's origin url when it is non-empty. Otherwise it
                // falls back to a fixed "start" label.
                if (busRoutePlan.origin.url != null && !busRoutePlan.origin.url.equals(""))
                    info.text = busRoutePlan.origin.url;
                else info.text = "起点";
                info.point = step.point;
                nodes.add(info);
                if (step.distance == 5) {
                    info = new RouteEndpoint();
                    introduction = "步行";
                    // The walk text names the next step's stop only when a next step exists and
                    // has a stop. The distance is the walk's index rounded to the nearest 10, so
                    // 347 becomes 350.
                    if (i + 1 < nStepSize && steps.get(i + 1).get(0).stop != null) {
                        introduction += String.format("，到达%s - %d米",
                                steps.get(i + 1).get(0).stop.name,
                                Math.round(step.index/10.0)*10
                        );
                    }
                    info.text = introduction;
                    info.point = step.point;
                    nodes.add(info);
                    continue;
                }
            }
            if (step.distance == 3) {
                String getinStation = step.stop.name;
                String getoffStation = step.stop.code;

                // The boarding text formats the stop name, then step.stop.index, then
                // step.stop.type. The alighting text below uses step.stop.code as the station
                // name.
                introduction = String.format("在%s上车，乘坐%s - %d站",
                        getinStation, step.stop.index, step.stop.type);

                info = new RouteEndpoint();
                info.text = introduction;
                info.point = step.point;
                nodes.add(info);

                RouteEndpoint nextInfo = new RouteEndpoint();
                // The alighting node sits at step.exit. Its text adds the rounded walk length when
                // a long walk follows, uses the plain alight text otherwise, and becomes the
                // arrival text when this ride is the last step.
                if (i < nStepSize - 1) {
                    if (steps.get(i + 1).get(0).distance == 5 && steps.get(i + 1).get(0).index > 10) {
                        introduction = String.format("在%s下车，步行 - %d米", getoffStation,
                                Math.round(steps.get(i + 1).get(0).index / 10.0) * 10);
                    } else {
                        introduction = String.format("在%s下车", getoffStation);
                    }
                } else {
                    introduction = "到达终点";
                }


                nextInfo.point = step.exit;
                nextInfo.text = introduction;
                nodes.add(nextInfo);
            } else if (step.distance == 5 && i == nStepSize - 1 && step.index > 10) {
                info = new RouteEndpoint();
                info.point = step.exit;
                introduction = "到达终点";
                info.text = introduction;
                nodes.add(info);
            }
        }

        RouteEndpoint info = new RouteEndpoint();
        // The destination point is the exit of the last step's first entry, whether or not that
        // step was shown.
        info.point = ((RouteSearchResult.RouteOption.RouteDetail.RouteStep) steps.get(nStepSize - 1).get(0)).exit;
        if (busRoutePlan.destination.url != null && !busRoutePlan.destination.url.equals(""))
            info.text = busRoutePlan.destination.url;
        else info.text = "终点";
        nodes.add(info);

        return nodes;
    }

    /**
     * Get base index of nodes according to step index
     *
     * @param busRoutePlan
     * @param nIndex
     * @param stepIndex
     * @return nodes index
     */
    public static int getNodeIndexForStep(RouteSearchResult busRoutePlan, int nIndex, int stepIndex) {
        if (busRoutePlan == null) return -1;
        RouteSearchResult.RouteOption busRoute = busRoutePlan.routes.get(nIndex);
        if (busRoute == null) return -1;

        int listIndex = -1;
        if (stepIndex > 1) {
            stepIndex--;
        } else {
            return stepIndex;
        }

        List<IndexPair> pairs = buildIndexPairs(busRoutePlan, nIndex);
        for (int i = 0; i < pairs.size(); ++i) {
            IndexPair pair = pairs.get(i);
            if (pair.stepIndex == stepIndex) {
                listIndex = pair.startIndex;
                break;
            }
        }

        return listIndex;
    }

    /**
     * get valid step count
     *
     * @param busRoute route option
     * @return
     */
    public static int countValidBusSteps(RouteSearchResult.RouteOption busRoute) {
        if (busRoute == null) return 0;
        ArrayList<ArrayList<RouteStep>> steps = busRoute.detail.steps;
        int nStepSize = steps.size();
        int count = 0;
        for (int i = 0; i < nStepSize; i++) {
            if (((RouteSearchResult.RouteOption.RouteDetail.RouteStep) steps.get(i).get(0)).index > 10) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds nodes from the first leg of the first route only. There is a start node labeled with
     * its uid, then an extra node for the first step's instruction, then one node per step labeled
     * with its vehicle field, then the end node. With k steps the result has k+3 nodes, and with
     * none it has 2. All step nodes sit at the step's endPoint.
     */
    public static List<RouteEndpoint> buildCarRouteNodes(RouteResult carRoutePlan) {
        if(carRoutePlan == null)
            return null;

        List<RouteEndpoint> nodes = new ArrayList<RouteEndpoint>();
        RouteEndpoint info = new RouteEndpoint();

        info.text = carRoutePlan.getStartNode().uid;
        info.point = carRoutePlan.getStartNode().point;
        nodes.add(info);

        RouteLeg carRoute = carRoutePlan.getRoutes().get(0).getLegs().get(0);
        ArrayList<RouteStepInfo> steps = carRoute.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            RouteEndpoint info1 = new RouteEndpoint();
            // The first step gets two nodes at the same endPoint, one with its instruction and one
            // with its vehicle text.
            if (i == 0) {
                info1.text = steps.get(i).instruction;
                info1.point = steps.get(i).endPoint;
                nodes.add(info1);
            }

            RouteEndpoint info2 = new RouteEndpoint();
            info2.text = steps.get(i).vehicle;
            info2.point = steps.get(i).endPoint;
            nodes.add(info2);
        }

        RouteEndpoint info3 = new RouteEndpoint();

        info3.text = carRoutePlan.getEndNode().uid;
        info3.point = carRoutePlan.getEndNode().point;
        nodes.add(info3);

        return nodes;
    }

    /**
     * Same node layout as buildCarRouteNodes, read from the first leg of the first walking route:
     * start, the first step's instruction, one vehicle node per step, then end.
     */
    public static List<RouteEndpoint> buildFootRouteNodes(RouteSummary footRoutePlan) {
        if(footRoutePlan == null)
            return null;

        List<RouteEndpoint> nodes = new ArrayList<RouteEndpoint>();
        RouteEndpoint info = new RouteEndpoint();

        info.text = footRoutePlan.getStartNode().uid;
        info.point = footRoutePlan.getStartNode().point;
        nodes.add(info);

        RouteLegInfo busRoute = footRoutePlan.getRoutes().get(0).getLegs().get(0);
        ArrayList<RouteStepDetail> steps = busRoute.getSteps();

        for (int i = 0; i < steps.size(); i++) {
            RouteEndpoint info1 = new RouteEndpoint();
            if (i == 0) {
                info1.text = steps.get(i).instruction;
                info1.point = steps.get(i).endPoint;
                nodes.add(info1);
            }

            RouteEndpoint info2 = new RouteEndpoint();
            info2.text = steps.get(i).vehicle;
            info2.point = steps.get(i).endPoint;
            nodes.add(info2);
        }

        RouteEndpoint info3 = new RouteEndpoint();

        info3.text = footRoutePlan.getEndNode().uid;
        info3.point = footRoutePlan.getEndNode().point;
        nodes.add(info3);

        return nodes;
    }

    /**
     * get car route bound
     *
     * @param carRoutePlan
     * @return bound
     */
    public static MapBound getCarRouteBound(RouteResult carRoutePlan) {
        if (carRoutePlan == null) return null;
        ArrayList<RouteItem> routePlans = carRoutePlan.getRoutes();
        MapBound bound = new MapBound();
        if(routePlans != null && !routePlans.isEmpty()) {
            RouteLeg carRoute = routePlans.get(0).getLegs().get(0);
            if(carRoute != null) {
                ArrayList<RouteStepInfo> steps = carRoute
                        .getSteps();
                if (steps != null) {
                    boolean bFlag = false;
                    for (int i = 0; i < steps.size(); i++) {
                        ComplexPt segment = steps.get(i).getPath();
                        if (!bFlag && segment != null) {
                            bFlag = true;
                            bound.leftBottomPt.x = segment.leftBottomPt.x;
                            bound.leftBottomPt.y = segment.leftBottomPt.y;
                            bound.rightTopPt.x = segment.rightTopPt.x;
                            bound.rightTopPt.y = segment.rightTopPt.y;
                        } else if(segment != null) {
                            // Each corner keeps the smaller lower-left and larger upper-right
                            // coordinate. For example, boxes x 10..20 and x 5..15 merge to x
                            // 5..20.
                            bound.leftBottomPt.x = bound.leftBottomPt.x < segment.leftBottomPt.x ? bound.leftBottomPt.x
                                    : segment.leftBottomPt.x;
                            bound.leftBottomPt.y = bound.leftBottomPt.y < segment.leftBottomPt.y ? bound.leftBottomPt.y
                                    : segment.leftBottomPt.y;
                            bound.rightTopPt.x = bound.rightTopPt.x > segment.rightTopPt.x ? bound.rightTopPt.x
                                    : segment.rightTopPt.x;
                            bound.rightTopPt.y = bound.rightTopPt.y > segment.rightTopPt.y ? bound.rightTopPt.y
                                    : segment.rightTopPt.y;
                        }
                    }
                }
            }
        }
        return bound;
    }

    /**
     * get foot route bound
     *
     * @param footRoutePlan
     * @return bound
     */
    public static MapBound getFootRouteBound(RouteSummary footRoutePlan) {
        if (footRoutePlan == null) return null;
        MapBound bound = new MapBound();

        ArrayList<RouteAlternative> routePlans = footRoutePlan.getRoutes();

        if (routePlans == null || routePlans.isEmpty())
            return bound;

        RouteLegInfo busRoute = routePlans.get(0).getLegs().get(0);

        if (busRoute != null) {
            ArrayList<RouteStepDetail> steps = busRoute
                    .getSteps();
            boolean bFlag = false;
            if (steps != null) {
                for (int i = 0; i < steps.size(); i++) {
                    ComplexPt segment = steps.get(i).getPath();
                    if (!bFlag && segment != null) {
                        bFlag = true;
                        bound.leftBottomPt.x = segment.leftBottomPt.x;
                        bound.leftBottomPt.y = segment.leftBottomPt.y;
                        bound.rightTopPt.x = segment.rightTopPt.x;
                        bound.rightTopPt.y = segment.rightTopPt.y;
                    } else if (segment != null) {
                        bound.leftBottomPt.x = bound.leftBottomPt.x < segment.leftBottomPt.x ? bound.leftBottomPt.x
                                : segment.leftBottomPt.x;
                        bound.leftBottomPt.y = bound.leftBottomPt.y < segment.leftBottomPt.y ? bound.leftBottomPt.y
                                : segment.leftBottomPt.y;
                        bound.rightTopPt.x = bound.rightTopPt.x > segment.rightTopPt.x ? bound.rightTopPt.x
                                : segment.rightTopPt.x;
                        bound.rightTopPt.y = bound.rightTopPt.y > segment.rightTopPt.y ? bound.rightTopPt.y
                                : segment.rightTopPt.y;
                    }
                }
            }
        }
        return bound;
    }

    /**
     * get bus route bound
     *
     * @param busRoutePlan
     * @param nIndex
     * @return bound
     */
    public static MapBound getBusRouteBound(RouteSearchResult busRoutePlan, int nIndex) {
        if (busRoutePlan == null) return null;
        MapBound bound = null;
        RouteSearchResult.RouteOption busRoute = busRoutePlan.routes.get(nIndex);
        if (busRoute == null) return null;
        bound = new MapBound();
        boolean bFlag = false;
        for (int i = 0; i < busRoute.detail.steps.size(); i++) {
            ComplexPt segment = busRoute.detail.steps.get(i).get(0).segment;
            if (segment != null && !bFlag) {
                bFlag = true;
                bound.leftBottomPt.x = segment.leftBottomPt.x;
                bound.leftBottomPt.y = segment.leftBottomPt.y;
                bound.rightTopPt.x = segment.rightTopPt.x;
                bound.rightTopPt.y = segment.rightTopPt.y;
            } else if (segment != null) {
                bound.leftBottomPt.x = bound.leftBottomPt.x < segment.leftBottomPt.x ? bound.leftBottomPt.x
                        : segment.leftBottomPt.x;
                bound.leftBottomPt.y = bound.leftBottomPt.y < segment.leftBottomPt.y ? bound.leftBottomPt.y
                        : segment.leftBottomPt.y;
                bound.rightTopPt.x = bound.rightTopPt.x > segment.rightTopPt.x ? bound.rightTopPt.x
                        : segment.rightTopPt.x;
                bound.rightTopPt.y = bound.rightTopPt.y > segment.rightTopPt.y ? bound.rightTopPt.y
                        : segment.rightTopPt.y;
            }
        }
        return bound;

    }

    /**
     * The first line is an option label picked by busRoutePlan.total, with nothing for other
     * codes, followed by a fixed bus tag and a newline. The second line is duration/distance,
     * added only when duration is positive, and then a taxi part when taxi.flag is positive. For
     * example, the taxi part adds "/打车25元" for a flag of 25.
     */
    public static String getBusRouteDescription(RouteSearchResult busRoutePlan, int nIndex) {
        if (busRoutePlan == null) return null;

        StringBuilder strBuilder = new StringBuilder();
        switch (busRoutePlan.total) {
            case 0:
                strBuilder.append("较快捷");
                break;
            case 2:
                strBuilder.append("少换乘");
                break;
            case 3:
                strBuilder.append("少步行");
                break;
            case 4:
                strBuilder.append("不坐地铁");
                break;
            default:
                break;
        }
        strBuilder.append("(公交)\n");
        RouteSearchResult.RouteOption busRoute = busRoutePlan.routes.get(nIndex);
        // With no detail for the chosen route, only the label line is returned.
        if (busRoute == null || busRoute.detail == null)
            return strBuilder.toString();
        // get total time and total distance
        if (busRoute.detail.duration > 0) {
            strBuilder.append(ColorUtil.formatDuration(busRoute.detail.duration));
            strBuilder.append("/");
            strBuilder.append(ColorUtil.formatDistance(busRoute.detail.distance));
        }

        if(busRoutePlan.taxi != null && busRoutePlan.taxi.flag > 0) {
            strBuilder.append("/");
            strBuilder.append("打车");
            strBuilder.append(busRoutePlan.taxi.flag);
            strBuilder.append("元");
        }

        return strBuilder.toString();
    }

    /**
     * Returns null unless the first route has a non-null first leg. The label comes from
     * trafficLights, codes 0 to 3, followed by a fixed driving tag and a newline.
     */
    public static String getCarRouteDescription(RouteResult carRoutePlan) {
        if (carRoutePlan == null) return null;
        if(carRoutePlan.getRoutes() == null || carRoutePlan.getRoutes().size() <=0
                || carRoutePlan.getRoutes().get(0) == null
                || carRoutePlan.getRoutes().get(0).getLegs() == null
                || carRoutePlan.getRoutes().get(0).getLegs().isEmpty()
                || carRoutePlan.getRoutes().get(0).getLegs().get(0) == null)
            return null;

        StringBuilder strBuilder = new StringBuilder();
        switch (carRoutePlan.trafficLights) {
            case 0:
                strBuilder.append("最少时间");
                break;
            case 1:
                strBuilder.append("最短距离");
                break;
            case 2:
                strBuilder.append("不走高速");
                break;
            case 3:
                strBuilder.append("避开拥堵");
                break;
            default:
                break;
        }
        strBuilder.append("(自驾)\n");
        RouteLeg route = carRoutePlan.getRoutes().get(0).getLegs().get(0);
        if (route == null)
            return strBuilder.toString();
        // get total time
        if (route.duration > 0) {
            strBuilder.append(ColorUtil.formatDuration(route.duration));
        }
        // get total distance
        if (route.distance > 0) {
            strBuilder.append("/");
            strBuilder.append(ColorUtil.formatDistance(route.distance));
        }
        // The taxi fare text comes from the first taxi detail's desc, and is added only when the
        // route distance is at most 100000.
        if(carRoutePlan.getTaxi() != null && carRoutePlan.getTaxi().getDetails() != null && carRoutePlan.getTaxi().getDetails().get(0) != null && route.distance <= 100000) {
            strBuilder.append("/");
            strBuilder.append("打车");
            strBuilder.append(carRoutePlan.getTaxi().getDetails().get(0).desc);
            strBuilder.append("元");
        }
        return strBuilder.toString();

    }

    /**
     * The first line is always a fixed walking label. The rest follows getCarRouteDescription:
     * duration and distance when positive, and the taxi fare only when the distance is at most
     * 100000. Unlike the car version, there is no null check on the route list before reading the
     * first leg.
     */
    public static String getFootRouteDescription(RouteSummary footRoutePlan) {
        if (footRoutePlan == null) return null;

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("步行\n");
        RouteLegInfo route = footRoutePlan.getRoutes().get(0).getLegs().get(0);
        if (route == null)
            return strBuilder.toString();
        // get total time
        if (route.duration > 0) {
            strBuilder.append(ColorUtil.formatDuration(route.duration));
        }
        // get total distance
        if (route.distance > 0) {
            strBuilder.append("/");
            strBuilder.append(ColorUtil.formatDistance(route.distance));
        }
        if(footRoutePlan.getTaxi() != null && footRoutePlan.getTaxi().getDetails() != null && footRoutePlan.getTaxi().getDetails().get(0) != null && route.distance <= 100000) {
            strBuilder.append("/");
            strBuilder.append("打车");
            strBuilder.append(footRoutePlan.getTaxi().getDetails().get(0).desc);
            strBuilder.append("元");
        }
        return strBuilder.toString();

    }

    // receives a node string, optionally prefixed with "to:"; the first character is the type,
    // the rest are '$'-separated fields
    public static boolean parseNodeInfo(String inStr, NavigationParam navParam) {
        if(navParam != null) {
            String str = inStr;
            if (str.contains("to:")) {
                // The split happens at the first colon anywhere in the string, not just the one
                // inside "to:". Nothing is stripped when that colon is the last character.
                int nIndex = str.indexOf(":");
                if(nIndex != -1 && (nIndex + 1) < str.length()) {
                    str = str.substring(nIndex + 1);
                }
            }

            // The first character is the route type. If it is not a digit, routeType keeps
            // whatever value navParam already had, and that value picks the branch below.
            String type = str.substring(0, 1);
            try {
                navParam.routeType = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                // keep the previous route type
            }
            // Fields come after the type character. Field 2 is the end name, field 4 is "x,y" and
            // field 6 is the start name. Example: "to:1a$b$End$c$12.7,34.2$d$Start" gives endName
            // End, point (12,34) and startName Start. Java's split drops trailing empty fields, so
            // an empty last field makes the array shorter.
            String[] args = str.substring(1).split("\\$");
            switch(navParam.routeType) {
                case 0:
                    navParam.routeType = 0;
                    navParam.endName = args[2];
                    // Coordinates and the start name are read only when there are at least 7
                    // fields. A non-empty field 4 fills the point and changes routeType to 1. An
                    // empty field 6 sets a fixed "unnamed point" start name.
                    if (args.length >= 7) {
                        String geoTo = args[4];
                        if (!geoTo.equals("")) {
                            String[] geo = geoTo.split(",");
                            if (geo != null && geo.length != 0) {
                                if(navParam.point == null) {
                                    navParam.point = new Point();
                                }
                                // Coordinates are parsed as doubles and then truncated toward
                                // zero, so 12.7 becomes 12 and -3.9 becomes -3.
                                navParam.point.x = (int)Double.parseDouble(geo[0]);
                                navParam.point.y = (int)Double.parseDouble(geo[1]);
                                navParam.routeType = 1;
                            }
                        }

                        if (args[6] == null || args[6].equals("")) {
                            navParam.startName = "未命名点";
                        } else {
                            navParam.startName = args[6];
                        }
                    }
                    break;
                // Unlike type 0, type 1 reads fields 4 and 6 without a length check, and it always
                // sets the point.
                case 1:
                    navParam.routeType = 1;
                    navParam.endName = args[2];
                    String geoStr = args[4];
                    String[] temp = geoStr.split(",");
                    if (temp != null && temp.length != 0) {
                        if(navParam.point == null) {
                            navParam.point = new Point();
                        }
                        navParam.point.x = (int)Double.parseDouble(temp[0]);
                        navParam.point.y = (int)Double.parseDouble(temp[1]);
                    }
                    navParam.startName = args[6];
                    break;
                case 2:
                    navParam.routeType = 2;
                    navParam.endName = args[2];
                    navParam.startName = args[6];
                    break;
                // A type outside 0 to 2 returns false. navParam may already have been changed at
                // that point, because routeType was overwritten above.
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * One entry per bus route node from buildIndexPairs. startIndex is the node's position in the
     * buildBusRouteNodes list. stepIndex is the step number with short walks skipped. endIndex is
     * either 0 or a position offset by the node count.
     */
    public static class IndexPair {

        public int startIndex;
        public int endIndex;
        public int stepIndex;
    }


    /**
     * 检测汽车路线算路结果是否有效
     * @param carRoutePlan
     * @return 有效true，无效false
     */
    public static boolean hasCarRouteSteps(RouteResult carRoutePlan) {
        // Passes exactly when getCarRouteDescription's guard would not return null early, so a
        // true result means getRoutes().get(0).getLegs().get(0) can be read.
        return carRoutePlan != null
                && carRoutePlan.getRoutes() != null
                && carRoutePlan.getRoutes().size() > 0
                && carRoutePlan.getRoutes().get(0) != null
                && carRoutePlan.getRoutes().get(0).getLegs() != null
                && carRoutePlan.getRoutes().get(0).getLegs().size() > 0
                && carRoutePlan.getRoutes().get(0).getLegs().get(0) != null;
    }
}

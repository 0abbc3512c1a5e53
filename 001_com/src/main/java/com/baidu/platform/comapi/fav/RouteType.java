/*
 * Codes that FavoriteRoute's parse methods store in routeType.
 */
package com.baidu.platform.comapi.fav;

public class RouteType {
    public final static int CAR = 0;
    public final static int BUS = 1;
    public final static int FOOT = 2;
}

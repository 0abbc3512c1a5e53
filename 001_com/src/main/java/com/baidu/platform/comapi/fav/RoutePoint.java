package com.baidu.platform.comapi.fav;

import com.baidu.platform.comapi.geo.Point;

/**
 * Route的一个点
 */
public class RoutePoint {
    public String name; // Point 名
    public int cityId; // 城市id
    public Point point; // 点坐标
    /**
     * The FavoriteRoute parse methods always set this to 1.
     */
    public int type; // 点的类型
    public String uid; // 点的Uid
}

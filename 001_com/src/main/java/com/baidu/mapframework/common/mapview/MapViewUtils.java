/*
 * clearMap only posts an event: it wraps the seven layer singletons in one OverlayList and sends
 * it on the default EventBus, and whatever subscribes to OverlayList does the clearing.
 */
package com.baidu.mapframework.common.mapview;

import com.baidu.mapframework.common.overlay.OverlayList;
import com.baidu.platform.comapi.map.ItemLayer;
import com.baidu.platform.comapi.map.LineLayer;
import com.baidu.platform.comapi.map.MarkerLayer;
import com.baidu.platform.comapi.map.PoiLayer;
import com.baidu.platform.comapi.map.PointLayer;
import com.baidu.platform.comapi.map.RgcLayer;
import com.baidu.platform.comapi.map.RouteLayer;

import de.greenrobot.event.EventBus;

/** 地图工具 */
public class MapViewUtils {
    /** 清除地图上的搜索结果图层（与“清除地图”按钮相同的一组） */
    public static void clearMap() {
        EventBus.getDefault().post(new OverlayList(PoiLayer.getInstance(), MarkerLayer.getInstance(),
                ItemLayer.getInstance(), RouteLayer.getInstance(), LineLayer.getInstance(),
                PointLayer.getInstance(), RgcLayer.getInstance()));
    }
}

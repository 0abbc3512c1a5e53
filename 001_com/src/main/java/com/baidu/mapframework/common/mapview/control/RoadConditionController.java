/*
 * Turns the traffic layer on and off from one button and keeps three things in step: the map
 * view's traffic flag, the stored MapViewConfig setting and the button icon. A click flips the
 * stored setting, shows a toast and applies the new value. Binding and each StubMapItem event
 * reapply the stored value so the map matches it. Events arrive only between onStateCreate and
 * onStateDestroy.
 */
package com.baidu.mapframework.common.mapview.control;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.StubMapItem;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

import de.greenrobot.event.EventBus;

/**
 * 交通路况控制器
 * 
 * 管理交通路况的显示/关闭。
 * 
 */
public class RoadConditionController implements Binder, Stateful {
    /** 路况按钮 */
    private ImageButton roadConditionButton;

    /* 缓存 */
    private Context appContext;
    private MapViewConfig layerManager;
    private MapGLSurfaceView mapView;

    public RoadConditionController(final View parent) {
        // Only the application context is kept; it is used for the on/off toasts.
        appContext = parent.getContext().getApplicationContext();
        roadConditionButton = (ImageButton) parent.findViewById(R.id.road_condition);

        layerManager = MapViewConfig.getInstance();
        mapView = MapViewManager.getInstance().getMapView();
    }

    /**
     * @see Stateful#onStateCreate()
     */
    @Override
    public void onStateCreate() {
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * @see Stateful#onStateDestroy()
     */
    @Override
    public void onStateDestroy() {
        // 注销事件总线
        EventBus.getDefault().unregister(this);
    }

    @Binding(@Id(R.id.road_condition))
    private void onRoadConditionClick(final View view) {
        ActionLogger.getInstance().send("BaseMapPG.trafficButton");
        // The new state is read from MapViewConfig rather than from the map view. Both are kept
        // equal by applyTraffic.
        final boolean trafficTobe = !layerManager.isTrafficEnabled();
        MessageToast.showMessage(appContext, trafficTobe ? R.string.roadcondition_on
                : R.string.roadcondition_off);
        applyTraffic(trafficTobe);
    }

    /**
     * @see Binder#onBinded()
     */
    @Override
    public void onBinded() {
        // The constructor applies nothing, so the stored setting first reaches the map view and
        // icon here, once the controller is bound.
        final boolean trafficEnabled = layerManager.isTrafficEnabled();
        applyTraffic(trafficEnabled);

    }

    /**
     * Reapplies the stored setting whenever a StubMapItem event is delivered; the event's content
     * is not read.
     */
    private void onEventMainThread(final StubMapItem event) {
        final boolean trafficEnabled = layerManager.isTrafficEnabled();
        applyTraffic(trafficEnabled);
    }

    /**
     * All three writes belong together. Without the config write, a stored false would make every
     * click ask for true, because the new value would never be saved.
     */
    private void applyTraffic(final boolean trafficEnabled) {
        mapView.setTrafficEnabled(trafficEnabled);
        layerManager.setTrafficEnabled(trafficEnabled);
        roadConditionButton.setImageResource(trafficEnabled ? R.drawable.main_icon_roadcondition_on
                : R.drawable.main_icon_roadcondition_off);
    }
}

/*
 * Registers itself with the OrientationManager singleton while its state exists and removes itself
 * on destroy; it holds no other state.
 */
package com.baidu.mapframework.common.mapview;

import com.baidu.mapframework.common.sensor.OrientationManager;
import com.baidu.mapframework.util.acd.Stateful;

/**
 * 地图状态存在期间, 负责与传感器(例: 罗盘)进行交互
 */
public class StateAwareSubscriber implements Stateful {

    private OrientationManager dispatcher;

    public StateAwareSubscriber() {
        dispatcher = OrientationManager.getInstance();
    }

    @Override
    public void onStateCreate() {
        dispatcher.addListener(this);
    }

    @Override
    public void onStateDestroy() {
        dispatcher.removeListener(this);
    }

}

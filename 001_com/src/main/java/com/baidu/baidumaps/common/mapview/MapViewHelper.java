/*
 * Ties a map layout to the shared map view: whenever its state is created it asks the map view to
 * redraw and invalidates the layout, while binding and state destruction do nothing.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.mapview.SimpleMapLayout;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Stateful;

/**
 * 地图布局的辅助对象：refresh 让共享地图立即重绘。
 */
public class MapViewHelper implements Binder, Stateful {
    private final SimpleMapLayout layout;

    public MapViewHelper(SimpleMapLayout layout) {
        this.layout = layout;
    }

    public void refresh() {
        MapViewManager.getInstance().getMapView().requestRedraw();
        layout.invalidate();
    }

    @Override
    public void onBinded() {
    }

    @Override
    public void onStateCreate() {
        refresh();
    }

    @Override
    public void onStateDestroy() {
    }
}

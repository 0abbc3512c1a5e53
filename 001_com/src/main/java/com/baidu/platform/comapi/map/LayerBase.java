/*
 * Keeps a layer's JSON data, visibility and focused item in Java. Once LayerBinder has set layerId
 * and controller, it mirrors visibility changes, clears and refreshes to the native base map.
 * Before binding, or while the controller has no base map, the methods only change the Java
 * fields. Data set with setJsonData reaches the base map only through refresh or focusItem, or
 * when LayerBinder binds the layer.
 */
package com.baidu.platform.comapi.map;

import android.os.Bundle;

import com.baidu.platform.comjni.map.basemap.AppBaseMap;

/**
 * 底图上的一个 Java 图层：保存数据与显隐，绑定到底图图层后把显隐、清除和刷新交给底图。
 */
public class LayerBase {
    public int layerType;
    /** 绑定的底图图层 id，0 为未绑定 */
    int layerId;
    MapController controller;
    private boolean visible = true;
    private String jsonData;
    /** 高亮项，-1 为无 */
    int focusIndex = -1;

    public LayerBase() {
    }

    public LayerBase(int type) {
        layerType = type;
    }

    /**
     * Returns null unless the layer is bound (controller set and layerId non-zero) and the
     * controller holds a base map; every native call in this class goes through this check.
     */
    AppBaseMap baseMap() {
        return (controller != null && layerId != 0) ? controller.getBaseMap() : null;
    }

    /** 交给底图的参数，没有时为 null */
    public Bundle toBundle() {
        return null;
    }

    public void setJsonData(String json) {
        jsonData = json;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void clearJsonData() {
        jsonData = null;
    }

    /**
     * setData and getData are aliases for setJsonData and getJsonData, so a subclass override of
     * the JSON accessors also changes these.
     */
    public void setData(String json) {
        setJsonData(json);
    }

    public String getData() {
        return getJsonData();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean on) {
        visible = on;
        AppBaseMap m = baseMap();
        if (m != null) {
            m.showLayer(layerId, on);
        }
    }

    public void clear() {
        clearJsonData();
        AppBaseMap m = baseMap();
        if (m != null) {
            m.clearLayer(layerId);
        }
    }

    /** 高亮/取消高亮第 index 项 */
    public void focusItem(int index, boolean focus) {
        // Passing focus false clears the focus whatever index is given, e.g. focusItem(4, false)
        // sets -1. Both cases resend the layer through refresh.
        focusIndex = focus ? index : -1;
        refresh();
    }

    /** 把当前数据交给底图并重绘该图层 */
    public void refresh() {
        AppBaseMap m = baseMap();
        if (m != null) {
            // Data is sent before updateLayer so the redraw uses it; null data is passed through
            // unchanged.
            m.setLayerData(layerId, getJsonData());
            m.updateLayer(layerId);
        }
    }
}

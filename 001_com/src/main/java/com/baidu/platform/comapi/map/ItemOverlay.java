/*
 * Keeps a list of MapOverlayItem markers as an overlay on a MapGLSurfaceView. show and hide add
 * the overlay to the view's overlays, or remove it, only when that would change anything. Adding,
 * clearing and onAdded ask the base map to redraw the bound layer. That redraw does nothing while
 * layerId is 0 or the view's controller has no base map.
 */
package com.baidu.platform.comapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.geo.GeoPoint;

import com.baidu.platform.comjni.map.basemap.AppBaseMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 标注覆盖物（type 27）：一组 MapOverlayItem，加入地图后每次增删都让底图刷新该图层。
 */
public class ItemOverlay extends Overlay {
    protected Drawable defaultMarker;
    protected MapGLSurfaceView mapView;
    private final List<MapOverlayItem> items = new ArrayList<MapOverlayItem>();

    public ItemOverlay(Drawable defaultMarker, MapGLSurfaceView mapView) {
        type = 27;
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    /** 加入地图后调用 */
    public void onAdded() {
        update();
    }

    public void addItem(MapOverlayItem item) {
        items.add(item);
        update();
    }

    public MapOverlayItem getItem(int index) {
        // Any index outside 0..size-1, negatives included, returns null rather than throwing. For
        // example, index 3 on a two-item overlay gives null.
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    public void clear() {
        items.clear();
        update();
    }

    public void show() {
        if (!mapView.getOverlays().contains(this)) {
            mapView.addOverlay(this);
        }
    }

    public void hide() {
        if (mapView.getOverlays().contains(this)) {
            mapView.removeOverlay(this);
        }
    }

    /** 点中第 index 项；点中已有的项算作已处理 */
    public boolean onItemTap(int index) {
        // For example, index 0 on an empty overlay returns false, so the tap counts as not
        // handled.
        return getItem(index) != null;
    }

    /** 点中地图空白处，默认不处理 */
    public boolean onMapTap(GeoPoint geoPt, MapGLSurfaceView view) {
        return false;
    }

    private void update() {
        AppBaseMap baseMap = mapView.getMapController().getBaseMap();
        // Skipped while the overlay is unbound, so items added before binding show only once
        // onAdded or a later change triggers update.
        if (layerId != 0 && baseMap != null) {
            baseMap.updateLayer(layerId);
        }
    }
}

/*
 * Keeps the one map view the app shares between page containers. getMapView creates it lazily, and
 * updateMapParent moves it between containers. initMapView initializes the base map once and calls
 * each registered MapViewCallback. destroy drops the view and clears the ready flag, so the next
 * getMapView and initMapView start over. A listener added after the map is ready has onMapReady
 * posted to the main thread.
 */
package com.baidu.mapframework.common.mapview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.baidumaps.common.mapview.MapViewCallback;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有全应用唯一的地图 View，负责在页面容器之间移动它、初始化底图并通知地图就绪。
 */
public class MapViewManager {
    private static final MapViewManager INSTANCE = new MapViewManager();

    private MapGLSurfaceView mapView;
    /**
     * Set only by a successful initMapView and cleared by destroy; addListener checks it to decide
     * whether to replay onMapReady.
     */
    private boolean mapReady;
    private final List<MapViewCallback> listeners = new ArrayList<MapViewCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MapViewManager getInstance() {
        return INSTANCE;
    }

    /** 创建地图 View */
    public void init() {
        getMapView();
    }

    public synchronized MapGLSurfaceView getMapView() {
        if (mapView == null) {
            mapView = new MapGLSurfaceView(SdkBootstrap.getContext());
        }
        return mapView;
    }

    public MapController getMapController() {
        return getMapView().getMapController();
    }

    /**
     * 初始化底图；只有首次成功初始化返回 true，并通知已注册的监听。
     */
    public boolean initMapView(MapGLSurfaceView view) {
        if (mapReady || view == null) {
            return false;
        }
        view.initMap(new Bundle());
        mapReady = true;
        // Loops over a copy, so a listener that adds or removes listeners inside onMapReady cannot
        // cause a ConcurrentModificationException.
        for (MapViewCallback l : new ArrayList<MapViewCallback>(listeners)) {
            l.onMapReady();
        }
        return true;
    }

    /**
     * @param op 0 放入 parent（先从原容器移出），1 从 parent 移出
     */
    public void updateMapParent(ViewGroup parent, int op) {
        if (parent == null) {
            return;
        }
        MapGLSurfaceView view = getMapView();
        ViewGroup old = (ViewGroup) view.getParent();
        if (op == 0) {
            // The view is already in this container; returning early avoids removing it and adding
            // it again.
            if (old == parent) {
                return;
            }
            if (old != null) {
                old.removeView(view);
            }
            // Index 0 places the map beneath the container's other children; -1 is MATCH_PARENT
            // for both width and height.
            parent.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
        } else if (op == 1 && old == parent) {
            parent.removeView(view);
        }
    }

    /** 地图已就绪时在主线程立即回调 */
    public void addListener(final MapViewCallback l) {
        if (l == null || listeners.contains(l)) {
            return;
        }
        listeners.add(l);
        if (mapReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, because removeListener or release may have
                    // dropped the listener in the meantime.
                    if (listeners.contains(l)) {
                        l.onMapReady();
                    }
                }
            });
        }
    }

    public void removeListener(MapViewCallback l) {
        listeners.remove(l);
    }

    /** 清掉等待地图就绪的监听 */
    public void release() {
        listeners.clear();
    }

    /** 退出时释放地图 View 与底图 */
    public synchronized void destroy() {
        listeners.clear();
        if (mapView != null) {
            final ViewGroup parent = (ViewGroup) mapView.getParent();
            final MapGLSurfaceView view = mapView;
            // Off the main thread only the removeView is posted; release and the reset to null
            // still run at once on the calling thread.
            if (parent != null && Looper.myLooper() == Looper.getMainLooper()) {
                parent.removeView(view);
            } else if (parent != null) {
                // 非主线程（如崩溃处理）退出时，视图在主线程移出
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(view);
                    }
                });
            }
            mapView.release();
            mapView = null;
        }
        mapReady = false;
    }
}

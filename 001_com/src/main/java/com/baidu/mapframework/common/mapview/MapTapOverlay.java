/*
 * Single item overlay on the map view. It gives an optional OnTapListener the first chance at item
 * taps and map taps, and falls back to ItemOverlay's own handling when the listener declines. The
 * instance is built on the first getInstance call through the holder class, using the map view and
 * drawable from MapViewManager, so the map view must exist by then.
 */
package com.baidu.mapframework.common.mapview;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

public class MapTapOverlay extends ItemOverlay {

    public static interface OnTapListener {
        /**
         * @return 是否消费该事件
         */
        boolean onItemTap(int index);

        /**
         * @return 是否消费该事件
         */
        boolean onMapTap(GeoPoint geoPt, MapGLSurfaceView view);
    }

    private static class SingletonHolder {
        final static MapTapOverlay INSTANCE = new MapTapOverlay();
    }
    
    public static MapTapOverlay getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MapGLSurfaceView mapView;
    private OnTapListener tapListener;

    private MapTapOverlay() {
        super(MapViewManager.getInstance().getMapView().getContext().getResources().getDrawable(R.drawable.icon_gcoding),
                MapViewManager.getInstance().getMapView());
        mapView = MapViewManager.getInstance().getMapView();
    }

    public OnTapListener getTapListener() {
        return tapListener;
    }

    public void setTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void addToMap() {
        // Removing first keeps the overlay in the list at most once, however often addToMap is
        // called.
        if (mapView.getOverlays().contains(this)) {
            removeFromMap();
        }
        mapView.addOverlay(this);
    }
    
    public void removeFromMap() {
        if (mapView.getOverlays().contains(this)) {
            mapView.removeOverlay(this);
        }
    }

    @Override
    public final boolean onItemTap(int index) {
        // A listener that returns true consumes the tap, and super is skipped.
        if (tapListener != null && tapListener.onItemTap(index)) {
            return true;
        }
        return super.onItemTap(index);
    }

    @Override
    public final boolean onMapTap(GeoPoint geoPt, MapGLSurfaceView view) {
        if (tapListener != null && tapListener.onMapTap(geoPt, view)) {
            return true;
        }
        return super.onMapTap(geoPt, view);
    }
    
}

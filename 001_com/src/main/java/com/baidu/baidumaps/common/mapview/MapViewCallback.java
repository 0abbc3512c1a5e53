package com.baidu.baidumaps.common.mapview;

/**
 * Told by MapViewManager once the shared map view is ready.
 */
public abstract class MapViewCallback {

    public abstract void onMapReady();
}

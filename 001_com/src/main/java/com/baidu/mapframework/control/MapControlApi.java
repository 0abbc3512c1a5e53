package com.baidu.mapframework.control;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.Overlay;

/** What a component may do with the shared map (MapController; components reach it through MapApi). */
public interface MapControlApi {
    void addOverlay(Overlay overlay);

    void removeOverlay(Overlay overlay);

    void showOverlay(Overlay overlay, boolean show);

    void showMapLayer(int mapLayerId, boolean show);

    float getZoomLevel();

    GeoPoint getCenter();

    MapBound getMapBound();

    MapStatus getMapStatus();

    int getMapMode();

    void setZoomLevel(float zoomLevel);

    void setCenter(GeoPoint center);

    void setMapBound(MapBound bound);

    void setMapStatus(MapStatus status);

    float getZoomToBound(MapBound bound);

    float getZoomToBound(MapBound bound, int width, int height);

    void setJsonData(String jsonData);

    void animateMapStatus(MapStatus mapStatus, int animTime);

    ItemOverlay createItemOverlay(Drawable defaultMarker);
}

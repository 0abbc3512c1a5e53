/*
 * A component's map calls are passed straight to the host map. Each method fetches
 * MapController.getInstance() at call time, so no controller reference is held between calls.
 * Arguments and results pass through unchanged. The one exception is createItemClickOverlay, which
 * builds its overlay itself on the map view from MapViewManager.
 */
package com.baidu.components.platform.api;

import android.graphics.drawable.Drawable;

import com.baidu.components.platform.api.overlay.ItemClickOverlay;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.control.MapController;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.Overlay;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;

public class MapApiImpl implements MapApi {

  @Override
  public void addOverlay(Overlay overlay) {
    // Overlays added here go onto the host's shared map, through the same controller used by every
    // other call in this class.
    MapController.getInstance().addOverlay(overlay);
  }

  @Override
  public void removeOverlay(Overlay overlay) {
    MapController.getInstance().removeOverlay(overlay);
  }

  @Override
  public void showOverlay(Overlay overlay,
      boolean show) {
    MapController.getInstance().showOverlay(overlay, show);
  }

  @Override
  public void showMapLayer(int mapLayerId,
      boolean show) {
    // The layer id is passed through unchanged, so its meaning is whatever MapController assigns
    // to it.
    MapController.getInstance().showMapLayer(mapLayerId, show);
  }

  @Override
  public float getZoomLevel() {
    return MapController.getInstance().getZoomLevel();
  }

  @Override
  public GeoPoint getCenter() {
    return MapController.getInstance().getCenter();
  }

  @Override
  public MapBound getMapBound() {
    return MapController.getInstance().getMapBound();
  }

  @Override
  public MapStatus getMapStatus() {
    return MapController.getInstance().getMapStatus();
  }

  @Override
  public int getMapMode() {
    return MapController.getInstance().getMapMode();
  }

  @Override
  public void setZoomLevel(float zoomLevel) {
    MapController.getInstance().setZoomLevel(zoomLevel);
  }

  @Override
  public void setCenter(GeoPoint center) {
    MapController.getInstance().setCenter(center);
  }

  @Override
  public void setMapBound(MapBound bound) {
    MapController.getInstance().setMapBound(bound);
  }

  @Override
  public void setMapStatus(MapStatus status) {
    MapController.getInstance().setMapStatus(status);
  }

  @Override
  public float getZoomToBound(MapBound bound) {
    // This overload leaves the view size to MapController; the next one fits the bound into the
    // given width and height.
    return MapController.getInstance().getZoomToBound(bound);
  }

  @Override
  public float getZoomToBound(MapBound bound,
      int width,
      int height) {
    return MapController.getInstance().getZoomToBound(bound, width, height);
  }

  @Override
  public void setJsonData(String jsonData) {
    MapController.getInstance().setJsonData(jsonData);
  }

  @Override
  public void animateMapStatus(MapStatus mapStatus, int animTime) {
    // animTime is handed to MapController as is, with no range check here.
    MapController.getInstance().animateMapStatus(mapStatus, animTime);
  }

  @Override
  public ItemOverlay createItemOverlay(Drawable defaultMarker) {
    // Item overlays come from MapController, unlike the click overlay below.
    return MapController.getInstance().createItemOverlay(defaultMarker);
  }

  @Override
  public ItemClickOverlay createItemClickOverlay(Drawable defaultMarker) {
    // The overlay is bound to the map view MapViewManager returns at this call, not to one chosen
    // by MapController.
    MapGLSurfaceView mapView = MapViewManager.getInstance().getMapView();
    return new ItemClickOverlay(defaultMarker, mapView);
  }

}

/*
 * Every callback has an empty default body, so an implementation overrides only the events it
 * needs. MapController holds one MapConfig at a time, and GestureController compares it with the
 * long-press listener to decide whether a page gets single taps. After setMapStatus,
 * onMapStatusChanged, onMapLayoutChanged and onMapAnimationFinish run in that order on the main
 * looper. A single tap produces one of four callback groups, depending on what the base map
 * picked: a popup, empty map, an indoor object, or any other object. Any object callback receives
 * a new one-element list.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.GeoPoint;

import java.util.List;

/**
 * 地图事件监听（底图对象点击、选中、状态变化等）。各页面只实现关心的回调，其余为空。
 */
public interface MapConfig {
    default void onMapLoaded() {}
    default void onMapLoadFinished() {}
    default void onMapAnimationFinish() {}
    /**
     * Called at most once per main-looper turn however many setMapStatus calls happened in that
     * turn, followed by onMapLayoutChanged and onMapAnimationFinish.
     */
    default void onMapStatusChanged() {}
    default void onMapLayoutChanged() {}
    default void onMapEvent(String event) {}
    /**
     * Screen pixel coordinates of a tap that hit nothing, truncated from the touch position.
     */
    default void onMapClick(int x, int y) {}
    default void onMapScroll(int distanceX, int distanceY) {}
    default void onSizeChanged(int w, int h) {}
    default void onMapTypeChanged(int type) {}
    default void onCustomStyleChanged(String key) {}
    default void onStreetViewLink(String link) {}
    default void onLocationModeClick(int z) {}
    default void onLayerClick(int index) {}
    default void onItemFocused(int index) {}
    default void onMapItemTap(int index, GeoPoint position, int z) {}
    default void onMapPointClick(int type, GeoPoint point, int index) {}
    default void onPointClick(int type, GeoPoint point, int num) {}
    default void onItemClick(int index, GeoPoint point, int num) {}
    default void onOverlayTap(int index, GeoPoint point, int layerId) {}
    /**
     * MapController calls onMapObjectsClicked, this method and onMapObjectsClick in that order,
     * all with the same list.
     */
    default void onMapObjectClick(List<MapOverlayItem2> objs) {}
    default void onMapObjectsClick(List<MapOverlayItem2> objs) {}
    default void onMapObjectsSelect(List<MapOverlayItem2> objs) {}
    default void onMapObjectsHighlight(List<MapOverlayItem2> objs) {}
    default void onMapObjectsClear(List<MapOverlayItem2> objs) {}
    default void onMapObjectsFocused(List<MapOverlayItem2> objs) {}
    default void onMapObjectsLongPressed(List<MapOverlayItem2> objs) {}
    default void onMapObjectsDoubleClicked(List<MapOverlayItem2> objs) {}
    default void onPoiClick(List<MapOverlayItem2> objs) {}
    default void onPoiObjectsClick(List<MapOverlayItem2> objs) {}
    default void onRouteClick(List<MapOverlayItem2> objs) {}
    default void onRouteObjectsClick(List<MapOverlayItem2> objs) {}
    default void onIndoorClick(List<MapOverlayItem2> objs) {}
    default void onIndoorMapClick(List<MapOverlayItem2> objs) {}
    default void onIndoorMapObjectsClick(List<MapOverlayItem2> objs) {}
    /**
     * For an indoor hit, onIndoorClick and onIndoorMapObjectsClick follow this call with the same
     * list, and each item's indoorId equals its uid.
     */
    default void onIndoorWaterPoiClick(List<MapOverlayItem2> objs) {}
    default void onItsClick(List<ItsMapObject> objs) {}
    default void onItsObjectClick(List<ItsMapObject> objs) {}
    default void onItsObjectsClick(List<ItsMapObject> objs) {}
    default void onItsMapObjectsTap(List<ItsMapObject> objs) {}
    default void onItsMapObjectsClicked(List<ItsMapObject> objs) {}
    default void onItemClick(MapOverlayItem2 obj) {}
    default void onObjectDoubleClick(MapOverlayItem2 obj) {}
    default void onObjectLongPress(MapOverlayItem2 obj) {}
    default void onObjectSelected(MapOverlayItem2 obj) {}
    default void onObjectReleased(MapOverlayItem2 obj) {}
    default void onMapObjectSelect(MapOverlayItem2 obj) {}
    default void onMapObjectDeselect(MapOverlayItem2 obj) {}
    default void onMapObjectSelected(MapOverlayItem2 obj) {}
    default void onMapObjectDeselected(MapOverlayItem2 obj) {}
    default void onMapObjectFocus(MapOverlayItem2 obj) {}
    default void onMapObjectBlur(MapOverlayItem2 obj) {}
    default void onMapObjectsClicked(List<MapOverlayItem2> objs) {}
    default void onSceneClick(MapOverlayItem2 obj) {}
    default void onPoiClick(MapOverlayItem2 obj) {}
    default void onItemTap(int index, GeoPoint point, int num) {}
    /**
     * Receives the picked popup's part value; onLocationModeClick then gets the same value.
     */
    default void onBubbleClick(int handling) {}
    default void onKeywordClick(String keyword) {}
    default void onMessageReceived(String id) {}
}

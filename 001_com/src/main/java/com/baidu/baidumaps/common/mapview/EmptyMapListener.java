/*
 * No-op implementation of MapConfig: every callback returns without doing anything. It can be
 * passed wherever a MapConfig is required but no map events need handling. It can also be
 * extended, so that a subclass overrides only the callbacks it needs and inherits empty bodies for
 * the rest.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.ItsMapObject;

import java.util.List;

public class EmptyMapListener implements MapConfig {

    @Override
    public void onMapObjectsSelect(List<MapOverlayItem2> mapObjs) {}

    @Override
    public void onMapObjectsHighlight(List<MapOverlayItem2> mapObjs) {}

    @Override
    public void onMapItemTap(int index, GeoPoint position, int z) {}

    @Override
    public void onMapObjectsClear(List<MapOverlayItem2> mapObjs) {}

    @Override
    public void onItsMapObjectsTap(List<ItsMapObject> mapObjs) {}

    @Override
    public void onIndoorWaterPoiClick(List<MapOverlayItem2> mapObjs) {}

    @Override
    public void onMapLayoutChanged() {}

    @Override
    public void onLocationModeClick(int z) {}

    @Override
    public void onStreetViewLink(String streetViewLink) {}

    @Override
    public void onMapObjectSelect(MapOverlayItem2 mapObj) {}

    @Override
    public void onMapObjectDeselect(MapOverlayItem2 mapObj) {}

    /**
     * Scroll distances are ignored as well; a subclass overrides this to react to panning.
     */
    @Override
    public void onMapScroll(int distanceX, int distanceY) {

    }
}

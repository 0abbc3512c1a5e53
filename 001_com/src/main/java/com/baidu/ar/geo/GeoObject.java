package com.baidu.ar.geo;

import com.baidu.ar.scene.SceneObject;
import com.baidu.ar.scene.SceneVisitor;
import com.baidu.baidumaps.ar.ArPointManager.ArPoint;
import com.baidu.mapframework.location.LocationListener2.CoordType;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;

/**
 * A nearby place in the scene, placed by its offset from the current location (x east, y north,
 * in map units, which are about metres).
 */
public class GeoObject extends SceneObject {
    private final ArPoint point;
    /**
     * Index of the point in the point manager; the bubble of this object carries it as its id.
     */
    public int popupId;
    public double distance;

    public GeoObject(ArPoint point) {
        this.point = point;
        refresh();
    }

    /**
     * Places the object again around the current location.
     */
    public void refresh() {
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            return;
        }
        LocationInfo loc = LocationManager2.getInstance().getLocation((CoordType) null);
        worldPos.x = (float) (point.x - loc.longitude);
        worldPos.y = (float) (point.y - loc.latitude);
        worldPos.z = 0;
        distance = Math.sqrt(worldPos.x * worldPos.x + worldPos.y * worldPos.y);
    }

    public String getName() {
        return point.title;
    }

    public boolean isPoi() {
        return point.isPoi;
    }

    public int getPoiIndex() {
        return point.poiIndex;
    }

    @Override
    public boolean accept(SceneVisitor v) {
        return v.applyGeoObject(this);
    }
}

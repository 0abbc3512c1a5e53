// Stand-in for the native base map: layers get ids so the Java bookkeeping works, but nothing is
// drawn (the map surface stays plain) and there is no indoor data.
package com.baidu.platform.comjni.map.basemap;

import android.os.Bundle;

public class AppBaseMap extends BaseMap {
    private int lastLayerId;

    public int addLayer(int type, int interval, String name) {
        return ++lastLayerId;
    }

    public void showLayer(int id, boolean show) {
    }

    public void showLayer(int id) {
    }

    public void hideLayer(int id) {
    }

    public void setLayerClickable(int id, boolean clickable) {
    }

    public void setLayerPrimary(int id, boolean primary) {
    }

    public void updateLayer(int id) {
    }

    public void clearLayer(int id) {
    }

    public void removeLayer(int id) {
    }

    public void setSatelliteEnabled(boolean on) {
    }

    public void setTrafficEnabled(boolean on) {
    }

    public void setIndoorEnabled(boolean on) {
    }

    public void setFollowEnabled(boolean on) {
    }

    public void applyBundle(Bundle bundle) {
    }

    public void setPopupData(Bundle bundle) {
    }

    public void onSurfaceReady() {
    }

    public void enableIndoorMode() {
    }

    public void disableIndoorMode() {
    }

    public String getIndoorDetail() {
        return null;
    }

    public void switchIndoorFloor(short floor) {
    }
}

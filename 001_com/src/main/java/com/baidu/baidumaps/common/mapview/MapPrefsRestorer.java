/*
 * Moves saved map settings from the "map_pref" store into MapViewConfig and AppPrefs. Each key is
 * read, and when its value differs from the default, the key is reset to that default before the
 * value is applied, so a second call finds nothing and changes nothing. Any exception ends the run
 * quietly, and later keys stay in the store untouched.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.SdkBootstrap;

public final class MapPrefsRestorer {

    public static void restore() {
        try {
            SharedPrefs mapConfig = SharedPrefs.create(SdkBootstrap.getContext(), "map_pref");
            if (mapConfig.getBoolean("trafficopen", false)) {
                mapConfig.putBoolean("trafficopen", false);
                MapViewConfig.getInstance().setTrafficEnabled(true);
            }

            // Only a stored false is acted on, since true is the default for this key.
            if (!mapConfig.getBoolean("favopen", true)) {
                mapConfig.putBoolean("favopen", true);
                AppPrefs.getInstance().setFavouriteLayerSwitch(false);
            }

            // Zero, -1 and 14 serve as the nothing-saved markers for the center, rotation/overlook
            // and level, so a real center of 0 or a level of 14 is never restored.
            int value = mapConfig.getInt("x", 0);
            if (value != 0) {
                mapConfig.putInt("x", 0);
                MapViewConfig.getInstance().setCenterX(value);
            }

            value = mapConfig.getInt("y", 0);
            if (value != 0) {
                mapConfig.putInt("y", 0);
                MapViewConfig.getInstance().setCenterY(value);
            }

            value = mapConfig.getInt("rotation", -1);
            if (value != -1) {
                mapConfig.putInt("rotation", -1);
                MapViewConfig.getInstance().setRotation((float) value);
            }

            value = mapConfig.getInt("overlook", -1);
            if (value != -1) {
                mapConfig.putInt("overlook", -1);
                MapViewConfig.getInstance().setOverlooking((float) value);
            }

            value = mapConfig.getInt("level", 14);
            if (value != 14) {
                mapConfig.putInt("level", 14);
                MapViewConfig.getInstance().setZoomLevel((float) value);
            }
        } catch (Exception e) {

        }
    }
}

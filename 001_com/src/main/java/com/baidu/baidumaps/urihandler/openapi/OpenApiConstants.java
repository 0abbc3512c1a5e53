/*
 * Shared constants for open-API handling: a log tag, the default zoom of 15, and parameter keys
 * with their on and off values.
 */
package com.baidu.baidumaps.urihandler.openapi;

public class OpenApiConstants {
    public static final String TAG = "NewOpenApi";

    public static final int DEFAULT_ZOOM = 15;

    public interface ParamKeys {
        String KEY_TRAFFIC = "traffic";
        String VALUE_ON = "on";
        String VALUE_OFF = "off";

        String KEY_ZOOM = "zoom";

        String KEY_BOUNDS = "bounds";
        String KEY_COORD_TYPE = "coord_type";
        String KEY_CENTER = "center";
    }
}

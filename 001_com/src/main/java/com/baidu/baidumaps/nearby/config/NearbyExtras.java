/*
 * Groups shared string constants: two extra-key names and three page-name values.
 */
package com.baidu.baidumaps.nearby.config;

public class NearbyExtras {
    public static final String EXTRA_FROM = "wherefrom";
    public static final String EXTRA_POI_POINT = "poipoint";
    public static final String PAGE_NEARBY_ENTRANCE = "NearbyEntranceActivity";
    public static final String PAGE_MAP_FRAME = "MapFramePage";
    public static final String PAGE_SHORTCUT_ENTRANCE = "NearbyShortcutEntrance";
}

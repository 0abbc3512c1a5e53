/*
 * Holds the four coordinate-type identifiers that NativeCoordConverter.convert accepts; any other
 * non-empty string makes it return null.
 */
package com.baidu.platform.comapi.coord;

/**
 * 坐标系的类型
 *
 */
public class CoordType {
    public static final String COORD_BD09LL = "bd09ll";
    /** 百度墨卡托坐标系 */
    public static final String COORD_BD09MC = "bd09mc";
    public static final String COORD_GCJ02 = "gcj02";
    /**国际GPS**/
    public static final String COORD_WGS84 = "wgs84";
}

/*
 * Limits for degree coordinates, for the MC coordinate range, and for zoom levels from 3 to 19. X
 * and Y share the same symmetric MC limits.
 */
package com.baidu.platform.comapi.util;

public class MapConstants {
	/**
	 * 经纶纬度单位为度的最大数
	 */
	public static final int MAX_LON_DEG = 180;
	public static final int MAX_LAT_DEG = 90;
	
	/**
	 * MC坐标的X取值范围
	 */
	public static final int MIN_X_METERS = -20037508;
	public static final int MAX_X_METERS = 20037508;
	
	/**
	 * MC坐标的Y取值范围
	 */
	public static final int MIN_Y_METERS = -20037508;
	public static final int MAX_Y_METERS = 20037508;
	
	/**
	 * 缩放级别的最大、最小值
	 */
	public static final int MAX_ZOOM = 19;
	public static final int MIN_ZOOM = 3;
}

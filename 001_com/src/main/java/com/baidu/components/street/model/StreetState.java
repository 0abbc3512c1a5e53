/*
 * Shared, mutable street-view state held in one lazily created instance. It stores indices, the
 * current panorama's identity, route start and end, a map-plane position, and display settings.
 * resetPanoInfo clears the panorama identity group, and reset clears position, view, theme, tag
 * and custom-map fields. The constructor runs both. Neither method touches sceneIndex, geoInfo or
 * the start and end pano fields, so those survive resets.
 */
package com.baidu.components.street.model;

import com.baidu.components.street.data.StreetInfo;

/**
 * 街景地图变量值状态
 * 
 */
public class StreetState {

	/**
	 * 单例
	 */
	private static StreetState instance = null;

	/**
	 * sceneIndex and routeIndex start at -1 rather than 0.
	 */
	public int sceneIndex = -1;

	public int routeIndex = -1;

	public int leftIndex;

	public int rightIndex;

	public int floor;

	public com.baidu.components.street.data.StreetInfo geoInfo = new StreetInfo();

	/**
	 * 街景panoid
	 */
	public String panoId;

	/**
	 * 街景放大级别
	 */
	public int zoomLevel;

	/**
	 * poi uid
	 */
	public String poiUid;

	public String startPanoId = null;
	public String startTitle = null;
	public String endPanoId = null;
	public String endTitle = null;

	/**
	 * 地图平面坐标-x
	 */
	public double posX;
	/**
	 * 地图平面坐标-y
	 */
	public double posY;

	/**
	 * 地图平面坐标-z
	 */
	public double posZ;

	/**
	 * viewMode
	 */
	public int viewMode;

	/**
	 * tileLevel
	 */
	public int tileLevel;

	/**
	 * theme
	 */
	public String theme;

	/**
	 * pano名字称
	 */
	public String panoName;

	public String tag;

	public String description;

	public boolean hasCustomMap;

	/**
	 * custom url
	 */
	public String customUrl;

	/**
	 * @return 单例
	 */
	public static StreetState getInstance() {
		// Created on first call with no locking; every caller shares the same fields.
		if (null == instance) {
			instance = new StreetState();
		}
		return instance;
	}

	private StreetState() {
		sceneIndex = -1;
		endPanoId = null;
		endTitle = null;
		resetPanoInfo();
		reset();
	}

	/**
	 * 重置街景地图状态
	 */
	public void reset() {
		posX = 0;
		posY = 0;
		posZ = 0;
		viewMode = 0;
		tileLevel = 0;
		// After a reset the theme is "day", not null.
		theme = "day";
		panoName = null;
		leftIndex = 0;
		rightIndex = 0;
		tag = null;
		hasCustomMap = false;
		customUrl = null;
		tileLevel = 0;
		tileIndex = 0;
		description = null;
	}

	/**
	 * Declared after reset() but cleared by it along with the other view fields.
	 */
	public int tileIndex;

	/**
	 * Clears only the fields tied to the current panorama, leaving position and display settings
	 * as they are.
	 */
	public void resetPanoInfo() {
		routeIndex = -1;
		panoId = null;
		floor = 0;
		zoomLevel = 0;
		poiUid = null;
	}

}

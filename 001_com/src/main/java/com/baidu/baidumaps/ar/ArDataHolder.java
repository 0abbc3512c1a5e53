/*
 * Process-wide singleton holding the AR map level and one ArPointManager, plus static helpers that
 * read the current location, search results and screen size. getBkgPoints flattens all items from
 * every group of result type 15, and getPoiList copies the place items of result type 1. Both
 * return an empty list rather than null when the result is missing, so callers can iterate without
 * checks.
 */
package com.baidu.baidumaps.ar;

import android.content.Context;
import android.view.WindowManager;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.location.LocationListener2.CoordType;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.PlaceResult.PlaceItem;
import com.baidu.platform.comapi.parser.SearchResponse;
import com.baidu.platform.comapi.parser.SearchResponse.SearchGroup;
import com.baidu.platform.comapi.parser.SearchResponse.SearchGroup.SearchEntry;

import java.util.ArrayList;

public class ArDataHolder {

	private static ArDataHolder instance = null;
	/**
	 * Static, so setCurrentLevel on any instance changes what getCurrentLevel returns; ARTask
	 * writes it in onCreate and loadPoints reads it.
	 */
	static public int currentLevel = 0;
	public static int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int nCurrentLevel) {
		currentLevel = nCurrentLevel;
	}
	public int pendingLevel = 0;

	private ArPointManager pointManager = null;
	
	/**
	 * The point manager is created together with the instance, so any instance returned here
	 * already has one.
	 */
	public static ArDataHolder getInstance() {
		if (instance == null) {
			instance = new ArDataHolder();
			instance.initPointManager();
		}
		return instance;
		
	}

	private void initPointManager() {

		pointManager = new ArPointManager();
	}

	public ArPointManager getPointManager() {

		return pointManager;
	}

	/**
	 * Returns null when location is unavailable, so callers must check.
	 */
	public static LocationInfo getLocation() {
		LocationInfo locData = null;
		if (LocationManager2.getInstance().isLocationAvailable()) {
			locData = LocationManager2.getInstance().getLocation((CoordType) null);
		}
		return locData;
	}

	public static ArrayList<SearchEntry> getBkgPoints() {
		SearchResponse resultbkg = (SearchResponse) SearchResultFacade.getInstance().getResult(15, 1);
		ArrayList<SearchEntry> list = new ArrayList<SearchEntry>();
		// Groups with null items are skipped, and a missing result gives an empty list.
		if (resultbkg == null || resultbkg.groups == null) {
			return list;
		}
		for (SearchGroup info : resultbkg.groups) {
			if (info.items != null) {
				for (SearchEntry item : info.items) {
					list.add(item);
				}
			}
		}
		return list;
	}

	/**
	 * A new list is built on each call; ARTask indexes it with poiIndex, so the place result has
	 * to be the same one loadPoints read.
	 */
	public static ArrayList<PlaceItem> getPoiList() {
		PlaceResult placeResult = (PlaceResult) SearchResultFacade.getInstance().getResult(1, 1);
		ArrayList<PlaceItem> list = new ArrayList<PlaceItem>();
		if (placeResult == null || placeResult.getPoiInfo() == null) {
			return list;
		}
		for (PlaceItem info : placeResult.getPoiInfo()) {
			list.add(info);
		}
		return list;
	}
	
	public static PlaceResult getPoiResult(){
		PlaceResult placeResult = (PlaceResult) SearchResultFacade.getInstance().getResult(1, 1);
		return placeResult;
	}

	public static int getScreenWidth() {
		Context con = BaiduMapApplication.getInstance()
				.getApplicationContext();
		WindowManager manager = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		int screenW = manager.getDefaultDisplay().getWidth();
		return screenW;
	}

	public static int getScreenHeight() {
		Context con = BaiduMapApplication.getInstance()
				.getApplicationContext();
		WindowManager manager = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		int screenH = manager.getDefaultDisplay().getHeight();
		return screenH;
	}


}

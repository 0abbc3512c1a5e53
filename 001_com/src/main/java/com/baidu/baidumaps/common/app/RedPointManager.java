/*
 * Stores on/off flags for several marks in a shared-preferences file named "redPoint" through one
 * lazily created instance. Each setter returns the result of putBoolean. Each getter reads its key
 * with a default: false for the main map mine flag and true for every other flag.
 */
package com.baidu.baidumaps.common.app;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.common.prefs.SharedPrefs;

public class RedPointManager {
	
	private static volatile RedPointManager instance;
	
	private static final String prefName = "redPoint";
	
	/**
	 * These strings are the stored keys; renaming one leaves earlier saved values unread, so that
	 * flag falls back to its default.
	 */
	private static String mainMapMineKey = "should_red_main_map_mine";
	private static String mainMapToolsKey = "should_red_main_map_tools";
	private static String shareLocationKey = "should_red_sharelocation";
	private static String taxiKey = "should_red_taxi";
	private static String radarKey = "should_red_radar";
	private static String streetKey = "should_red_street";
	private static String newTtsKey = "should_red_newtts";

	private SharedPrefs prefs;
	
	private RedPointManager(){
		prefs = SharedPrefs.create(BaiduMapApplication.getInstance(), prefName);
	}
	
	/**
	 * The method itself is synchronized on the class, so the inner lock on the same class and the
	 * second check change nothing; only one instance is ever created.
	 */
	public static synchronized RedPointManager getInstance(){
		if(null==instance){
			synchronized(RedPointManager.class){
				if(null==instance){
					instance = new RedPointManager();
				}
			}
		}
		return instance;
	}
	
	public boolean setMainMapMineRed(boolean should){
		return prefs.putBoolean(mainMapMineKey, should);
	}
	
	/**
	 * Defaults to false, unlike the other getters, so this mark stays off until it is set.
	 */
	public boolean isMainMapMineRed(){
		return prefs.getBoolean(mainMapMineKey, false);
	}
	
	public boolean setMainMapToolsRed(boolean should){
		return prefs.putBoolean(mainMapToolsKey, should);
	}
	
	public boolean isMainMapToolsRed(){
		return prefs.getBoolean(mainMapToolsKey, true);
	}
	
	
	public boolean setShareLocationRed(boolean should){
		return prefs.putBoolean(shareLocationKey, should);
	}
	
	public boolean isShareLocationRed(){
		return prefs.getBoolean(shareLocationKey, true);
	}
	
	public boolean setTaxiRed(boolean should){
		return prefs.putBoolean(taxiKey, should);
	}
	
	public boolean isTaxiRed(){
		return prefs.getBoolean(taxiKey, true);
	}
	
	public boolean setRadarRed(boolean should){
		return prefs.putBoolean(radarKey, should);
	}
	
	public boolean isRadarRed(){
		return prefs.getBoolean(radarKey, true);
	}
	
	public boolean setStreetRed(boolean should){
		return prefs.putBoolean(streetKey, should);
	}
	
	public boolean isStreetRed(){
		return prefs.getBoolean(streetKey, true);
	}
	
	public boolean setNewTtsRed(boolean should){
		return prefs.putBoolean(newTtsKey, should);
	}
	
	public boolean isNewTtsRed(){
		return prefs.getBoolean(newTtsKey, true);
	}

}

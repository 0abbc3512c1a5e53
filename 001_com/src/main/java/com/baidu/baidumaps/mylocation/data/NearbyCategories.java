/*
 * Holds nearby search results grouped by category key in poisByCategory, alongside one static
 * table that maps five category keys to their display labels.
 */
package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyCategories implements ResponseModel {
	
	public static final String FASTFOOD = "fastfood";
	public static final String LIFE = "life";
	public static final String BUSSTOP = "busstop";
	public static final String CATER = "cater";
	public static final String HOTEL = "hotel";
	
	/**
	 * Static and filled once when the class loads, so every instance reads the same five
	 * key-to-label entries.
	 */
	public static HashMap<String, String> categoryNames = new HashMap<String, String>();
	public HashMap<String, ArrayList<PoiResult>> poisByCategory = new HashMap<String, ArrayList<PoiResult>>();
	
	static {
		categoryNames.put(FASTFOOD, "小吃快餐");
		categoryNames.put(LIFE, "玩乐");
		categoryNames.put(BUSSTOP, "公交站");
		categoryNames.put(CATER, "美食");
		categoryNames.put(HOTEL, "酒店");
	}

}

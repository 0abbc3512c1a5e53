package com.baidu.mapframework.stats;

/**
 * the keys of list item params
 * 
 */
public class ListItemKeys {

	/**
	 * Param key. An int put under it is stored as a decimal string.
	 */
	public static final String listitemIndex = "listitem_index";
	
	public static final String poiCategory = "poi_category";
}

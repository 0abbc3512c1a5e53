/*
 * A read-only view of one place type's filter configuration. It exposes name lists for display and
 * index-based lookups that map a chosen position to its value, rule or keyword.
 */
package com.baidu.baidumaps.place;

import java.util.List;

public interface PlaceCfgInfo {
	List<String> getDistanceNames();

	String getDistanceValue(int index);

	List<String> getSortNames();

	String getSortValue(int index);

	List<PlaceKeyword> getKeywordNames();

	String getKeywordName(int index);

	String getKeywordValue(int major, int minor);

	List<String> getGlobalSortNames();

	String getGlobalSortValue(int index);

	String getSortRule(int index);

	String getPriceTag();

	String getGlobalSortRule(int index);

	boolean hasSubKeywords();
}

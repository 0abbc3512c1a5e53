/*
 * Holds one place type's filter configuration: parallel name and value lists for distance, sort
 * and keyword choices, sort rules, a separate global sort set, and a price tag. The indexed
 * getters map a position chosen from a name list to the entry at the same position in its value or
 * rule list. They return null instead of throwing when a list is null or empty or the index is out
 * of range. The constructor keeps the caller's lists as they are and does not copy them.
 */
package com.baidu.baidumaps.place;

import java.util.List;

public class PlaceCfg implements PlaceCfgInfo {
	private List<String> distanceNames;
	private List<String> sortNames;
	private List<PlaceKeyword> keywordNames;
	private List<String> distanceValues;
	private List<String> sortValues;
	private List<PlaceKeyword> keywordValues;
	private List<String> sortRules;
	private List<String> globalSortNames;
	private List<String> globalSortValues;
	private List<String> globalSortRules;
	private String priceTag;

	public PlaceCfg(List<String> aDistanceNameList,
			List<String> aDistanceValueList, List<String> aSortNameList,
			List<String> aSortValueList,
			List<PlaceKeyword> aKeywordNameList,
			List<PlaceKeyword> aKeywordValueList, List<String> aSortRuleList,
			List<String> aSortNameListForGlobal,
			List<String> aSortValueListForGlobal,
			List<String> aSortRuleListForGloabal, String aPriceTag) {
		distanceNames = aDistanceNameList;
		sortNames = aSortNameList;
		keywordNames = aKeywordNameList;

		distanceValues = aDistanceValueList;
		sortValues = aSortValueList;
		keywordValues = aKeywordValueList;
		sortRules = aSortRuleList;

		globalSortNames = aSortNameListForGlobal;
		globalSortValues = aSortValueListForGlobal;

		globalSortRules = aSortRuleListForGloabal;

		priceTag = aPriceTag;

		// When a value list is null or empty, the matching name list object itself is used in its
		// place, so the names double as request values. PlaceFieldLoader always passes an empty
		// keyword value list, so keywordValues ends up as the same list as keywordNames.
		if (distanceValues == null || distanceValues.size() == 0) {
			distanceValues = distanceNames;
		}
		if (sortValues == null || sortValues.size() == 0) {
			sortValues = sortNames;
		}
		if (keywordValues == null || keywordValues.size() == 0) {
			keywordValues = keywordNames;
		}
	}

	@Override
	public List<String> getDistanceNames() {
		return distanceNames;
	}

	@Override
	public List<String> getSortNames() {
		return sortNames;
	}

	@Override
	public List<PlaceKeyword> getKeywordNames() {
		return keywordNames;
	}

	@Override
	public String getDistanceValue(int index) {
		String result = null;
		int nSize = 0;
		if (distanceValues != null)
			nSize = distanceValues.size();
		// Example: with three distance values, index 2 returns the third value, while index 3 or
		// -1 returns null.
		if (nSize != 0 && index >= 0 && index < nSize)
			result = distanceValues.get(index);
		return result;
	}

	@Override
	public String getSortValue(int index) {
		String result = null;
		int nSize = 0;
		if (sortValues != null)
			nSize = sortValues.size();
		if (nSize != 0 && index >= 0 && index < nSize)
			result = sortValues.get(index);
		return result;
	}

	@Override
	public String getKeywordValue(int major, int minor) {
		String result = null;
		int nSize = 0;
		if (keywordValues != null)
			nSize = keywordValues.size();
		// A keyword with no sub places resolves to its own name whatever minor is. Otherwise minor
		// selects a sub place: for a keyword with subs ["x","y"], minor 1 gives "y" and minor 2
		// gives null.
		if (nSize != 0 && major >= 0 && major < nSize) {
			if (!keywordValues.get(major).hasSubPlaces()) {
				result = keywordValues.get(major).getName();
			} else if (minor >= 0
					&& minor < keywordValues.get(major).getSubPlaces().size()) {
				result = keywordValues.get(major).getSubPlaces().get(minor);
			}
		}

		return result;
	}

	@Override
	public String getKeywordName(int index) {
		String result = null;
		int nSize = 0;
		if (keywordValues != null)
			nSize = keywordValues.size();
		// This reads keywordValues, which is the keyword name list whenever no separate values
		// were supplied.
		if (nSize != 0 && index >= 0 && index < nSize)
			result = keywordValues.get(index).getName();
		return result;
	}

	@Override
	public String getSortRule(int index) {
		String result = null;
		// The loader appends one rule per sort item, possibly null, so rule indexes line up with
		// sort name indexes.
		if (sortRules != null && sortRules.size() != 0 && index >= 0
				&& index < sortRules.size())
			result = sortRules.get(index);
		return result;
	}

	@Override
	public List<String> getGlobalSortNames() {
		return globalSortNames;
	}

	@Override
	public String getGlobalSortValue(int index) {
		String result = null;
		int nSize = 0;
		if (globalSortValues != null)
			nSize = globalSortValues.size();
		if (nSize != 0 && index >= 0 && index < nSize)
			result = globalSortValues.get(index);
		return result;
	}

	@Override
	public String getGlobalSortRule(int index) {
		String result = null;
		int nSize = 0;
		if (globalSortRules != null)
			nSize = globalSortRules.size();
		if (nSize != 0 && index >= 0 && index < nSize)
			result = globalSortRules.get(index);
		return result;
	}

	@Override
	public String getPriceTag() {
		return priceTag;
	}

	@Override
	public boolean hasSubKeywords() {
		// Stops at the first keyword that has a non-empty sub list. An empty keyword list returns
		// false.
		for (PlaceKeyword item : keywordNames) {
			if (item.hasSubPlaces())
				return true;
		}
		return false;
	}
}

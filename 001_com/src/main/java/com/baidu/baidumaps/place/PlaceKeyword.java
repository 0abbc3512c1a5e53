/*
 * Pairs a keyword's display name with an optional list of sub places. hasSubPlaces treats a null
 * list and an empty list alike, while getSubPlaces can still return null.
 */
package com.baidu.baidumaps.place;

import java.util.List;

public class PlaceKeyword {
	private String name;
	private List<String> subPlaces;

	public PlaceKeyword(String aPlaceName) {
		name = aPlaceName;
		subPlaces = null;
	}

	public PlaceKeyword(String aPlaceName, List<String> aSubPlaces) {
		name = aPlaceName;
		subPlaces = aSubPlaces;
	}

	public String getName() {
		return name;
	}

	public boolean hasSubPlaces() {
		if (subPlaces == null || subPlaces.size() == 0)
			return false;
		else
			return true;
	}

	public List<String> getSubPlaces() {
		return subPlaces;
	}
}

/*
 * Holds a point with a name and address string, passes all three to
 * SearchManager.searchByLocationAndAddress when search() runs, and returns its result. Nothing is
 * defaulted.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

public class ShareLocationTask extends SearchWrapper {
	private Point shareLocation;
	private String shareLocName;
	private String shareLocAddress;

	public ShareLocationTask(Point point, String locName, String locAddress) {
		shareLocation = point;
		shareLocName = locName;
		shareLocAddress = locAddress;
	}

	@Override
	boolean search() {
		return SearchManager.getInstance().searchByLocationAndAddress(shareLocation,
				shareLocName, shareLocAddress);
	}
}

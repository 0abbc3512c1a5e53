/*
 * Calls SearchManager.moveToCenter with a point and an integer map level when search() runs and
 * returns its result. The one-argument constructor reads the current level at construction and
 * truncates it to int.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

public class CenterPointTask extends SearchWrapper {

	private Point centerPoint;
	private int mapLevel;
	
	public CenterPointTask(Point centerPoint, int mapLevel) {
		this.centerPoint = centerPoint;
		this.mapLevel = mapLevel;
	}
	
	public CenterPointTask(Point centerPoint) {
		this(centerPoint, (int) MapStatusSourceImpl.getInstance().getLevel());
	}
	
	@Override
	boolean search() {
		return SearchManager.getInstance().moveToCenter(centerPoint, mapLevel);
	}

}

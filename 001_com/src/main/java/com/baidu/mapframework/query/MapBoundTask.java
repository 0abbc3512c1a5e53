/*
 * Calls SearchManager.searchBoundsByLevel with a map bound and an integer level and returns its
 * result from search(). The shorter constructors take the missing bound or level from
 * MapStatusSourceImpl at construction. The level is cast to int, so 12.9 becomes 12.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.parser.SearchManager;

public class MapBoundTask extends SearchWrapper {

	private MapBound mapBound;
	private int mapLevel;
	
    /**
     * 
     * 构造方法
     *
     */
    public MapBoundTask() {
    	// Both values are captured now, so a map change after construction is not reflected when
    	// search() runs.
    	this(MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel());
	}
    
    /**
     * 
     * 构造方法
     *
     * @param bound
     */
    public MapBoundTask(MapBound bound) {
    	this(bound, (int) MapStatusSourceImpl.getInstance().getLevel());
	}
    
    /**
     * 
     * 构造方法
     *
     * @param mapBound
     * @param mapLevel
     */
    public MapBoundTask(MapBound mapBound, int mapLevel) {
    	this.mapBound = mapBound;
    	this.mapLevel = mapLevel;
    	
	}
    
    /*
     * (non-Javadoc)
     * @see com.baidu.mapframework.query.SearchWrapper#search()
     */
    @Override
    boolean search() {
    	// The result is only passed through; no retry or fallback happens here.
    	boolean success = SearchManager.getInstance()
				.searchBoundsByLevel(mapBound, mapLevel);
    	return success;
    }

}

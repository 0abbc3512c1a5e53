/*
 * Supplies the current road name under the curroadname key. The name is either read from NavEngine
 * with a fixed request id or taken from the caller.
 */
package com.baidu.navi.bundle;

import android.os.Bundle;

import com.baidu.navi.control.NavEngine;

public class RoadNameBundle {
	
	private static RoadNameBundle instance = null;
	private static final String UNNAMED_ROAD = "无名路";
	
	public static RoadNameBundle getInstance() {
		if (instance == null) {
			instance = new RoadNameBundle();
		}
		
		return instance;
	}
	
	public Bundle buildRoadNameBundle() {
		String roadName = fetchRoadName();
		Bundle bundle = new Bundle();
		// A missing engine name falls back to UNNAMED_ROAD, so this overload always sets the key.
		if (roadName != null) {
			bundle.putString("curroadname", roadName);
		} else {
			bundle.putString("curroadname", UNNAMED_ROAD);
		}
		
		return bundle;
	}
	
	public Bundle buildRoadNameBundle(String roadName) {
		Bundle bundle = new Bundle();
		// roadName must not be null, since length() is called on it. An empty name leaves the
		// Bundle without the key, unlike the no-argument overload.
		if (roadName.length() != 0) {
			bundle.putString("curroadname", roadName);
		}
		
		return bundle;
	}
	
	private String fetchRoadName() {
	    Bundle bundle = new Bundle();
	    bundle = NavEngine.getInstance().getNaviBundle(266534915, 0, 0);
	    
	    String roadName = bundle.getString("road_name");
	    
	    return roadName;
	}
}

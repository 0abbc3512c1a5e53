/*
 * Builds the Bundle for a direction-board raster view. It asks NavEngine for data using a fixed
 * request id and the total and remaining distances. It copies the background and arrow names from
 * the reply. It then repackages them with the caller's progress flag and distances, tagged with a
 * raster_type of raster_direct_board. One shared instance is created on the first getInstance
 * call.
 */
package com.baidu.navi.bundle;

import android.os.Bundle;

import com.baidu.navi.control.NavEngine;
import com.baidu.navi.util.Logger;

public class DirectBoardBundle {
	private static DirectBoardBundle instance = null;
	private final String TAG = "DirectBoardModel";

	public DirectBoardBundle() {
	}

	public static DirectBoardBundle getInstance() {
		if (instance == null) {
			instance = new DirectBoardBundle();
		}

		return instance;
	}

	public Bundle buildDirectBoardBundle(boolean isUpdateProgress, int nTotalDist, int nRemDist) {
		Bundle bundle = null;
		String bgName = null;
		String arrowName = null;
		String roadName = null;

		// A null engine reply leaves both names null, but the output Bundle is still built and
		// carries the null strings.
		bundle = fetchDirectBoardData(nTotalDist, nRemDist);
		if (bundle != null) {
			bgName = bundle.getString("bg_name");
			arrowName = bundle.getString("arrow_name");
			roadName = bundle.getString("road_name");
		}
		
		Logger.debug(TAG, "++showRaseterMap   BG=" + bgName + "  AR=" + arrowName + "  RN=" + roadName 
						+ "  TD=" + nTotalDist + "  RD=" + nRemDist);
		
		// A fresh Bundle replaces the engine reply, so only the keys set below reach the caller;
		// road_name is read above but is not copied here.
		bundle = new Bundle();
		bundle.putBoolean("updateprogress", isUpdateProgress);
		bundle.putString("bg_name", bgName);
		bundle.putString("arrow_name", arrowName);
		bundle.putInt("total_dist", nTotalDist);
		bundle.putInt("rem_dist", nRemDist);
		bundle.putString("raster_type", "raster_direct_board");
		
		return bundle;
	}
	
	private Bundle fetchDirectBoardData(int totalDist, int remDist) {
		Bundle bundle = NavEngine.getInstance().getNaviBundle(266534918, totalDist, remDist);
	    
	    return bundle;
	}
}

/*
 * Builds the Bundle for a grid raster view. It asks NavEngine for data using a fixed request id
 * and the total and remaining distances. It copies the background, arrow and road names from the
 * reply. It then repackages them with the caller's progress flag and distances, tagged with a
 * raster_type of raster_grid. One shared instance is created on the first getInstance call.
 */
package com.baidu.navi.bundle;

import android.os.Bundle;

import com.baidu.navi.control.NavEngine;
import com.baidu.navi.util.Logger;

public class RasterBundle {
	private static RasterBundle instance = null;
	private final String TAG = "RasterModel";

	public RasterBundle() {
	}

	public static RasterBundle getInstance() {
		if (instance == null) {
			instance = new RasterBundle();
		}

		return instance;
	}

	public Bundle buildRasterBundle(boolean isUpdateProgress, int nTotalDist, int nRemDist) {
		Bundle bundle = null;
		String bgName = null;
		String arrowName = null;
		String roadName = null;

		// A null engine reply leaves all three names null, but the output Bundle is still built
		// and carries the null strings.
		bundle = fetchRasterData(nTotalDist, nRemDist);
		if (bundle != null) {
			bgName = bundle.getString("bg_name");
			arrowName = bundle.getString("arrow_name");
			roadName = bundle.getString("road_name");
		}
		
		Logger.debug(TAG, "++showRaseterMap   BG=" + bgName + "  AR=" + arrowName + "  RN=" + roadName 
						+ "  TD=" + nTotalDist + "  RD=" + nRemDist);
		
		// A fresh Bundle replaces the engine reply, so only the keys set below reach the caller.
		bundle = new Bundle();
		bundle.putBoolean("updateprogress", isUpdateProgress);
		bundle.putString("bg_name", bgName);
		bundle.putString("arrow_name", arrowName);
		bundle.putString("road_name", roadName);
		bundle.putInt("total_dist", nTotalDist);
		bundle.putInt("rem_dist", nRemDist);
		bundle.putString("raster_type", "raster_grid");
		
		return bundle;
	}
	
	private Bundle fetchRasterData(int totalDist, int remDist) {
		Bundle bundle = NavEngine.getInstance().getNaviBundle(266534913, totalDist, remDist);
	    
	    return bundle;
	}
}

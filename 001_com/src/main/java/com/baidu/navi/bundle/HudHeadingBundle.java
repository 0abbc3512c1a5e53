/*
 * Turns the engine's heading index into a localized compass-direction string for a heads-up
 * display. buildHudHeadingBundle fetches engine data with a fixed request id and reads
 * hud_head_angle as an index into DIRECTION_NAMES. It resolves that string resource through the
 * given Context and returns it under the same key.
 */
package com.baidu.navi.bundle;

import android.content.Context;
import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.NavEngine;

public class HudHeadingBundle {
	
	private static HudHeadingBundle instance = null;
	private static final String TAG = HudHeadingBundle.class.getSimpleName();
	
	/**
	 * Eight string resources run clockwise from north, so index 0 picks north, 2 picks east and 7
	 * picks northwest.
	 */
	private static final int[] DIRECTION_NAMES = {
	    R.string.nav_direction_north,
	    R.string.nav_direction_northeast,
	    R.string.nav_direction_east,
	    R.string.nav_direction_southeast,
	    R.string.nav_direction_south,
	    R.string.nav_direction_southwest,
	    R.string.nav_direction_west,
	    R.string.nav_direction_northwest,
	};

	
	public static HudHeadingBundle getInstance() {
		if (instance == null) {
			instance = new HudHeadingBundle();
		}
		
		return instance;
	}
	
	public Bundle buildHudHeadingBundle(Context context) {
		Bundle bundle = fetchHudData();
	    
	    Bundle retBundle = new Bundle();
		if (bundle != null) {
			int direction = bundle.getInt("hud_head_angle");
			// A null engine reply, or any index outside 0..7 such as -1 or 8, returns an empty
			// Bundle instead of throwing.
			if (direction > -1 && direction < DIRECTION_NAMES.length) {
				String directionStr = context.getResources().getString(DIRECTION_NAMES[direction]);
				retBundle.putString("hud_head_angle", directionStr);
			}
		}
		
		return retBundle;
	}
	
	private Bundle fetchHudData() {
		Bundle bundle = NavEngine.getInstance().getNaviBundle(266534919, 0, 0);
	    
	    return bundle;
	}
}

/*
 * Treats a name as hot when HOT_DATA_MAP has an entry for it, NearbyPrefs has no recorded click
 * for it, and the current time lies within startTime and endTime inclusive.
 */
package com.baidu.baidumaps.nearby.config;

import com.baidu.baidumaps.nearby.adapter.HotWordConfig;
import com.baidu.baidumaps.nearby.adapter.NearbyGridAdapter;

public class HotChecker {
	public static boolean isHotNow(String name) {
		HotWordConfig hot = NearbyGridAdapter.HOT_DATA_MAP.get(name);
		if (hot == null)
			return false;
		if (!NearbyPrefs.getInstance().isHotClicked(name)) {
			long now = System.currentTimeMillis();
			return now >= hot.startTime && now <= hot.endTime;
		} else {
			return false;
		}
	}
}

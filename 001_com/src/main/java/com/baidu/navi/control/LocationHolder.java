/*
 * Static slots for two handlers and a location; dispatchMessage forwards its three ints to
 * NaviMapManager and returns the result.
 */
package com.baidu.navi.control;

import android.location.Location;
import android.os.Handler;

public class LocationHolder {
	public static Handler uiHandler;
	public static Location location;
	public static Handler handler;

	public static int dispatchMessage(int what, int arg1, int arg2) {
		int ret = NaviMapManager.getInstance()
				.dispatchMessage(what, arg1, arg2);
		return ret;
	}
}

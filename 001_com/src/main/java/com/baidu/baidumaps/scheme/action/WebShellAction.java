/*
 * Launches the web shell activity through an intent once the controller's location waiter is
 * ready. Each launch sends the current location, the last located city id and fixed page-type and
 * extra strings. A page timer start is recorded just before the intent is sent in map mode with a
 * new-task flag.
 */
package com.baidu.baidumaps.scheme.action;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.LocationWaiter;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.IntentAction;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.PageTimerImpl;

/**
 * webshell
 */
public class WebShellAction extends SchemeAction {

	public WebShellAction(String urlParam) {}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void execute(final MapEntryController controller) {
		// 等待定位完成后再打开 webshell
		controller.getLocationWaiter().locate(new LocationWaiter.Callback() {

			@Override
			public void onReady() {
				openWebShell(controller);
			}
		});
	}

	private void openWebShell(MapEntryController controller) {
		String ptype = "WebPG";
		Bundle bundle = new Bundle();

		// Longitude and latitude are cast to int, dropping any fractional part, and stored as LocX
		// and LocY.
		bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation(null).longitude);
		bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation(null).latitude);
		bundle.putInt("CityId", AppPrefs.getInstance().getLastLocCityId());
		bundle.putString("ExtParams", " third ");

		Intent webShellInt = new Intent();
		webShellInt.setAction("baidumaps.intent.action.WEBSHELL");
		bundle.putString("WebPagType", ptype);

		// The timer is keyed by the same page type string that is placed in the bundle.
		PageTimerImpl.getInstance().onPageStart(ptype, System.currentTimeMillis());

		webShellInt.putExtra("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE", bundle);
		webShellInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		IntentAction taskRedirector = new IntentAction(controller, LaunchMode.MAP_MODE);
		taskRedirector.startIntent(webShellInt);
	}
}

/*
 * Waits for a location fix through a LocationWaiter created inside execute, then hands every
 * parameter parsed from the stored URL to a PlatformAction in map mode. isValid always returns
 * true, so the URL is not checked first.
 */
package com.baidu.baidumaps.scheme.action;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.LocationWaiter;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PlatformAction;

/**
 * mapurl
 */
public class MapUrlAction extends SchemeAction {
	private String url;

	public MapUrlAction(String url) {
		this.url = url;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void execute(final MapEntryController controller) {
		final LocationWaiter locationHelper = new LocationWaiter();
		locationHelper.locate(new LocationWaiter.Callback() {

			@Override
			public void onReady() {
				// Unregisters this per-call waiter's listeners before dispatching, since it is not
				// the controller's shared waiter.
				locationHelper.unregisterAll();
				PlatformAction redirector = new PlatformAction(controller,
						LaunchMode.MAP_MODE);
				redirector.dispatchParams(LaunchModeHelper.parseUrlParams(url));
			}
		});
	}

}

/*
 * Opens the nearby search page for a URL carrying a title and either the user's own location or an
 * explicit center point. The bundle gets the name up front but is filled with the center only
 * after the controller's location waiter reports ready. A MY_LOCATION request therefore reads the
 * position at callback time rather than at parse time.
 */
package com.baidu.baidumaps.scheme.action;

import android.os.Bundle;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.LocationWaiter;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.baidumaps.urlparam.CenterUrlParam;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.platform.comapi.geo.Point;

/**
 * 周边检索
 */
public class NearbyAction extends SchemeAction {

	private CenterUrlParam parser;

	public NearbyAction(String url) {
		parser = new CenterUrlParam(url);
	}

	@Override
	public boolean isValid() {
		// Only a CENTER_POINT whose location fails the point check is rejected; MY_LOCATION and
		// every other type pass.
		switch (parser.getPointType()) {
			case MY_LOCATION:
				return true;

			case CENTER_POINT:
				if (!UrlParamUtils.isValidPoint(parser.getLocation())) {
					return false;
				}
				return true;

			default:
				break;
		}
		return true;
	}

	@Override
	public void execute(final MapEntryController controller) {
		final Bundle bundle = new Bundle();
		bundle.putString("NearByName", parser.getTitle());

		controller.getLocationWaiter().locate(new LocationWaiter.Callback() {

			@Override
			public void onReady() {
				putCenterPoint(bundle);
				PageAction redirector = new PageAction(controller, LaunchMode.CLEAN_MODE);
				redirector.openPage(NearbyPage.class, bundle);
			}
		});
	}

	private void putCenterPoint(Bundle bundle) {

		// For a type other than the two handled, no center keys are written and the page opens
		// with only the name.
		switch (parser.getPointType()) {
			case MY_LOCATION:
				Point point = LaunchModeHelper.getMyLocation();
				bundle.putInt("CenterPtX", point.x);
				bundle.putInt("CenterPtY", point.y);
				break;

			case CENTER_POINT:
				bundle.putInt("CenterPtX", parser.getLocation().x);
				bundle.putInt("CenterPtY", parser.getLocation().y);
				break;

			default:
				break;
		}
	}

}

/*
 * Opens a promotion web page whose address comes from the url parameter of the scheme URL.
 * Validity requires that parameter to be non-empty. execute waits for the controller's location
 * waiter, then opens the page in map mode with the address under the url key.
 */
package com.baidu.baidumaps.scheme.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.LocationWaiter;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.urlparam.UrlParamBase;
import com.baidu.baidumaps.promote.PromoteWebPage;

/**
 * promote
 */
public class PromoteAction extends SchemeAction {

	private UrlParamBase urlParser;

	public PromoteAction(String url) {
		urlParser = new UrlParamBase(url);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(urlParser.getParam("url"));
	}

	@Override
	public void execute(final MapEntryController controller) {
		controller.getLocationWaiter().locate(new LocationWaiter.Callback() {

			@Override
			public void onReady() {
				// The parameter is read again from the same parser at callback time, so it is the
				// value isValid checked.
				openPromotePage(urlParser.getParam("url"), controller);
			}
		});
	}

	private void openPromotePage(String promoteUrl, MapEntryController controller) {
		Bundle bundle = new Bundle();
		bundle.putString("url", promoteUrl);
		PageAction redirector = new PageAction(controller, LaunchMode.MAP_MODE);
		redirector.openPage(PromoteWebPage.class, bundle);
	}
}

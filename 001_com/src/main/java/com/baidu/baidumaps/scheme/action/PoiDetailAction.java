/*
 * Opens a POI detail map page for a marker URL. The action is valid only when the parsed location
 * passes the point check and the title is non-empty. execute then posts the traffic state, sets
 * the map zoom, and copies the marker's fields into a Bundle before opening the page in clean
 * mode.
 */
package com.baidu.baidumaps.scheme.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.common.util.BundleUtil;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.baidumaps.urlparam.MarkerUrlParam;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;

/**
 * poi大头针详情
 */
public class PoiDetailAction extends SchemeAction {

	private MarkerUrlParam parser;

	public PoiDetailAction(String url) {
		parser = new MarkerUrlParam(url);
	}

	@Override
	public boolean isValid() {
		return UrlParamUtils.isValidPoint(parser.getLocation())
				&& !TextUtils.isEmpty(parser.getTitle());
	}

	@Override
	public void execute(MapEntryController controller) {
		UrlParamUtils.postTrafficState(parser.getTraffic());
		UrlParamUtils.setMapZoom(parser.getZoom());

		Bundle bundle = new Bundle();
		// Text and numeric fields go through BundleUtil.putValue. The coordinates below are read
		// straight from getLocation(), which relies on isValid having accepted that location.
		BundleUtil.putValue(bundle, "poi_name", parser.getTitle());
		BundleUtil.putValue(bundle, "poi_addr", parser.getContent());
		BundleUtil.putValue(bundle, "uid", parser.getUid());
		BundleUtil.putValue(bundle, "traffic", parser.getTraffic());
		BundleUtil.putValue(bundle, "placerate", parser.getLevel());
		BundleUtil.putValue(bundle, "price", parser.getPrice());
		BundleUtil.putValue(bundle, "MapLevel", parser.getZoom());

		// 此处唯一性标示仅赋位置
		bundle.putInt("index", 0);
		bundle.putInt("poiX", parser.getLocation().x);
		bundle.putInt("poiY", parser.getLocation().y);

		PageAction redirector = new PageAction(controller, LaunchMode.CLEAN_MODE);
		redirector.openPage(PoiDetailMapPage.class, bundle);
	}

}

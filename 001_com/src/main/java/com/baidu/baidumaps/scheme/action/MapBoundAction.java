/*
 * Turns a zoom-style URL into a map page launch. The parser built in the constructor decides
 * validity by whether it found a type. execute posts the URL's traffic state first, then copies
 * either a bounding area or a center point with zoom level into a Bundle and opens the map frame
 * page in clean mode.
 */
package com.baidu.baidumaps.scheme.action;

import android.os.Bundle;

import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.baidumaps.urlparam.ZoomUrlParam;
import com.baidu.platform.comapi.geo.Point;

/**
 * 标准地图
 */
public class MapBoundAction extends SchemeAction {

	private ZoomUrlParam parser;

	public MapBoundAction(String url) {
		parser = new ZoomUrlParam(url);
	}

	@Override
	public boolean isValid() {
		return parser.getType() != null;
	}

	@Override
	public void execute(MapEntryController controller) {
		// 页面内满属性状态处理
		UrlParamUtils.postTrafficState(parser.getTraffic());

		Bundle bundle = new Bundle();
		// execute relies on isValid having returned true, because switching on a null type throws
		// NullPointerException; any other type leaves the bundle empty.
		switch (parser.getType()) {
			case MAP_BOUND:
				bundle.putSerializable("bound", parser.getBounds());
				break;

			case ZOOM_POINT:
				Point point = parser.getCenter();
				bundle.putInt("ptx", point.x);
				bundle.putInt("pty", point.y);
				bundle.putInt("level", parser.getZoom());
				break;
			default:
				break;
		}

		// 使用指定的打开模式打开页面
		PageAction redirector = new PageAction(controller, LaunchMode.CLEAN_MODE);
		redirector.openPage(MapFramePage.class, bundle);
	}

}

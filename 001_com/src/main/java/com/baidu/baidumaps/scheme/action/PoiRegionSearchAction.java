/*
 * Runs a keyword POI search limited by the URL's area, which may be a bounding box, a center and
 * radius, or a named region. isValid only requires a non-empty query. execute configures a
 * PoiSearchParser for the area type and its extra params, and only then calls parseKeyword, so the
 * search runs with every setting in place.
 */
package com.baidu.baidumaps.scheme.action;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PoiSearchParser;
import com.baidu.baidumaps.urlparam.SearchUrlParam;

import java.util.HashMap;

/**
 * poi区域搜索
 */
public class PoiRegionSearchAction extends SchemeAction {

	private SearchUrlParam parser;

	public PoiRegionSearchAction(String url) {
		parser = new SearchUrlParam(url);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(parser.getQuery());
	}

	@Override
	public void execute(MapEntryController controller) {
		PoiSearchParser poiSearchParser = new PoiSearchParser(controller, LaunchMode.CLEAN_MODE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		switch (parser.getType()) {
			case MAP_BOUND:
				poiSearchParser.setBound(parser.getBounds());
				break;

			// The radius both builds a bound around the center and is sent again as the distance
			// extra param.
			case CENTER_RADIUS:
				poiSearchParser.setBound(LaunchModeHelper.getBoundByRadius(parser.getLocation(),
						parser.getRadius()));
				poiSearchParser.setRadius(parser.getRadius());
				poiSearchParser.setCenter(parser.getLocation());
				params.put("distance", parser.getRadius());
				break;

			case REGION:
				poiSearchParser.setCityName(parser.getRegion());
				params.put("bt", "external_input");
				break;

			default:
				break;
		}
		poiSearchParser.setExtraParams(params);
		poiSearchParser.parseKeyword(parser.getQuery());
	}

}

/*
 * Searches a keyword within a named city. Both the name and the region must be non-empty for the
 * action to be valid, and execute sets the city on a clean-mode PoiSearchParser before parsing the
 * name as the keyword.
 */
package com.baidu.baidumaps.scheme.action;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PoiSearchParser;
import com.baidu.baidumaps.urlparam.PlaceUrlParam;

/**
 * poi city + keyword search
 */
public class PoiSearchAction extends SchemeAction {

	private PlaceUrlParam parser;

	public PoiSearchAction(String url) {
		parser = new PlaceUrlParam(url);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(parser.getName()) && !TextUtils.isEmpty(parser.getRegion());
	}

	@Override
	public void execute(MapEntryController controller) {
		PoiSearchParser poiSearchParser = new PoiSearchParser(controller, LaunchMode.CLEAN_MODE);
		poiSearchParser.setCityName(parser.getRegion());
		poiSearchParser.parseKeyword(parser.getName());
	}

}

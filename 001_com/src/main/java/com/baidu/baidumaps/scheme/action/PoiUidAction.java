/*
 * Looks up a POI by the uid URL parameter, which must be non-empty for the action to be valid.
 * execute reads the parameter again and passes it to a PoiUidParser in clean mode.
 */
package com.baidu.baidumaps.scheme.action;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PoiUidParser;
import com.baidu.baidumaps.urlparam.UrlParamBase;

/**
 * 检索UID
 */
public class PoiUidAction extends SchemeAction {
	private UrlParamBase parser;

	public PoiUidAction(String url) {
		parser = new UrlParamBase(url);
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(parser.getParam("uid"));
	}

	@Override
	public void execute(MapEntryController controller) {
		PoiUidParser poiSearchParser = new PoiUidParser(controller, LaunchMode.CLEAN_MODE);
		poiSearchParser.parseUid(parser.getParam("uid"));
	}

}

/*
 * Reads the aid parameter from the URL at construction and accepts it only when it is non-empty.
 * It then passes the value to a ShareLocationAction to open the shared location.
 */
package com.baidu.baidumaps.scheme.action;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.ShareLocationAction;

/**
 * poi位置共享
 */
public class PoiAidAction extends SchemeAction {

	private String aid;

	public PoiAidAction(String url) {
		this.aid = (String) LaunchModeHelper.parseUrlParams(url).get("aid");
	}

	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(aid);
	}

	@Override
	public void execute(MapEntryController controller) {
		new ShareLocationAction(controller).openSharedLocation(aid);
	}

}

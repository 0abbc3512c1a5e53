/*
 * Opens the map frame page in normal mode for a mapframe URL. When the URL's command is anything
 * other than the root path, it first shows a toast asking the user to update, then opens the page
 * anyway. isValid always returns true, so every URL reaches execute.
 */
package com.baidu.baidumaps.scheme.action;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.mapframework.widget.MessageToast;

/**
 * mapframe
 */
public class MapFrameAction extends SchemeAction {

	private String url;

	public MapFrameAction(String url) {
		this.url = url;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void execute(MapEntryController controller) {
		if (!isRootPath()) {
			MessageToast.showToast(controller.getActivity(), R.string.please_update_version);
		}

		PageAction pageRedirector = new PageAction(controller, LaunchMode.NORMAL_MODE);
		pageRedirector.openPage(MapFramePage.class);
	}

	private boolean isRootPath() {
		String command = UrlParamUtils.getCommandName(url);
		return "/".equals(command);
	}
}

/*
 * Launch action that forwards a map of event parameters to the component manager's open-API
 * launch; only its constructor uses the controller, to set the mode and register the action.
 */
package com.baidu.baidumaps.launcher.action;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.components.platform.manager.ComponentManager;

import java.util.Map;

/**
 * 借助平台化实现调转具体页面的逻辑
 *
 */
public class PlatformAction extends BaseAction{
	
	public PlatformAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
		super(controller, mode);
	}
	
	public void dispatchParams(Map<String, String> eventMap) {
		ComponentManager.getInstance().launchOpenApi(eventMap);
	}
}

/*
 * Base for launch actions: each constructor stores the controller and calls onRedirect with the
 * new action, so creating an action hands it to the controller, and the two-argument form sets the
 * launch mode first.
 */
package com.baidu.baidumaps.launcher.action;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;

/**
 * 子类实现跳转具体页面的逻辑
 *
 */
public class BaseAction {
	
	protected MapEntryController controller;
	
	public BaseAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
        this.controller = controller;
        controller.setMode(mode);
        controller.onRedirect(this);
	}
	
	public BaseAction(MapEntryController controller) {
        this.controller = controller;
        controller.onRedirect(this);
	}
}

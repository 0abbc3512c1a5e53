package com.baidu.baidumaps.scheme.action;

import com.baidu.baidumaps.launcher.MapEntryController;

/**
 * scheme见面处理事件
 */
public abstract class SchemeAction {

	/**
	 * is Action avaiable
	 * @return true if avaiable, otherwise false
	 */
	public abstract boolean isValid();

	/**
	 * execute action
	 * @param controller 进入地图的入口控制器
	 */
	public abstract void execute(MapEntryController controller);

}

/*
 * Launch action that opens a page class through the shared task manager from the controller's
 * activity. It passes the class name and a Bundle of arguments, and the one-argument form
 * delegates with null arguments.
 */
package com.baidu.baidumaps.launcher.action;

import android.os.Bundle;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.mapframework.app.fpstack.FpPage;
import com.baidu.mapframework.app.fpstack.TaskManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;

/**
 * 打开指定页面的逻辑
 *
 */
public class PageAction extends BaseAction {
	
	public PageAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
		super(controller, mode);
	}
	
    public void openPage(Class<? extends FpPage> page) {
        openPage(page, null);
    }
    
    public void openPage(Class<? extends FpPage> page, Bundle args) {
        TaskManager manager = TaskManagers.get();
        // startPage always receives a non-null Bundle.
        if (args == null) {
            args = new Bundle();
        }
        // The page is named by its fully qualified class name rather than passed as the Class
        // object.
        manager.startPage(controller.getActivity(), page.getName(), args);
    }
}

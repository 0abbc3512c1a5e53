/*
 * Launch action that starts a given Intent through the shared task manager from the controller's
 * activity, after BaseAction has registered it with the controller.
 */
package com.baidu.baidumaps.launcher.action;

import android.content.Intent;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.mapframework.app.fpstack.TaskManagers;

/**
 * intent跳转逻辑
 *
 */
public class IntentAction extends BaseAction {

    public IntentAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
        super(controller, mode);
    }

    public void startIntent(Intent intent) {
        TaskManagers.get().startIntent(controller.getActivity(), intent);
    }
}

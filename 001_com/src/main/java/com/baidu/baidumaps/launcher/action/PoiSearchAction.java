/*
 * Launch action that opens the POI detail map page in search mode, with a Bundle that marks the
 * page as reached from search and sets search type 6.
 */
package com.baidu.baidumaps.launcher.action;

import android.os.Bundle;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;

/**
 * poi详情点跳转具体页面的逻辑
 *
 */
public class PoiSearchAction extends BaseAction {
	
	public PoiSearchAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
		super(controller, mode);
	}
	
	/**
	 * This form leaves the controller's mode unchanged, since only the two-argument BaseAction
	 * constructor calls setMode.
	 */
	public PoiSearchAction(MapEntryController controller) {
		super(controller);
	}
	
    public void showSearchDetail() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromsearch", true);
        bundle.putInt("SearchType", 6);
        TaskManagers.get().startPage(controller.getActivity(), PoiDetailMapPage.class.getName(), bundle);
    }
}

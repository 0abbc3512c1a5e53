/*
 * Launch action that opens the POI detail map page from the controller's activity, passing the
 * integer coordinates in a Bundle under the poiX and poiY keys.
 */
package com.baidu.baidumaps.launcher.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;

/**
 * poi详情点跳转具体页面的逻辑
 *
 */
public class PoiDetailAction extends BaseAction {
	
	public PoiDetailAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
		super(controller, mode);
	}
	
    public void showPoiDetail(int poiX, int poiY, String poiName) {
        Bundle bundle = new Bundle();
        bundle.putInt("poiX", poiX);
        bundle.putInt("poiY", poiY);
        // A null or empty name is left out of the Bundle entirely instead of being stored as an
        // empty value.
        if(!TextUtils.isEmpty(poiName)) {
                bundle.putString("poi_name", poiName);
        }
        TaskManagers.get().startPage(controller.getActivity(), PoiDetailMapPage.class.getName(), bundle);
    }
}

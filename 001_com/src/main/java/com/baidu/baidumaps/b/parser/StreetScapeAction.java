/*
 * Opens street-view content from a bundle in map mode; with no bundle, the plain map page opens. A
 * bundle is first tagged with a share source. Only when it has a "panotype" key does a Wi-Fi check
 * through SchemeRouter run. Confirming opens the indoor page for panotype "inter" or the street
 * page for any other value, with the bundle as arguments; cancelling opens the plain map page. A
 * bundle without "panotype" opens nothing.
 */
package com.baidu.baidumaps.b.parser;

import android.os.Bundle;

import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.components.street.page.IndoorScapePage;
import com.baidu.components.street.page.StreetscapePage;
import com.baidu.components.street.helper.SchemeRouter;

public class StreetScapeAction extends BaseParser {
    public StreetScapeAction(MapEntryController controller) {
        super(controller);
    }

    public void handleStreetScape(final Bundle bundle) {
        final PageAction pageAction = new PageAction(controller, LaunchModeHelper.LaunchMode.MAP_MODE);

        if (bundle != null) {
            // The source tag is written into the caller's bundle itself, so it travels along to
            // whichever page is opened later.
            bundle.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.SHARE");
            if (bundle.containsKey("panotype")) {
                String panotype = bundle.getString("panotype");

                // Only the exact value "inter" picks the indoor page; any other value, null
                // included, picks the outdoor street page.
                if ("inter".equals(panotype)) {
                    SchemeRouter.getInstance().checkWifiThen(controller.getActivity(), new SchemeRouter.WifiDialogCallback() {
                        @Override
                        public void onConfirm() {
                            pageAction.openPage(IndoorScapePage.class, bundle);
                        }

                        @Override
                        public void onCancel() {
                            pageAction.openPage(MapFramePage.class, null);
                        }
                    });
                } else {
                    SchemeRouter.getInstance().checkWifiThen(controller.getActivity(), new SchemeRouter.WifiDialogCallback() {
                        @Override
                        public void onConfirm() {
                            pageAction.openPage(StreetscapePage.class, bundle);
                        }

                        @Override
                        public void onCancel() {
                            pageAction.openPage(MapFramePage.class, null);
                        }
                    });
                }
            }
        } else {
            pageAction.openPage(MapFramePage.class, null);
        }
    }
}

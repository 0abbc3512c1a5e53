/*
 * Opens the shared-location map page for a given aid in clean mode, passing the aid and a true
 * "thirdentry" flag as page arguments. A null or empty aid shows a parse error instead.
 */
package com.baidu.baidumaps.b.parser;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.sharelocation.page.SharelocationMapPage;

public class ShareLocationAction extends BaseParser {

    private static final String KEY_AID = "aid";

    public ShareLocationAction(MapEntryController controller) {
        super(controller);
    }

    public void openSharedLocation(String aid) {
        // Null and empty aid are both rejected here, so the page always receives a non-empty aid.
        if (TextUtils.isEmpty(aid)) {
            controller.showParseError();
        } else {
            Bundle args = new Bundle();
            args.putString(KEY_AID, aid);
            args.putBoolean("thirdentry", true);

            PageAction pageAction = new PageAction(controller, LaunchModeHelper.LaunchMode.CLEAN_MODE);
            pageAction.openPage(SharelocationMapPage.class, args);
        }
    }

}

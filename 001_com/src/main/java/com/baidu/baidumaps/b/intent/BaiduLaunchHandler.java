/*
 * Chain link that claims intents whose data URI passes the launcher's validity check and has the
 * scheme "baidu_lauch". It hands the URI and the intent extras to the page-launch parser.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.net.Uri;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PageLaunchParser;
import com.baidu.mapframework.util.chain.ChainHandler;

public class BaiduLaunchHandler extends BaseHandler implements ChainHandler<Intent> {

    public BaiduLaunchHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Uri data = intent.getData();
        if (!LaunchModeHelper.isValidUri(data)) {
            return false;
        }
        // The scheme comparison is exact and case-sensitive. Any other valid URI returns false so
        // later handlers can try it.
        if (data.getScheme().equals("baidu_lauch")) {
            PageLaunchParser parser = new PageLaunchParser(controller);
            parser.launchPage(data, intent.getExtras());
            return true;
        }
        return false;
    }
}

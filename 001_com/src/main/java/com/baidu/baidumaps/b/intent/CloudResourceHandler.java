/*
 * Chain link that claims intents carrying a non-empty "cloudResource" string extra and runs that
 * string as a keyword POI search in clean mode.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PoiSearchParser;
import com.baidu.mapframework.util.chain.ChainHandler;

public class CloudResourceHandler extends BaseHandler implements ChainHandler<Intent> {

    public static final String CLOUD_RESOURCE_KEY = "cloudResource";

    public CloudResourceHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        // hasCloudResource must run first because getCloudResource dereferences the extras bundle
        // without a null check. This order keeps an intent with no extras from reaching it.
        if (hasCloudResource(intent) && hasResourceData(intent)) {
            PoiSearchParser searchParser = new PoiSearchParser(controller,
                    LaunchModeHelper.LaunchMode.CLEAN_MODE);
            searchParser.parseKeyword(getCloudResource(intent));
            return true;
        }
        return false;
    }

    private boolean hasResourceData(Intent intent) {
        // If the key is present but its value is null or empty, the intent is rejected here and
        // falls through to the next handler.
        return !TextUtils.isEmpty(getCloudResource(intent));
    }

    private boolean hasCloudResource(Intent intent) {
        return intent.getExtras() != null && intent.getExtras().containsKey(CLOUD_RESOURCE_KEY);
    }

    private String getCloudResource(Intent intent) {
        return intent.getExtras().getString(CLOUD_RESOURCE_KEY);
    }
}

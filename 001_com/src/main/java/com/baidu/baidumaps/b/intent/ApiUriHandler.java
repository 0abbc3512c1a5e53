/*
 * One link in an Intent-handling chain: it claims intents whose data URI starts with one of three
 * fixed prefixes and passes the whole URI string to the open-API handler.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.urihandler.openapi.OpenApiHandler;
import com.baidu.mapframework.util.chain.ChainHandler;

public class ApiUriHandler extends BaseHandler implements ChainHandler<Intent> {

    private static final String API_PREFIX = "http://api.map.baidu.com/";
    private static final String BDAPP_PREFIX = "bdapp://map/";
    private static final String BAIDUMAP_PREFIX = "baidumap://";

    public ApiUriHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        boolean isMatched = false;
        if (intent.getData() != null) {
            String uri = intent.getData().toString();
            // The test is a case-sensitive prefix match on the full URI string, so the same prefix
            // in another letter case does not match.
            isMatched = uri.startsWith(API_PREFIX) || uri.startsWith(BDAPP_PREFIX) || uri.startsWith(BAIDUMAP_PREFIX);
            if (isMatched) {
                OpenApiHandler apiParser = new OpenApiHandler(controller);
                apiParser.execute(uri);
            }
        }
        // Returning false lets the chain offer the intent to the next handler.
        return isMatched;
    }
}

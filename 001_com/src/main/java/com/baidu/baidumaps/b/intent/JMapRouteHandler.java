/*
 * Chain link that claims valid-URI intents whose host is exactly the short-link host. It passes
 * the full URI string to JMapParser, which resolves the link asynchronously and picks the page
 * later.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.net.Uri;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.JMapParser;
import com.baidu.mapframework.util.chain.ChainHandler;

/**
 *  Handles j.map.baidu.com short links.
 */
public class JMapRouteHandler extends BaseHandler implements ChainHandler<Intent> {

    private static final String J_MAP_HOST = "j.map.baidu.com";

    /**
     * JMapParser sets this extra key to true when a resolved link falls back to opening the route
     * search page.
     */
    public static final String J_MAP_ROUTE_KEY = "j_map_route";

    public JMapRouteHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Uri data = intent.getData();
        if (!LaunchModeHelper.isValidUri(data)) {
            return false;
        }
        if (data.getHost().equals(J_MAP_HOST)) {
            JMapParser jMapParser = new JMapParser(controller);
            jMapParser.parseUrl(data.toString());
            return true;
        }
        return false;
    }
}

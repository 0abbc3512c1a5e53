/*
 * Chain link that claims intents whose extras contain the navigation-shortcut key and passes the
 * extras to ShortcutParser. Its public keys are shared with that parser.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.ShortcutParser;
import com.baidu.mapframework.util.chain.ChainHandler;

public class ShortcutHandler extends BaseHandler implements ChainHandler<Intent> {

    public static final String NAV_SHORT_CUT_KEY = "nav_short_cut";
    /**
     * ShortcutParser writes 0, 1 or 2 under this key before opening the route page.
     */
    public static final String ROUTE_TYPE_KEY = "route_type";
    /**
     * NAV_HOME_KEY and NAV_COMPANY_KEY are the shortcut-key values that choose the saved
     * destination.
     */
    public static final String NAV_HOME_KEY = "nav_home";
    public static final String NAV_COMPANY_KEY = "nav_company";

    public ShortcutHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !bundle.containsKey(NAV_SHORT_CUT_KEY)) {
            return false;
        }
        ShortcutParser parser = new ShortcutParser(controller);
        parser.parseShortcut(bundle);
        return true;
    }
}

/*
 * Chain link that claims intents whose extras contain "shortcut_key" and hands the extras bundle
 * to the shortcut action. The key's value is not inspected here.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.ShortcutAction;
import com.baidu.mapframework.util.chain.ChainHandler;

public class ShortcutKeyHandler extends BaseHandler implements ChainHandler<Intent> {

    public static final String SHORTCUT_KEY = "shortcut_key";

    public ShortcutKeyHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Bundle extras = intent.getExtras();
        // Missing extras or a missing key return false so the next handler runs.
        if (extras == null || !extras.containsKey(SHORTCUT_KEY)) {
            return false;
        }
        ShortcutAction parser = new ShortcutAction(controller);
        parser.handleShortcut(extras);
        return true;
    }
}

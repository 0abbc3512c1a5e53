/*
 * Opens the page registered for a shortcut key carried in a bundle. The key must be non-empty and
 * known to ShortcutRegistry; otherwise an empty error is shown. For the "shortcut_nearby" key a
 * one-time statistics action is sent first. The page then opens with the bundle's "launch_mode"
 * string parsed into a launch mode and the whole bundle passed as page extras.
 */
package com.baidu.baidumaps.b.parser;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.ShortcutRegistry;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.mapframework.app.fpstack.FpPage;
import com.baidu.platform.comapi.statistics.StatisticsManager;

public class ShortcutAction extends BaseParser {

    public ShortcutAction(MapEntryController controller) {
        super(controller);
    }

    public void handleShortcut(Bundle bundle) {
        String shortcutKey = bundle.getString("shortcut_key");
        String launchMode = bundle.getString("launch_mode");
        // The emptiness test runs first, so the registry is never asked about a null key.
        if (!TextUtils.isEmpty(shortcutKey) && ShortcutRegistry.getInstance().isShortcut(shortcutKey)) {
            logNearbyClick(shortcutKey);
            launchShortcut(shortcutKey, launchMode, bundle);
        } else {
            controller.showError("");
        }
    }

    private void logNearbyClick(String shortcutKey) {
        if ("shortcut_nearby".equals(shortcutKey)) {
            StatisticsManager.getInstance().sendStatActionOnce("nmv_topn_clk");
        }
    }

    private void launchShortcut(String shortcutKey, String launchModeString, Bundle extras) {
        Class<? extends FpPage> pageClass = ShortcutRegistry.getInstance().getPageClass(shortcutKey);
        // The raw string, which may be null when the bundle lacks "launch_mode", is handed to
        // parseMode; how an absent value maps is decided there.
        LaunchModeHelper.LaunchMode launchMode = LaunchModeHelper.parseMode(launchModeString);
        PageAction pageAction = new PageAction(controller, launchMode);
        pageAction.openPage(pageClass, extras);
    }
}

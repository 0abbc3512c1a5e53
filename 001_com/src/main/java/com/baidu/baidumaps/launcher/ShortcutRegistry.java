/*
 * Maps shortcut category strings to the page classes they open. It is held as a lazily created
 * singleton and contains exactly two fixed entries, one for the nearby page and one for the
 * share-location page.
 */
package com.baidu.baidumaps.launcher;

import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;
import com.baidu.mapframework.app.fpstack.FpPage;

import java.util.HashMap;

public class ShortcutRegistry {
    public static final String SHARELOCATION_SHORTCUT = "shortcut_sharelocation";
    public static final String NEARBY_SHORTCUT = "shortcut_nearby";
    private HashMap<String, Class<? extends FpPage>> pages;

    public static ShortcutRegistry getInstance() {
        // The holder class is initialised on the first call, and the JVM's class initialisation
        // makes that creation happen once.
        return InstanceHolder.INSTANCE;
    }

    private ShortcutRegistry() {
        pages = new HashMap<>();

        pages.put(NEARBY_SHORTCUT, NearbyPage.class);
        pages.put(SHARELOCATION_SHORTCUT, SharelocationMainPage.class);
    }

    public boolean isShortcut(String category) {
        // Any category not registered, including null, returns false.
        return pages.containsKey(category);
    }

    public Class<? extends FpPage> getPageClass(String category) {
        // Returns null for any unknown category, so callers should check isShortcut first.
        return pages.get(category);
    }

    private static class InstanceHolder {
        private static final ShortcutRegistry INSTANCE = new ShortcutRegistry();
    }
}

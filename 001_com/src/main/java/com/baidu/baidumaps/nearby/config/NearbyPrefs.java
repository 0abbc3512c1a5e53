/*
 * Wraps the app's default SharedPrefs for the nearby feature: a first-arrival flag, a fixed travel
 * time window, and the set of hot names already clicked. Clicked names are stored as one
 * comma-joined string. They are loaded into an in-memory set on first use and written back in full
 * on each new click. getInstance returns one lazily created shared instance.
 */
package com.baidu.baidumaps.nearby.config;

import android.text.TextUtils;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.common.prefs.SharedPrefs;

import java.util.HashSet;
import java.util.Set;

public class NearbyPrefs {

    private static final String KEY = "first_arrive_travel_city";
    private static NearbyPrefs NearbyPrefsInstance;

    public static synchronized NearbyPrefs getInstance () {
        if (null == NearbyPrefsInstance) {
            NearbyPrefsInstance = new NearbyPrefs();
        }
        return NearbyPrefsInstance;
    }

    private static SharedPrefs getPrefs() {
        return SharedPrefs.getDefault(
                BaiduMapApplication.getInstance().getApplicationContext());
    }

    public final boolean isFirstArriveTravelCity() {
        // Defaults to true until false is stored.
        return getPrefs().getBoolean(KEY, true);
    }

    public final void setFirstArriveTravelCity(final boolean firstTime) {
        getPrefs().putBoolean(KEY, firstTime);
    }

    public static final long TRAVEL_START_MILLIS = 1366776000000L;
    public static final long TRAVEL_END_MILLIS   = 1367640000000L;

    public static boolean isTravelPeriod() {
        final long timeMillis = System.currentTimeMillis();
        // Inclusive at both ends, compared against the device clock in epoch milliseconds.
        return timeMillis >= TRAVEL_START_MILLIS && timeMillis <= TRAVEL_END_MILLIS;
    }

    private static final String HOT_CLICKED_KEY = "main_map_clicked_hot";
    
    public static final int FLAG_NONE = 0;

    private Set<String> hotClickedNames = null;

    public boolean isHotClicked(String name) {
        return loadHotClicked().contains(name);
    }

    private synchronized Set<String> loadHotClicked() {
        if (hotClickedNames == null) {
            hotClickedNames = new HashSet<String>();

            String list = getPrefs().getString(HOT_CLICKED_KEY, "");
            // A missing key yields the empty default, whose split gives one empty piece that the
            // check below drops.
            String[] data = list.split(",");
            for (String t : data) {
                if (!TextUtils.isEmpty(t))
                    hotClickedNames.add(t);
            }

        }
        return hotClickedNames;
    }

    public synchronized void recordHotClick(String name) {
        // Empty names and this literal title are never recorded, and a name already in the set is
        // not written again.
        if (TextUtils.isEmpty(name) || "酒店".equals(name)) return;

        Set<String> tempNames = loadHotClicked();
        if (tempNames.contains(name)) return;
        StringBuilder sb = new StringBuilder();
        // Rebuilds the whole stored string from the cached set plus the new name: {a, b} plus c
        // gives "a,b,c", in set iteration order.
        for (String s : tempNames) {
            sb.append(s).append(',');
        }
        sb.append(name);
        // The cache is updated along with the prefs, so isHotClicked sees the click at once.
        hotClickedNames.add(name);

        getPrefs().putString(HOT_CLICKED_KEY, sb.toString());
    }
}

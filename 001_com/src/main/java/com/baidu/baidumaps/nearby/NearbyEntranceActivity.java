package com.baidu.baidumaps.nearby;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.baidumaps.launcher.LaunchModeHelper;

/**
 * The "附近" launcher entry (switched on and off by NearbyRadarShortcutDialog): opens the nearby
 * page through the map's entry intent, as the nearby desktop shortcut does.
 */
public class NearbyEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("wherefrom", "NearbyShortcutEntrance");
        startActivity(LaunchModeHelper.createIntent("shortcut_nearby", LaunchModeHelper.LaunchMode.CLEAN_MODE, bundle));
        finish();
    }
}

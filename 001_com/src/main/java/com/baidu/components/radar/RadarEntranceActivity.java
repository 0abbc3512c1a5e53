package com.baidu.components.radar;

import android.app.Activity;
import android.os.Bundle;

/**
 * The radar launcher entry, switched on in place of the nearby entry by
 * NearbyRadarShortcutDialog: opens the radar screen.
 */
public class RadarEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadarManager.openRadarActivity(this);
        finish();
    }
}

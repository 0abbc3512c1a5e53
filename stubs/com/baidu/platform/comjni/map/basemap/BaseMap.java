// Stand-in for the native base map's query side: with no map data a query answers nothing.
package com.baidu.platform.comjni.map.basemap;

import android.os.Bundle;

public class BaseMap {
    public void query(Bundle bundle) {
    }
}

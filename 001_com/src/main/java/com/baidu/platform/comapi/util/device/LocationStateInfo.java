/*
 * Keeps the location manager obtained at init and reports whether the GPS or network provider is
 * on as 1, or 0 otherwise.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.location.LocationManager;

/** GPS与网络定位开关状态：1开启，0关闭 */
public class LocationStateInfo implements DeviceInfoCollector.Item {
    private LocationManager manager;

    @Override
    public void init(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public int getGpsState() {
        return state(LocationManager.GPS_PROVIDER);
    }

    public int getNetLocState() {
        return state(LocationManager.NETWORK_PROVIDER);
    }

    private int state(String provider) {
        // Before init the manager is null, so both getters report 0 instead of throwing.
        return manager != null && manager.isProviderEnabled(provider) ? 1 : 0;
    }
}

// Host stand-in for the device's GPS status service. Robolectric refuses the GpsStatus listener
// calls on every SDK past 30; a device accepts them from an app that targets SDK 30 or lower (as
// this one does) and refuses them from newer apps. Everything else is Robolectric's location service.
package com.baidu.navi.location;

import android.content.pm.ApplicationInfo;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.LinkedHashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> listeners = new LinkedHashSet<GpsStatus.Listener>();

    private static void checkTarget() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.targetSdkVersion > 30) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
        listeners.remove(listener);
    }

    /** Sends a GPS status event (GpsStatus.GPS_EVENT_*) to the listeners, as the device does. */
    public void sendGpsStatusEvent(int event) {
        for (GpsStatus.Listener l : listeners.toArray(new GpsStatus.Listener[0])) {
            l.onGpsStatusChanged(event);
        }
    }
}

/*
 * Runs a callback once a device location is available. Each locate call starts the location
 * manager and calls back at once if a fix already exists. Otherwise it shows a waiting toast and
 * registers a one-shot listener that fires the callback on the first location update. Registered
 * listeners are remembered so that unregisterAll can detach any that have not fired yet.
 */
package com.baidu.baidumaps.launcher;

import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.SdkBootstrap;

import java.util.LinkedList;
import java.util.List;

public class LocationWaiter {
    /**
     * Keeps every listener that locate registered, so unregisterAll can remove them later; entries
     * are never taken out of this list.
     */
    private List<LocationListener2> listeners;

    public interface Callback {
        public void onReady();
    }

    public LocationWaiter() {
        listeners = new LinkedList<LocationListener2>();
    }

    public void locate(final Callback callback) {
        final LocationManager2 locationManger = LocationManager2.getInstance();
        // The manager is started before the availability check so that a waiting listener can
        // receive updates.
        locationManger.start(SdkBootstrap.getContext());
        if (locationManger.isLocationAvailable()) {
            callback.onReady();
        } else {
            Toast.makeText(SdkBootstrap.getContext(), R.string.waiting_location,
                            Toast.LENGTH_LONG).show();

            LocationListener2 listener = new LocationListener2() {
                @Override
                public void onLocationChanged(
                                LocationManager2.LocationInfo locData) {
                    // The listener detaches itself before calling back, so onReady runs at most
                    // once per listener even if more updates arrive.
                    locationManger.removeListener(this);

                    callback.onReady();
                }

                @Override
                public CoordType getCoordType() {
                    // Locations are requested in the BD09 coordinate type.
                    return CoordType.CoordType_BD09;
                }
            };

            listeners.add(listener);
            locationManger.addListener(listener);
        }
    }

    /**
     * Also removes listeners that have already fired; release in the controller calls this before
     * dropping the waiter.
     */
    public void unregisterAll() {
        for (LocationListener2 listener : listeners) {
            LocationManager2.getInstance().removeListener(listener);
        }
    }
}

// Stand-in for the location SDK's client: registerLocationListener/unregisterLocationListener,
// setLocationOption, start/stop, isStarted, requestLocation (a fix now); a(boolean) is accepted
// and unused. Fixes come from Android's LocationManager (network, plus GPS when the option asks
// for it) in wgs84 and reach listeners as BDLocation (bd09ll or bd09) on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.platform.comjni.base.location.NativeLocation;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void a(boolean flag) {
    }

    public void setLocationOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            request();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        request();
    }

    public void stop() {
        started = false;
        manager.removeUpdates(this);
    }

    /**
     * Hands on the last known fix at once, even while the client is stopped, and returns nothing;
     * the SDK's requestLocation returns a status code and starts no request while the client is
     * not started.
     */
    public void requestLocation() {
        try {
            Location last = manager.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER
                    : LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void request() {
        manager.removeUpdates(this);
        long interval = Math.max(1000, option.scanSpan);
        List<String> providers = manager.getProviders(true);
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (providers.contains(provider) && (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider))) {
                try {
                    manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Android gives wgs84; the SDK hands fixes in bd09ll degrees or bd09 map units
        double[] ll = NativeLocation.toBd09ll(loc.getLongitude(), loc.getLatitude(), "wgs84");
        double lat = ll[1];
        double lon = ll[0];
        // Every coordType other than "bd09", "gcj02" included, is handed out here as bd09ll
        // degrees, whereas the SDK hands out gcj02 coordinates when they are asked for.
        if ("bd09".equals(option.coordType)) {
            double[] mc = GeoUtils.toMapUnits(lon, lat);
            lon = mc[0];
            lat = mc[1];
        }
        Bundle extras = loc.getExtras();
        BDLocation bd = new BDLocation(LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? 61 : 161,
                lat, lon, loc.getSpeed(), loc.getAccuracy(), loc.getBearing(),
                extras == null ? 0 : extras.getInt("satellites"));
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(bd);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

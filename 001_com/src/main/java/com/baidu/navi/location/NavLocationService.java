/*
 * Collects position fixes, provider and satellite status, NMEA sentences and motion sensor
 * readings, and forwards them to the NavEngine and NaviGuideManager, sourced either from the
 * system GPS provider or from a TrackManager playback. The process-wide singleton is created by
 * getInstance and torn down by release. start picks the source from the session's locate mode, and
 * stopUpdates checks that mode again when shutting down. Both sources route their callbacks
 * through the same private handle* methods, so playback and live GPS share the state kept in
 * NaviState, LocationHolder and this object's counters.
 */
package com.baidu.navi.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.LocationHolder;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.control.NaviGuideManager.NaviState;
import com.baidu.navi.util.DialogHelper;
import com.baidu.navi.util.Logger;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Feeds location, GPS status, NMEA and sensor data to the {@link NavEngine}, either from the
 * system GPS provider or from a recorded track.
 */
public class NavLocationService implements SensorEventListener {

    /**
     * Locate mode value that selects track playback; mode 1 selects the system GPS provider and
     * sensors, and any other mode starts nothing.
     */
    private final static int TRACK_MODE = 3;

    private LocationManager locationManager = null;

    private TrackManager trackManager = null;
    
    private ProviderHandler providerListener = null;

    private GpsStatusHandler gpsStatusHandler = null;

    private NmeaHandler nmeaHandler = null;

    private long lastNmeaTime = 0;

    /**
     * Gap in milliseconds between NMEA callbacks that ends the current batch; a sentence arriving
     * within 100 ms of the previous one joins the same batch.
     */
    private int nmeaIntervalMs = 100;

    /**
     * True until the first non-empty NMEA sentence is seen; that sentence starts the buffer only
     * if it is a $GPGSV line.
     */
    private boolean firstSentence = true;

    /**
     * Concatenation of the trimmed sentences of the batch being collected.
     */
    private StringBuffer nmeaBuffer = new StringBuffer("");

    /**
     * Marks whether the batch being collected already holds a $GPGGA sentence; hasGsa and hasRmc
     * do the same for $GPGSA and $GPRMC, and a batch is kept only when all three are set.
     */
    private boolean hasGga = false;

    private boolean hasGsa = false;

    private boolean hasRmc = false;

    /**
     * Last complete NMEA batch; it stays null until one batch passes the completeness check, and
     * handleLocation forwards it with every fix.
     */
    private String lastNmea = null;

    private SensorManager sensorManager = null;

    /**
     * Latest accelerometer reading, combined with each orientation event; it holds zeros until the
     * first accelerometer event arrives.
     */
    public float[] accelerometerValues = new float[3];

    /**
     * Reused GpsStatus so that later satellite updates refill the same object.
     */
    private GpsStatus gpsStatus;

    /**
     * Satellites used in the last fix; track playback presets it to 7, and checkGpsEnabled treats
     * 3 or more as located.
     */
    private int satelliteCount = 0;

    /**
     * Satellite status events since the last location fix; handleLocation resets it to 0.
     */
    private int updateCount = 0;

    private Timer timer;

    /**
     * Guards scheduleZeroFix so at most one delayed task is pending at a time.
     */
    private boolean timerPending;

    private static volatile NavLocationService instance = null;

    private static final String TAG = NavLocationService.class
            .getSimpleName();

    /**
     * Stops a repeated startTrack on the same instance from creating a second TrackManager.
     */
    private boolean trackStarted = false;

    /**
     * Double-checked locking; the volatile field makes sure another thread never sees a partly
     * built instance.
     */
    public static NavLocationService getInstance() {
        if (instance == null) {
            synchronized (NavLocationService.class) {
                if (instance == null) {
                    instance = new NavLocationService();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the location source selected by the current locate mode: track playback, or the
     * system GPS provider together with the sensors.
     */
    public void start() {
        int locateMode = NaviSession.getInstance().getNavLocateMode();
        if (TRACK_MODE == locateMode) {
            startTrack();
        } else if (1 == locateMode) {
            startSystemGps();
            startSensors();
        }
    }

    /**
     * Subscribes to location, GPS status and NMEA callbacks from the system LocationManager.
     */
    private void startSystemGps() {
        Logger.debug(TAG, "[系统]定位服务开启");
        // Removes any earlier listeners so that a second start does not leave duplicate
        // subscriptions behind.
        if (locationManager != null && providerListener != null) {
            locationManager.removeUpdates(providerListener);
            locationManager.removeGpsStatusListener(gpsStatusHandler);
            locationManager.removeNmeaListener(nmeaHandler);
        }
        providerListener = new ProviderHandler();

        locationManager = (LocationManager) BaiduMapApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for GPS fixes at most every 200 ms, with no minimum distance; if this throws, a
            // toast is shown and the status and NMEA listeners are still added below.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    200, 0.f, providerListener);
        } catch (Exception e) {
            DialogHelper.showToast(BaiduMapApplication.getInstance(), "GPS device not exist!");
        }

        gpsStatusHandler = new GpsStatusHandler();

        locationManager.addGpsStatusListener(gpsStatusHandler);

        nmeaHandler = new NmeaHandler();

        locationManager.addNmeaListener(nmeaHandler);
    }

    /**
     * Registers this object for accelerometer and orientation events at UI rate; both go to
     * onSensorChanged.
     */
    private void startSensors() {
        Logger.debug(TAG, "[system]onSENSORINIT");
        if (sensorManager == null) {
            sensorManager = (SensorManager) BaiduMapApplication.getInstance()
                    .getSystemService(Context.SENSOR_SERVICE);
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);

        Sensor sensor1 = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, sensor1, SensorManager.SENSOR_DELAY_UI);
    }
    
    /**
     * Creates the playback source and connects its callbacks to the same handlers that live GPS
     * uses; NaviState.gpsOverride is set at once because playback is treated as located.
     */
    private void startTrack() {
        Logger.debug(TAG, "[轨迹]定位服务开启");
        if (!trackStarted) {
            // Track playback starts with 7 satellites in use
            satelliteCount = 7;
            trackManager = new TrackManager();
            trackManager.setLocationListener(new TrackLocationHandler());
            trackManager.setGpsListener(new TrackGpsHandler());
            trackManager.start();
            trackStarted = true;
            NaviState.gpsOverride = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The event array is copied because the platform may reuse it for later events.
        float[] values = event.values.clone();

        int type = event.sensor.getType();
        // 根据加速度和地磁场信息得到姿态
        if (type == Sensor.TYPE_ORIENTATION) {
            // Sends the cached accelerometer values with azimuth, negated roll (values[2]) and
            // negated pitch (values[1]), in that order.
            NavEngine.getInstance().updateSensor(accelerometerValues[0], accelerometerValues[1],
                    accelerometerValues[2], values[0], -values[2], -values[1]);
        }
        if (type == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = values.clone();
        }
    }

    /**
     * Out of service and temporarily unavailable both push an all-zero fix stamped with the
     * current time; available only marks the state as located.
     */
    private void handleStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Logger.info("gps", "LocationListener OUT_OF_SERVICE!");
                NavEngine.getInstance().updateLocationGps(0, 0, 0, 0, 0, 0, System.currentTimeMillis());
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Logger.info("gps",
                        "LocationListener TEMPORARILY_UNAVAILABLE!");
                NavEngine.getInstance().updateLocationGps(0, 0, 0, 0, 0, 0, System.currentTimeMillis());

                break;
            case LocationProvider.AVAILABLE:
                Logger.info("gps", "LocationListener AVAILABLE!");
                NaviState.gpsOverride = true;
                break;
            default:
                break;
        }
    }

    /**
     * Records that the provider is on and passes message 1 to NaviGuideManager;
     * handleProviderDisabled passes 0 and also clears the located state.
     */
    private void handleProviderEnabled(String provider) {
        Logger.info("gps", "LocationListener onProviderEnabled!");
        NaviState.gpsEnabled = true;
        NaviGuideManager.getInstance().sendWhat(1);
    }

    private void handleProviderDisabled(String provider) {
        Logger.info("gps", "LocationListener onProviderDisabled!");
        NaviState.gpsEnabled = false;
        NaviState.gpsOverride = false;

        NaviGuideManager.getInstance().sendWhat(0);

    }

    /**
     * Resets updateCount, publishes the fix in LocationHolder, sends it to the engine followed by
     * the latest NMEA batch, and marks the state as located.
     */
    private void handleLocation(Location location) {
        Logger.info("gps", "LocationListener onLocationChanged!");
        updateCount = 0;
        if (location != null) {

            // A missing accuracy is sent as 0.
            float GpsAccu = 0;
            if (location.hasAccuracy()) {
                GpsAccu = location.getAccuracy();
            }
            float GpsAngle = location.getBearing();

            LocationHolder.location = location;

            Logger.debug(TAG, "longtitude = " + location.getLongitude() + ",latitude = " + location.getLatitude()
                    + ", speed = " + location.getSpeed() + ", Angle = " + GpsAngle + ", Accuracy = " + GpsAccu + 
                    ", altitude = " + location.getAltitude() + ", time = " + location.getTime());

            NavEngine.getInstance().updateLocationGps(location.getLongitude(),
                    location.getLatitude(), location.getSpeed(), GpsAngle,
                    GpsAccu, location.getAltitude(), location.getTime());
            NavEngine.getInstance().updateNmea(lastNmea);

            NaviState.gpsOverride = true;

            NaviGuideManager.getInstance().setLocation(
                    location.getLongitude(), location.getLatitude(), true);
        }

    }
    
    /**
     * Start and stop clear the located state, and stop also drops the held location; a first fix
     * sets it. Satellite status events recount the satellites and report the count to the UI.
     */
    private void handleGpsEvent(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                Logger.info("gps", "GpsStatus.Listener GPS_EVENT_STARTED!");
                if (NaviState.gpsOverride) {
                    NaviState.gpsOverride = false;
                }
            break;

            case GpsStatus.GPS_EVENT_STOPPED:
                Logger.info("gps", "GpsStatus.Listener GPS_EVENT_STOPPED!");

                if(LocationHolder.location!=null){
                    LocationHolder.location=null;
                }
                NaviState.gpsOverride = false;

            break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Logger.info("gps", "GpsStatus.Listener GPS_EVENT_FIRST_FIX!");
                NaviState.gpsOverride = true;

            break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                if (locationManager == null) {
                    locationManager = (LocationManager) BaiduMapApplication
                            .getInstance().getSystemService(
                                    Context.LOCATION_SERVICE);
                }

                // getGpsStatus(null) creates the object on the first call; later calls refill the
                // same instance.
                if (locationManager != null) {
                    if (gpsStatus == null) {
                        gpsStatus = locationManager.getGpsStatus(null);
                    } else
                        locationManager.getGpsStatus(gpsStatus);
                }

                Iterable<GpsSatellite> satellites = gpsStatus
                        .getSatellites();

                Iterator<GpsSatellite> iterator = satellites.iterator();
                // Counts only satellites used in the fix; this local shadows the field and is
                // copied into it below.
                int satelliteCount = 0;
                while (iterator.hasNext()) {
                    GpsSatellite satellite = iterator.next();
                    if (satellite.usedInFix()) {
                        ++satelliteCount;
                    }
                }

                ++updateCount;
                this.satelliteCount = satelliteCount;

                // Sends message 4 with the count in arg1. While not located, any count of 3 or
                // more is shown as 2; for example, 5 used satellites show 2 until gpsOverride
                // becomes true, then 5.
                if (LocationHolder.handler != null) {

                    if (!NaviState.gpsOverride
                            && this.satelliteCount >= 3) {
                        Logger.debug(TAG,
                                "[策略]当GPS未定位成功并且卫星数>=3时不更新卫星数，固定显示为2");
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.arg1 = 2;
                        LocationHolder.handler.sendMessage(msg);

                    } else {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.arg1 = this.satelliteCount;

                        LocationHolder.handler.sendMessage(msg);
                    }

                }
            break;

            default:
            break;
        }
    }
    
    /**
     * After 500 ms, pushes an all-zero fix and clears the located state; while a task is pending,
     * further calls do nothing.
     */
    private synchronized void scheduleZeroFix() {
        if (!timerPending) {
            timerPending = true;
            if (timer == null) {
                timer = new Timer("nav-gps-timer");
            }
            // Pushes an empty position to the engine after a short delay.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    NavEngine.getInstance().updateLocationGps(0, 0, 0, 0, 0, 0, System.currentTimeMillis());
                    if (NaviState.gpsEnabled && !NaviState.gpsIgnored) {
                        boolean located = NaviState.gpsOverride;
                    }
                    NaviState.gpsOverride = false;
                    timerPending = false;
                }
            }, 500);
        }
    }

    /**
     * Refreshes NaviState from the provider setting: if enabled, the state counts as located only
     * when the last satellite count is 3 or more (2 gives false); if disabled or the check throws,
     * GPS is marked as disabled.
     */
    public void checkGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) BaiduMapApplication
                    .getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                NaviState.gpsEnabled = true;
                if (satelliteCount >= 3) {
                    NaviState.gpsOverride = true;
                } else {
                    NaviState.gpsOverride = false;
                }
            } else {
                NaviState.gpsEnabled = false;
            }
        } catch (Exception e) {
            NaviState.gpsEnabled = false;
        }
    }
    
    private class ProviderHandler implements LocationListener {

        @Override
        public void onStatusChanged(String name, int status, Bundle extras) {
            Logger.debug(TAG, "[system]onStatusChanged");
            handleStatusChanged(name, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.debug(TAG, "[system]onProviderEnabled");
            handleProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.debug(TAG, "[system]onProviderDisabled");
            handleProviderDisabled(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Logger.debug(TAG, "[system]onLocationChanged");
            handleLocation(location);
        }

    }

    private class GpsStatusHandler implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {
            Logger.debug(TAG, "[system]onGpsStatusChanged");
            handleGpsEvent(event);
        }
    }

    /**
     * Groups NMEA sentences into batches by arrival gap and keeps the last batch that holds GGA,
     * GSA and RMC and begins with GSV.
     */
    private class NmeaHandler implements GpsStatus.NmeaListener {

        @Override
        public void onNmeaReceived(long timestamp, String nmeaStr) {
            // Empty sentences are skipped and do not update lastNmeaTime.
            if (!TextUtils.isEmpty(nmeaStr)) {
                long _timestamp = System.currentTimeMillis();
                if (firstSentence) {
                    if (nmeaStr.startsWith("$GPGSV")) {
                        nmeaBuffer.append(nmeaStr.trim());
                    }
                    firstSentence = false;
                } else {
                    // Within the 100 ms window, GGA, GSV, RMC and GSA sentences are appended and
                    // other types are dropped.
                    if (_timestamp - lastNmeaTime < nmeaIntervalMs) {

                        if (nmeaStr.startsWith("$GPGGA")) {
                            hasGga = true;
                            nmeaBuffer.append(nmeaStr.trim());
                        } else if (nmeaStr.startsWith("$GPGSV")) {
                            nmeaBuffer.append(nmeaStr.trim());
                        } else if (nmeaStr.startsWith("$GPRMC")) {
                            nmeaBuffer.append(nmeaStr.trim());
                            hasRmc = true;
                        } else if (nmeaStr.startsWith("$GPGSA")) {
                            nmeaBuffer.append(nmeaStr.trim());
                            hasGsa = true;
                        }

                    } else {

                        // A gap of 100 ms or more closes the batch, but the arriving sentence is
                        // first appended to the old batch if it is one of the four types.
                        if (nmeaStr.startsWith("$GPGGA")) {
                            hasGga = true;
                            nmeaBuffer.append(nmeaStr.trim());
                        }

                        if (nmeaStr.startsWith("$GPGSA")) {
                            hasGsa = true;
                            nmeaBuffer.append(nmeaStr.trim());
                        }

                        if (nmeaStr.startsWith("$GPRMC")) {
                            hasRmc = true;
                            nmeaBuffer.append(nmeaStr.trim());
                        }

                        if (nmeaStr.startsWith("$GPGSV")) {
                            nmeaBuffer.append(nmeaStr.trim());
                        }

                        // For example, GSV at 0 ms, then GGA, GSA and RMC within 100 ms each, and
                        // GSV again 1 s later: the batch ends with the new GSV and is saved,
                        // because it begins with GSV and has all three flags.
                        if (hasGga && hasGsa && hasRmc
                                && nmeaBuffer.toString().startsWith("$GPGSV")) {
                            lastNmea = nmeaBuffer.toString();
                        }

                        // Starts a new batch; only a GSV sentence carries over as its first line,
                        // so a batch opened by any other type is later discarded by the startsWith
                        // check.
                        nmeaBuffer.delete(0, nmeaBuffer.length());
                        hasGga = false;
                        hasGsa = false;
                        hasRmc = false;
                        if (nmeaStr.startsWith("$GPGSV")) {

                            nmeaBuffer.append(nmeaStr.trim());
                        }
                    }
                }
                // Uses the wall clock, not the callback's timestamp, for the gap measure.
                lastNmeaTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Adapts playback callbacks to the shared handlers, so track data takes the same path as live
     * GPS.
     */
    private class TrackLocationHandler implements TrackManager.TrackLocationListener {
        @Override
        public void onStatusChanged2(String name, int status, Bundle extras) {
            Logger.debug(TAG, "[Track]onStatusChanged");
            handleStatusChanged(name, status, extras);
        }

        @Override
        public void onProviderEnabled2(String provider) {
            Logger.debug(TAG, "[Track]onProviderEnabled");
            handleProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled2(String provider) {
            Logger.debug(TAG, "[Track]onProviderDisabled");
            handleProviderDisabled(provider);
        }

        @Override
        public void onLocationChanged2(Location location) {
            Logger.debug(TAG, "[Track]onLocationChanged");
            handleLocation(location);
        }

    }

    private class TrackGpsHandler implements TrackManager.TrackGpsListener {
        @Override
        public void onGpsEvent(int event) {
            Logger.debug(TAG, "[Track]onGpsStatusChanged");
            handleGpsEvent(event);
        }
    }

    /**
     * Stops the active source and the timer, then clears the singleton so the next getInstance
     * builds a fresh object.
     */
    public static void release() {
        if (instance != null) {
            synchronized (NavLocationService.class) {
                if (instance != null) {
                    instance.stopUpdates();
                    instance.stopTimer();
                }
            }
        }
        instance = null;
    }

    /**
     * Chooses what to stop from the locate mode at the time of the call.
     */
    private void stopUpdates() {
        if (TRACK_MODE == NaviSession.getInstance().getNavLocateMode()) {
            Logger.debug(TAG, "[轨迹]定位服务关闭");
            if (trackManager != null) {
                trackManager.stop();
            }
        } else if (1 == NaviSession.getInstance().getNavLocateMode()) {
            Logger.debug(TAG, "[系统]定位服务关闭");
            if (locationManager != null) {
                locationManager.removeUpdates(providerListener);

                locationManager.removeGpsStatusListener(gpsStatusHandler);

                locationManager.removeNmeaListener(nmeaHandler);
                sensorManager.unregisterListener(this);
            }
        }
    }

    /**
     * Cancelling the timer discards any pending zero-fix task; setting it to null lets
     * scheduleZeroFix create a new one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    public void setTrackFlag(boolean flag) {
        if (trackManager != null) {
            trackManager.setFlag(flag);
        }
    }
    
    public boolean isTrackEnabled() {
        return trackManager != null ? trackManager.isEnabled() : false;
    }
    
    public void setTrackInterval(int interval) {
        if (trackManager != null) {
            trackManager.setInterval(interval);
        }
    }
    
    /**
     * Returns 800 when no TrackManager exists.
     */
    public int getTrackInterval() {
        return trackManager != null ? trackManager.getInterval() : 800;
    }
    
    /**
     * Creates a TrackManager lazily if none exists; it has no listeners and is not started.
     */
    public boolean isTrackActive() {
        if (trackManager == null) {
            trackManager = new TrackManager();
        }
        return trackManager.isActive();
    }
    
    /**
     * Returns null outside track mode; in track mode it relies on startTrack having created the
     * TrackManager. getTrackState works the same way.
     */
    public Bundle getTrackExtras() {
        if (TRACK_MODE != NaviSession.getInstance().getNavLocateMode()) {
            return null;
        }
        return trackManager.getExtras();
    }
    
    public Bundle getTrackState() {
        if (TRACK_MODE != NaviSession.getInstance().getNavLocateMode()) {
            return null;
        }
        return trackManager.getState();
    }
    
}

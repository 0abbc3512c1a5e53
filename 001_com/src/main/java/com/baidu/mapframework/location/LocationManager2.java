/*
 * Keeps one process-wide location fix from the location SDK's LocationClient and fans each
 * accepted update out to registered listeners. getInstance lazily builds the singleton and its
 * client options. start(Context) must then create, register and start the client, and stop tears
 * it down. The nested receiver writes each accepted fix into the shared static currentLocation,
 * then hands every listener its own copy, converted to that listener's coordinate system where
 * needed. getLocation gives a similar snapshot on demand, and LocationInfo renders itself as JSON
 * describing a location arrow and an optional direction wheel.
 */
package com.baidu.mapframework.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapframework.location.LocationListener2.CoordType;
import com.baidu.platform.comapi.coord.NativeCoordConverter;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.CoordinateConverter;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager2 {
    static final String TAG = LocationManager2.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Static and shared by all callers; add, remove and the receiver's snapshot all lock on this
     * list itself.
     */
    static List<LocationListener2> listeners = new ArrayList<LocationListener2>();
    /**
     * One instance updated in place by the receiver; it starts at -1/-1 with locType 0, so
     * isLocationAvailable is false until the first accepted fix.
     */
    private static LocationInfo currentLocation = new LocationInfo();
    private static LocationInfo convertedLocation = new LocationInfo(); // 为避免重复创建
    private static LocationManager2 instance = null; // 单例本身

    // Android接口对象
    private static LocationClientOption locationOption = null;
    /**
     * The coordinate system requested from the client and stored in currentLocation; conversions
     * in getLocation and the receiver are measured against it.
     */
    private static final CoordType coordType = CoordType.CoordType_BD09;

    Context context = null;
    /**
     * Set by start and cleared by stop, so a non-null value means a client has been created and
     * not yet stopped.
     */
    LocationClient locationClient = null;
    LocationReceiver locationReceiver = null;

    /**
     * Returns a copy of the current fix, converted when type differs from coordType; a null type
     * or BD09 returns the stored coordinates tagged BD09, while BD09LL goes through toBd09ll and
     * is tagged BD09LL.
     */
    public final LocationInfo getLocation(CoordType type) {
        GeoPoint geoPoint = null;

        if (type != null && type != coordType) {
            if ((type != null) && (type != coordType)) {
                // GeoPoint takes latitude first, then longitude.
                GeoPoint srcPoint = new GeoPoint(
                        currentLocation.latitude,
                        currentLocation.longitude);

                if (type == CoordType.CoordType_BD09) {
                    geoPoint = CoordinateConverter
                            .toBd09(srcPoint);
                } else if (type == CoordType.CoordType_BD09LL) {
                    geoPoint = CoordinateConverter
                            .toBd09ll(srcPoint);
                }
            }
        }

        convertedLocation = currentLocation.copy();
        // geoPoint is non-null only after a conversion ran, so its values replace the copied
        // coordinates and the requested type is recorded.
        if (geoPoint != null) {
            convertedLocation.longitude = geoPoint.getLongitudeE6();
            convertedLocation.latitude = geoPoint.getLatitudeE6();
            convertedLocation.coordType = type;
        } else {
            // 未转坐标，获取当前位置
            convertedLocation.longitude = currentLocation.longitude;
            convertedLocation.latitude = currentLocation.latitude;
            convertedLocation.coordType = coordType;
        }
        return convertedLocation;
    }

    /**
     * Creates the singleton on first call; the constructor only prepares options, so
     * start(Context) must follow before any fix arrives.
     */
    public static LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
        }
        return instance;
    }

    public void addListener(LocationListener2 listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    /**
     * Builds the receiver and the option set; locationOption is static, so this replaces any
     * earlier options.
     */
    private LocationManager2() {
        if (locationReceiver == null) {
            locationReceiver = new LocationReceiver();
        }
        locationOption = new LocationClientOption();
        // 设置定位参数
        if (coordType.equals(CoordType.CoordType_BD09)) {           // 定位数据为bd09坐标系 
            locationOption.setCoordType("bd09");
        } else if (coordType.equals(CoordType.CoordType_BD09LL)) {  // 定位数据为bd09ll坐标系
            locationOption.setCoordType("bd09ll");
        }
        locationOption.setScanSpan(3000);                    // 设置发起定位请求的间隔时间为3000ms
        locationOption.setAddrType("detail");
        locationOption.setServiceName("com.baidu.BaiduMap.service");
        locationOption.b(true);
        // The product name carries the app's software version taken from DeviceInfo.
        locationOption.setProdName("Example_mapapp_" + DeviceInfo.getInstance().getSoftVersion());
    }
    
    /**
     * Runs only when no context or no client is held; after stop clears locationClient, a new call
     * builds a fresh client with the given context.
     */
    public void start(Context context) {
        if(this.context == null || locationClient == null) {
            this.context = context;
            locationClient = new LocationClient(context);
            // The receiver is registered before start so the first fix already reaches it.
            locationClient.registerLocationListener(locationReceiver);
            locationClient.a(true);
            // 设置使用GPS
            setUseGps(true);
            locationClient.start();
        }
    }

    /**
     * Dropped without effect before start() or while locationClient.isStarted() is false.
     */
    public void requestLocation() {
        // Re-enables GPS and restores the 3000 ms span before asking for a fix, undoing the 100 ms
        // network-only setting of requestNetworkLocation.
        if (locationOption != null && locationClient != null && locationClient.isStarted()) {
            locationOption.setOpenGps(true);
            locationOption.setScanSpan(3000);
            locationClient.setLocationOption(locationOption);
            locationClient.requestLocation();
        }
    }

    /**
     * Switches the shared options to network-only with a 100 ms span and applies them without
     * requesting a fix; the setting holds until requestLocation or setUseGps changes it.
     */
    public void requestNetworkLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationOption.setOpenGps(false); // 不用卫星
            locationOption.setScanSpan(100); // 设置发起定位请求的间隔时间
            locationClient.setLocationOption(locationOption);
        }
    }

    /**
     * Clears locationClient after stopping it, so a later start() creates and starts a new client.
     */
    public void stop() {
        // Acts only while the client is started; otherwise the client reference stays, and start
        // does nothing while a context is also held.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unregisterLocationListener(locationReceiver);
            locationClient.stop();
            locationClient = null;
        }
    }
    
    /**
     * Has no effect before start; it changes only the GPS flag and keeps whatever scan span was
     * last set.
     */
    public void setUseGps(boolean turnOn) {
        if (locationClient != null) {
            locationOption.setOpenGps(turnOn);
            locationClient.setLocationOption(locationOption);
        }
    }

    /**
     * True once the receiver has accepted any fix, because it stores only these four types.
     */
    public boolean isLocationAvailable() {
        return currentLocation != null
                && (currentLocation.locType == 61
                        || currentLocation.locType == 161
                        || currentLocation.locType == 66
                        || currentLocation.locType == 68);
    }

    /**
     * Checks types 66 and 68 only, a subset of those the receiver accepts.
     */
    public boolean isGpsLocated() {
        return currentLocation != null
                && (currentLocation.locType == 66
                 || currentLocation.locType == 68);        
    }
    
    /**
     * Static nested class, so it reaches the manager's state only through the static fields.
     */
    static class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            int loctype = location.getLocType();
            
            // 类型68的位置需额外校验
            if((loctype == 68) && (!location.isValid())){
            	return;
            }
            
            // 信息有效性判断
            if (loctype == 61 
            		|| loctype == 161 
            		|| loctype == 66 
            		|| loctype == 68) {

                currentLocation.locType = loctype;
                currentLocation.latitude = location.getLatitude();
                currentLocation.longitude = location.getLongitude();
                currentLocation.speed = location.getSpeed();
                // 此处取2000和定位精度较小值
                currentLocation.radius = Math.min(2000, location.getRadius());
                currentLocation.direction = location.getDirection();
                currentLocation.satelliteNumber = location.getSatelliteNumber();
                currentLocation.coordType = coordType;
                
                // Shared across the loop and reset after each use, so one listener's converted
                // point never reaches the next.
                GeoPoint geopt = null;
                
                ArrayList<LocationListener2> listenerscp = null;
                // The snapshot lets callbacks run outside the lock, so a listener may add or
                // remove listeners during onLocationChanged without disturbing the loop.
                synchronized (listeners) {
                    listenerscp = new ArrayList<LocationListener2>(listeners);
                }
                if (listenerscp != null) {
                    for (LocationListener2 listener : listenerscp) {
                        if (listener != null) {
                            CoordType type = listener.getCoordType();
                            // A listener reporting a null coordinate type gets no callback.
                            if (type != null) {
                                if (type != coordType) {
                                    // Built from the raw SDK values, which match what was just
                                    // stored in currentLocation.
                                    GeoPoint srcPoint = new GeoPoint(
                                            location.getLatitude(),
                                            location.getLongitude());
                                    
                                    if ((coordType == CoordType.CoordType_BD09) 
                                            && (type == CoordType.CoordType_BD09LL)) {
                                        geopt = CoordinateConverter
                                                .toBd09ll(srcPoint);
                                    } else if ((coordType == CoordType.CoordType_BD09LL)
                                            && (type == CoordType.CoordType_BD09)) {
                                        geopt = CoordinateConverter
                                                .toBd09(srcPoint);
                                    }
                                }
                                // Each listener gets its own copy, so changing it affects neither
                                // other listeners nor the shared fix.
                                LocationInfo tmpLoc = currentLocation.copy();
                                if (geopt != null) {
                                    tmpLoc.longitude = geopt.getLongitudeE6();
                                    tmpLoc.latitude = geopt.getLatitudeE6();
                                    tmpLoc.coordType = type;
                                    
                                    geopt = null;
                                } else {
                                    tmpLoc.longitude = currentLocation.longitude;
                                    tmpLoc.latitude = currentLocation.latitude;
                                    tmpLoc.coordType = coordType;
                                }
                                // Called in turn on the thread that delivered onReceiveLocation,
                                // so a slow listener delays the rest.
                                listener.onLocationChanged(tmpLoc);
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * POI results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            //Do nothing
        }
    }
    
    /**
     * Mutable value holder; defaults are -1/-1 coordinates, locType 0 and BD09.
     */
    public static class LocationInfo implements Cloneable {
        public double latitude = -1;
        public double longitude = -1;
        public float speed;
        public float radius;
        public float direction;
        public int satelliteNumber;
        public int locType;
        public CoordType coordType = CoordType.CoordType_BD09;

        /**
         * Delegates to copy, so despite its signature it never throws CloneNotSupportedException.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public LocationInfo copy() {
            LocationInfo newLoc = new LocationInfo();
           // Locks on the source so the fields are read under one monitor.
           synchronized (this) {
               newLoc.radius = this.radius;
               newLoc.direction = this.direction;
               newLoc.latitude = this.latitude;
               newLoc.longitude = this.longitude;
               newLoc.satelliteNumber = this.satelliteNumber;
               newLoc.speed = this.speed;
               newLoc.locType = this.locType;
               newLoc.coordType = this.coordType;
               return newLoc;
           }
        }
        
        /**
         * Builds {"type":0,"data":[arrow, optional wheel]}; for BD09LL the native converter maps
         * lon/lat to a point, otherwise coordinates are truncated to int, so longitude 12958160.7
         * gives ptx 12958160.
         */
        public String toJsonWithWheel(boolean bShowWheel) {
            
            Point arrowPoint = null;
            JSONObject dataset = new JSONObject( );
            JSONArray jsonarray = new JSONArray();
            JSONObject ele = new JSONObject();
            JSONObject eleOut = new JSONObject();
            if(coordType == CoordType.CoordType_BD09LL) {
                arrowPoint = NativeCoordConverter
                        .getInstance()
                        .convert((float) longitude, (float) latitude, "bd09ll");
            }
            try {
                dataset.put("type", 0);

                if(arrowPoint != null) {
                    ele.put("ptx", arrowPoint.x);
                    ele.put("pty", arrowPoint.y);
                } else {
                    ele.put("ptx", (int)longitude);
                    ele.put("pty", (int)latitude);
                }
                // Uses the fix's real direction and icon ids 28/29, where toJson uses direction 0
                // and ids 26/27.
                ele.put("radius", radius);
                ele.put("direction", direction);
                ele.put("iconarrownor", "NormalLocArrow");
                ele.put("iconarrownorid", 28);
                ele.put("iconarrowfoc", "FocusLocArrow");
                ele.put("iconarrowfocid", 29);
                jsonarray.put(ele);
                
                // The wheel sits at the same point as the arrow with radius and direction 0, added
                // after it in the array.
                if(bShowWheel) {
                    if(arrowPoint != null) {
                        eleOut.put("ptx", arrowPoint.x);
                        eleOut.put("pty", arrowPoint.y);
                    } else {
                        eleOut.put("ptx", (int)longitude);
                        eleOut.put("pty", (int)latitude);
                    }
                    eleOut.put("radius", 0);
                    eleOut.put("direction", 0);
                    eleOut.put("iconarrownor", "direction_wheel");
                    eleOut.put("iconarrownorid", 54);
                    eleOut.put("iconarrowfoc", "direction_wheel");
                    eleOut.put("iconarrowfocid", 54);
                    jsonarray.put(eleOut);
                }
                
                dataset.put( "data", jsonarray );
    
            } catch (JSONException e) {
            }
            
            return dataset.toString();
        }
        
        /**
         * Same layout as toJsonWithWheel without the wheel, with direction fixed at 0.
         */
        public String toJson() {
            Point arrowPoint = null;
            JSONObject dataset = new JSONObject( );
            JSONArray jsonarray = new JSONArray();
            JSONObject ele = new JSONObject();
            if(coordType == CoordType.CoordType_BD09LL) {
                arrowPoint = NativeCoordConverter
                        .getInstance()
                        .convert((float) longitude, (float) latitude, "bd09ll");
            }
            try {
                dataset.put("type", 0);

                if(arrowPoint != null) {
                    ele.put("ptx", arrowPoint.x);
                    ele.put("pty", arrowPoint.y);
                } else {
                    ele.put("ptx", (int)longitude);
                    ele.put("pty", (int)latitude);
                }
                ele.put("radius",  radius);
                ele.put("direction", 0);
                ele.put("iconarrownor", "NormalLocArrow");
                ele.put("iconarrownorid", 26);
                ele.put("iconarrowfoc", "FocusLocArrow");
                ele.put("iconarrowfocid", 27);
                jsonarray.put(ele);
                dataset.put( "data", jsonarray );
    
            } catch (JSONException e) {
            }
            return dataset.toString();
        }
    }
}

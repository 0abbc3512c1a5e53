/*
 * Probes the device for a back-facing camera, a GPS location provider, an orientation sensor and a
 * mobile network type, and reads two app boolean resources that switch phone calls and voice
 * search. init runs every probe and stores each answer in a public static flag, so other code
 * reads the flags directly and must call init with a Context first. Until init runs, every flag is
 * false. Each step writes only its own flag, so their order inside init does not matter.
 */
package com.baidu.mapframework.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 对设备提供的运行时能力进行检测
 */

public class DeviceCapabilities {
    
    /**
     * hasCamera, hasOrientationSensor and hasMobileNetwork are only ever set to true, so a second
     * init call never clears them; hasGps is recomputed on every call.
     */
    public static boolean hasCamera = false;
    public static boolean hasGps = false;
    public static boolean hasOrientationSensor = false;
    /**
     * These two flags come from app resources, not from probing hardware.
     */
    public static boolean callTelephoneEnabled = false;
    public static boolean voiceSearchEnabled = false;
    public static boolean hasMobileNetwork = false;
    
    
    /**
     * Runs synchronously on the calling thread and must finish before any flag is read.
     */
    public static void init(Context context){
        detectGps(context);
        detectCamera();
        detectOrientationSensor(context);
        loadCallTelephoneFlag(context);
        loadVoiceSearchFlag(context);
        detectMobileNetwork(context);
    }

    /**
     * 是否允许拨打电话
     * @param context
     */
    private static void loadCallTelephoneFlag(Context context) {
        callTelephoneEnabled = context.getResources().getBoolean(
                R.bool.enableCallTelephone);
    }
    
    private static void loadVoiceSearchFlag(Context context) {
        voiceSearchEnabled = context.getResources().getBoolean(
                R.bool.enableVoiceSearch);
    }

    private static void detectGps(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                hasGps = false;
                return;
            }

            // getAllProviders lists providers whether or not the user has enabled them, so hasGps
            // means a GPS provider exists, not that it is switched on.
            List<String> providers = locationManager.getAllProviders();
            if (providers == null) {
                hasGps = false;
                return;
            }

            hasGps = providers.contains(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            hasGps = false;
        }
    }

    @SuppressLint("NewApi")
    private static void detectCamera(){
        // Camera.getNumberOfCameras and getCameraInfo need API level 9. This test requires a level
        // above GINGERBREAD (9), so level 9 and below take the else branch and simply assume a
        // camera.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            
            // Any back-facing camera sets the flag, and later cameras in the loop cannot turn it
            // off. With zero cameras the flag keeps its prior value.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    hasCamera = true;
                }
            }
        } else {
            hasCamera = true;
        }
    }

    private static void detectOrientationSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        // TYPE_ALL returns every sensor, and the loop looks for the TYPE_ORIENTATION type among
        // them.
        List<Sensor> all_sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        Iterator<Sensor> iter = all_sensors.iterator();

        while (iter.hasNext()) {
            Sensor sensor = iter.next();

            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                hasOrientationSensor = true;
            }
        }
    }

    /**
     * 检测设备是否具有移动网络
     * @param context
     */
    private static void detectMobileNetwork(Context context) {
        NetworkInfo[] allNetworkInfos = NetworkUtils.getAllNetworkInfo(context);
        // A null array leaves hasMobileNetwork unchanged rather than forcing it to false.
        if (allNetworkInfos == null) {
            return;
        }
        for (int i = 0; i < allNetworkInfos.length; i++) {
            if (allNetworkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                hasMobileNetwork = true;
            }
        }
    }
}

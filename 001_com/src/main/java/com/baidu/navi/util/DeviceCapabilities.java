/*
 * Probes the device for GPS, a back-facing camera and an orientation sensor, and reads two feature
 * flags from boolean resources. Every result is stored in a public static field that other code
 * reads. init must run before those fields are read, since until then they hold false. The camera
 * and sensor checks only ever set their flag to true, so calling init again cannot clear them.
 * checkGps assigns its result outright on every path.
 */
package com.baidu.navi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;

import com.baidu.BaiduMap.fute.R;

import java.util.List;

public class DeviceCapabilities {
	
	public static boolean hasBackCamera = false;
	public static boolean hasGps = false;
	public static boolean hasOrientationSensor = false;
	public static boolean callTelephoneEnabled = false;
	public static boolean voiceSearchEnabled = false;
	
	public static void init(Context context) {
		checkGps(context);
		checkCameras();
		checkOrientationSensor(context);
		loadCallTelephoneFlag(context);
		loadVoiceSearchFlag(context);
	}

	private static void loadCallTelephoneFlag(Context context) {
		callTelephoneEnabled = context.getResources().getBoolean(R.bool.enableCallTelephone);
	}
	
	private static void loadVoiceSearchFlag(Context context) {
		voiceSearchEnabled = context.getResources().getBoolean(R.bool.enableVoiceSearch);
	}

	private static void checkGps(Context context) {
		// A missing manager, a null provider list or any exception counts as no GPS.
		try {
			LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (mgr == null) {
				hasGps = false;
			} else {
				List<String> providers = mgr.getAllProviders();
				if (providers == null) {
					hasGps = false;
				} else {
					hasGps = providers.contains(LocationManager.GPS_PROVIDER);
				}
			}
		} catch (Exception e) {
			hasGps = false;
		}
	}

	@SuppressLint("NewApi")
    private static void checkCameras() {
        // On SDK level 9 and below the camera is not enumerated, and a back camera is assumed
        // present.
        if (Build.VERSION.SDK_INT > 9) {
            int numCameras = Camera.getNumberOfCameras();
            int i = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();

            // Every camera is inspected, and one back-facing camera is enough to set the flag.
            while (i < numCameras) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    hasBackCamera = true;
                }
                i++;
            }

        } else {
            hasBackCamera = true;
        }
    }

    private static void checkOrientationSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> all_sensors = sensorManager
                .getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : all_sensors) {
            // Sensor.TYPE_ORIENTATION is matched by scanning the full sensor list.
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                hasOrientationSensor = true;
            }
        }
    }
}

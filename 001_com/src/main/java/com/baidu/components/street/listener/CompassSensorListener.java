/*
 * Turns orientation-sensor readings into rotation and overlook (tilt) changes on a map view. Each
 * orientation event first has its pitch value remapped. At most once per 100 ms, the reading is
 * averaged with the last applied values and animated onto the map. Those applied values then
 * become the baseline for the next average.
 */
package com.baidu.components.street.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;

public class CompassSensorListener implements SensorEventListener {
    /**
     * 上次旋轉角度
     */
    double lastX = 0;
    /**
     * 上次俯視角度
     */
    double lastY = 0;

    /**
     * 重力感應器向量
     */
    float[] accelerometerValues = new float[3];
    /**
     * 磁場感應器向量
     */
    float[] magneticValues = new float[3];
    float[] orientationValues = new float[3];
    /**
     * 旋轉矩陣
     */
    float[] rotationMatrix = new float[16];
    /**
     * 傾斜矩陣
     */
    float[] inclinationMatrix = new float[16];
    /**
     * 上次更新時間
     */
    double lastUpdateTime = 0;

    double lastPitch = 0;
    /**
     * 上次傾斜
     */
    double lastRoll = 0;
    private final MapGLSurfaceView mapView;

    public CompassSensorListener(final MapGLSurfaceView mv) {
        if (mv == null) {
            throw new IllegalArgumentException("null == mapView");
        }
        mapView = mv;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float scrollY = event.values[1];
            // Pitch readings above -50 become -75, and lower readings are shifted down by 25. For
            // example, -30 gives -75 and -80 gives -105. The result is written back into the
            // event's own array.
            event.values[1] = scrollY > -50 ? -75 : scrollY - 25;
            double nowTime = System.currentTimeMillis();
            // 至少0.1s的變化
            if (nowTime - lastUpdateTime >= 100) {
                MapStatus mapStatus = mapView.getMapStatus();
                // 與上次的值取平均
                mapStatus.rotation = (int) (event.values[0] + lastX) / 2;
                mapStatus.overlooking = (int) (event.values[1] + lastY) / 2;

                mapView.getMapController().animateTo(mapStatus, 100);
                lastUpdateTime = nowTime;
                // Storing the averaged values rather than the raw readings means each update lands
                // halfway between the new reading and the previous applied value.
                lastX = mapStatus.rotation;
                lastY = mapStatus.overlooking;
            }
        }

    }

}

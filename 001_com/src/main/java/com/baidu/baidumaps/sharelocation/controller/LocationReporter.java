/*
 * Decides when to push this device's position to the location-sharing service. Once registered as
 * a location listener, each new fix is compared with the last reported fix and the last report
 * time. A move beyond distanceThreshold is reported at once; a move between moveThreshold and
 * distanceThreshold is reported only after intervalThreshold milliseconds. Position and time
 * advance only after a successful report, so a failed report is retried on the next fix.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.os.Bundle;
import android.os.SystemClock;

import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;

/**
 * 该类负责获取实时位置，并在特定点提交当前位置。触发的条件分两级：移动距离超过distanceThreshold时
 * 直接触发上报；移动距离在moveThreshold与distanceThreshold之间时，距上次上报超过intervalThreshold
 * 才触发上报。上报成功后才更新上次上报的位置和时间。
 *
 */
public class LocationReporter implements LocationListener2{

    private static final String LOCATION_KEY = "loc";

    private static LocationReporter instance = null;

    /**
     * Static, so every instance shares it; a successful report replaces it with the fix object
     * itself.
     */
    private static LocationInfo lastLocation = new LocationInfo();

    /**
     * Measured with elapsedRealtime, a clock counted since boot, so wall-clock changes do not
     * shift the interval check.
     */
    private long lastReportTime = SystemClock.elapsedRealtime();

    // 若移动超过30米则进行上报
    private int moveThreshold = 30;
    // 若移动超过50米则进行上报
    private int distanceThreshold = 50;
    // 配合moveThreshold使用，若超出该时间未报告，则再距离超出moveThreshold时重新上报
    private int intervalThreshold = 10000;

    private LocationReporter() {}

    public synchronized static LocationReporter getInstance(){
        if (instance == null){
            instance = new LocationReporter();
        }
        return instance;
    }

    @Override
    public void onLocationChanged(LocationInfo locData) {
        long currTimeMillis = SystemClock.elapsedRealtime();
        long timeDiffInMillis = currTimeMillis - lastReportTime;
        double distanceMoved = distanceBetween(locData, lastLocation);
        // With the defaults: a move of 40 twelve seconds after the last report passes (40 > 30, 40
        // <= 50, 12000 > 10000). The same move after five seconds does not pass. A move of 60
        // passes at any time.
        if (distanceMoved > distanceThreshold
                || (distanceMoved > moveThreshold && distanceMoved <= distanceThreshold
                    && timeDiffInMillis > intervalThreshold)) {
            if (reportLocation(locData)){
                lastReportTime = currTimeMillis;
                lastLocation = locData;
            }
        }
    }

    @Override
    public CoordType getCoordType() {
        return CoordType.CoordType_BD09;
    }

    public void register(){
        LocationManager2.getInstance().addListener(this);
    }

    public void unregister(){
        LocationManager2.getInstance().removeListener(this);
    }

    public void setMoveThreshold(int distance){
        this.moveThreshold = distance;
    }

    public void setDistanceThreshold(int distance){
        this.distanceThreshold = distance;
    }

    public void setIntervalThreshold(int interval){
        this.intervalThreshold = interval;
    }

    private double distanceBetween(LocationInfo loc1, LocationInfo loc2){
        // Straight-line distance over the raw longitude and latitude differences; differences of 3
        // and 4 give 5.
        return Math.hypot(loc1.longitude - loc2.longitude, loc1.latitude - loc2.latitude);
    }

    /**
     * 上报当前位置
     * @param locData 当前位置
     * @return 上报是否成功
     */
    private boolean reportLocation(LocationInfo locData) {
        Bundle locBundle = new Bundle();
        locBundle.putString(LOCATION_KEY, formatLocation(locData));
        return ShareLocationManager.getInstance().queryShare(locBundle);
    }

    /**
     * 把位置信息格式化成字符串。
     * @param loc 当前位置
     * @return 上报服务器上报的字符串类型定位点坐标。
     */
    private String formatLocation(LocationInfo loc) {
        // The int casts drop the fraction, so 116.7 becomes 116; longitude is written first.
        int lat = (int)loc.latitude;
        int lon = (int)loc.longitude;
        String ret = "("+lon+","+lat+")";
        return ret;
    }




}

/*
 * Plain holder for a device id, model and OS label, which the device-info commands turn into JSON;
 * of() fills all three for the running device.
 */
package com.baidu.components.platform.message.api.model;

public class DeviceInfo {

    /** This device: the id the platform reports (getCityId), the model and the OS release. */
    public static DeviceInfo of(String deviceId) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(deviceId);
        info.setDevice(android.os.Build.MODEL);
        // Prefixing the release gives labels such as "Android 9" when the release string is "9".
        info.setOs("Android " + android.os.Build.VERSION.RELEASE);
        return info;
    }

    private String deviceId;

    private String device;

    private String os;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceID) {
        this.deviceId = deviceID;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }
}

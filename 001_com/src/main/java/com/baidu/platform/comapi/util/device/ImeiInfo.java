/*
 * Reads the telephony device id at init, storing "" when it is null or when reading it throws.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/** IMEI，取不到时为空串 */
public class ImeiInfo implements DeviceInfoCollector.Item {
    private String imei = "";

    @Override
    public void init(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            imei = id == null ? "" : id;
        } catch (Exception e) {
            imei = "";
        }
    }

    public String getImei() {
        return imei;
    }
}

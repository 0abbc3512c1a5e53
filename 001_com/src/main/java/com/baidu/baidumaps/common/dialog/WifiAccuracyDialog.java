/*
 * Prompts the user to turn on Wi-Fi when neither a good GPS fix nor Wi-Fi is available, unless the
 * don't-show-again preference is set. needsShow refreshes the GPS and Wi-Fi fields from system
 * state and reads isSetNoTip. display inflates the gps_wifi_hint layout with the Wi-Fi views shown
 * and the GPS views hidden, and present shows the dialog, so display must come before present.
 * Every exit saves the no-tip flag when the box is ticked. Settings then opens the Wi-Fi settings
 * and calls wakeQueue, while Cancel or a cancel calls wakeQueueAll.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.device.DeviceCapabilities;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.vi.VIContext;

public class WifiAccuracyDialog extends UserTip {

    private boolean gpsSignalGood = false;
    private boolean gpsProviderEnabled = false;
    private boolean wifiEnabled = false;
    private boolean noTipSet = false;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    /**
     * A fix must report at least this many satellites, 3 here, for gpsSignalGood to become true.
     */
    private int minSatellites = 3;
    /**
     * GpsAccuracyDialog reads and writes the same isSetNoTip key name through
     * SharedPrefs.getDefault.
     */
    private SharedPrefs settingsStore;

    public WifiAccuracyDialog(Context context) {
        super(context);
        this.settingsStore = SharedPrefs.getDefault(context);
    }

    private void buildWifiDialog() {
        builder = new AlertDialog.Builder(context);
        ScrollView layout = (ScrollView) View.inflate(context,
                R.layout.gps_wifi_hint, null);
        // Declared final so each listener reads the tick state at the moment it runs.
        final CheckBox checkBox = layout.findViewById(R.id.checkBox1);
        // wifi 介绍默认显示，第一组默认隐藏
        layout.findViewById(R.id.wifiText).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.wifiTip).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.gpsText).setVisibility(View.GONE);
        layout.findViewById(R.id.gpsTip).setVisibility(View.GONE);
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            // 当点击确定按钮时, 启动系统的WiFi 设置界面
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    saveNoTipFlag(true);
                }
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VIContext.getContext().startActivity(intent);
                wakeQueue();
            }
        };
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    saveNoTipFlag(true);
                }
                wakeQueueAll();
            }
        };
        builder.setView(layout);
        builder.setTitle("提高“我的位置”精确度");
        builder.setPositiveButton("设置", okButtonListener);
        builder.setNegativeButton("取消", cancelButtonListener);
        // A cancel, such as the back key, saves a ticked box and calls wakeQueueAll, just like the
        // Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    saveNoTipFlag(true);
                }
                wakeQueueAll();
            }
        });
        dialog = builder.create();

    }

    @Override
    protected void present() {
        super.present();
        dialog.show();
    }

    @Override
    boolean canSkip() {
        return false;
    }

    @Override
    boolean needsShow() {
        checkGpsStatus();
        checkWifiStatus();
        noTipSet = settingsStore.getBoolean("isSetNoTip", false);
        // Example: with the flag unset and enabled true, a GPS provider that is on with 2
        // satellites plus wifi_on 0 gives true, while 3 satellites or any non-zero wifi_on gives
        // false. gpsProviderEnabled is not part of the test, so a device without GPS only needs
        // Wi-Fi off.
        if (!noTipSet && !gpsSignalGood && !wifiEnabled && enabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void display() {
        buildWifiDialog();
    }

    /**
     * No hardware, or any exception, clears both fields. A disabled provider clears only
     * gpsProviderEnabled and leaves gpsSignalGood as an earlier call set it. An enabled provider
     * sets gpsSignalGood by comparing satelliteNumber with minSatellites.
     */
    private void checkGpsStatus() {
        if (!DeviceCapabilities.hasGps) {
            gpsProviderEnabled = false;
            gpsSignalGood = false;
        } else {
            try {
                LocationManager locationManager = (LocationManager) BaiduMapApplication
                        .getInstance().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                if (null != locationManager
                        && locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsProviderEnabled = true;
                    int gpsSatellitesNum = LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).satelliteNumber;
                    if (gpsSatellitesNum >= minSatellites) {
                        gpsSignalGood = true;
                    } else {
                        gpsSignalGood = false;
                    }
                } else {
                    gpsProviderEnabled = false;
                }
            } catch (Exception e) {
                gpsProviderEnabled = false;
                gpsSignalGood = false;
            }
        }
    }

    /**
     * A missing wifi_on entry reads as 0 through the default argument and counts as Wi-Fi off; any
     * non-zero value counts as on.
     */
    private void checkWifiStatus() {
        String wifi_on = "wifi_on";
        int getWiFi = Settings.Secure.getInt(BaiduMapApplication.getInstance()
                .getContentResolver(), wifi_on, 0);
        if (getWiFi == 0) {
            wifiEnabled = false;
        } else {
            wifiEnabled = true;
        }
    }

    /**
     * 记录本地是否开启了该提示
     */
    public void saveNoTipFlag(boolean isChecked) {
        // Writes true only if true is not already stored; the isChecked argument has no effect on
        // the value written.
        boolean isSetNoTip = settingsStore.getBoolean("isSetNoTip", false);
        if (!isSetNoTip) {
            settingsStore.putBoolean("isSetNoTip", true);
        }
    }

}

/*
 * Prompts the user to turn on GPS when the device reports GPS hardware but the GPS provider is
 * off, unless a don't-show-again box was ticked earlier. needsShow refreshes the GPS and Wi-Fi
 * fields and reads the isSetNoTip preference. display inflates the gps_wifi_hint layout with the
 * GPS views shown and the Wi-Fi views hidden, and present shows the result, so display has to
 * precede present. Every exit path saves the no-tip flag when the box is ticked; Settings then
 * calls wakeQueue, while Cancel or a cancel calls wakeQueueAll.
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
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.device.DeviceCapabilities;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.vi.VIContext;

/**
 * 设备支持GPS但GPS未开启时弹出的Dialog
 * 主要提醒用户打开GPS以获得更准确的定位坐标
 */
public class GpsAccuracyDialog extends UserTip {

    /**
     * checkGpsStatus sets this to whether the last fix reported at least minSatellites satellites;
     * needsShow does not consult it.
     */
    private boolean gpsSignalGood = false;
    private boolean gpsProviderEnabled = false;
    private boolean wifiEnabled = false;
    private boolean noTipSet = false;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    // 用来判断gps状态是否良好
    private int minSatellites = 3;
    /**
     * Holds the isSetNoTip key; WifiAccuracyDialog reads and writes the same key name through
     * SharedPrefs.getDefault.
     */
    private SharedPrefs settingsStore;

    public GpsAccuracyDialog(Context context) {
        super(context);
        this.settingsStore = SharedPrefs.getDefault(context);
    }

    private void buildAccuracyDialog() {
        ScrollView layout = (ScrollView) View.inflate(context,
                R.layout.gps_wifi_hint, null);
        TextView wifiText = layout.findViewById(R.id.textview_wifihint);
        // The Wi-Fi hint text is filled only when that view exists, by formatting the open_wifi
        // string with the word returned by ShareFlowConfig.
        if (wifiText != null) {

              String msg=String.format(context.getString(R.string.open_wifi),
                      com.baidu.mapframework.common.customize.config.ShareFlowConfig.getWifiWord(context));
              wifiText.setText(msg);
          }
        // Declared final so each listener reads the tick state when it runs, not when the dialog
        // is built.
        final CheckBox checkBox = layout.findViewById(R.id.checkBox1);
        // 第一组介绍默认显示，第二组默认隐藏
        layout.findViewById(R.id.gpsText).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.gpsTip).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.wifiText).setVisibility(View.GONE);
        layout.findViewById(R.id.wifiTip).setVisibility(View.GONE);
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            // 当点击确定按钮时, 启动系统的位置设置界面
            public void onClick(DialogInterface dialog, int which) {
                // A ticked box is saved before leaving, so later needsShow checks return false.
                if (checkBox.isChecked()) {
                    saveNoTipFlag(true);
                }
                // A missing location settings screen or any other start failure is swallowed, and
                // wakeQueue still runs afterwards.
                try {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VIContext.getContext().startActivity(intent);
                } catch (Exception e) {
                    // ignore
                }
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

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    saveNoTipFlag(true);
                }
                wakeQueueAll();
            }
        };
        builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle("提高“我的位置”精确度");
        builder.setPositiveButton("设置", okButtonListener);
        builder.setNegativeButton("取消", cancelButtonListener);
        // A cancel, such as the back key, takes the same path as Cancel: save the flag if ticked,
        // then call wakeQueueAll.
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
        // Both checks run before the flag is read so the fields reflect current system state; only
        // gpsProviderEnabled feeds the decision below.
        checkGpsStatus();
        checkWifiStatus();
        noTipSet = settingsStore.getBoolean("isSetNoTip", false);
        // Example: GPS hardware present, provider off, flag unset and enabled true gives true.
        // Turning the provider on, or ticking the box once, gives false.
        if (!noTipSet && !gpsProviderEnabled && DeviceCapabilities.hasGps && enabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void display() {
        buildAccuracyDialog();
    }

    /**
     * Derives both GPS fields. No hardware, or any exception, clears both fields. A disabled or
     * absent provider clears only gpsProviderEnabled and leaves gpsSignalGood as an earlier call
     * set it. An enabled provider compares the last fix's satelliteNumber with minSatellites.
     */
    void checkGpsStatus() {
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
     * Reads wifi_on from Settings.Secure with a default of 0, so a missing entry counts as Wi-Fi
     * off and any non-zero value counts as on.
     */
    public void checkWifiStatus() {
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
        // Writes true only when the stored value is not already true; the isChecked argument does
        // not affect what is written, so callers test the check box themselves.
        boolean isSetNoTip = settingsStore.getBoolean("isSetNoTip", false);
        if (!isSetNoTip) {
            settingsStore.putBoolean("isSetNoTip", true);
        }
    }
}

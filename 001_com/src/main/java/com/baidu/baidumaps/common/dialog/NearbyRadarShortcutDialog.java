/*
 * Offers a one-time prompt to replace the nearby launcher entrance with the radar entrance.
 * needsShow reloads the currentKey preference and asks for the tip until that key is true. display
 * builds a non-cancelable, window-sized Dialog from the usertip_nearby layout, and present shows
 * it and wires its two buttons. Both buttons store the key as true, so either choice stops later
 * prompts. OK also sends replacenb_y, performs the entrance switch and calls wakeQueue; Cancel
 * sends replacenb_n and calls wakeQueueAll.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.SystemUtil;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.baidumaps.nearby.NearbyEntranceActivity;
import com.baidu.components.radar.RadarEntranceActivity;
import com.baidu.components.radar.RadarManager;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.lang.reflect.Method;

public class NearbyRadarShortcutDialog extends UserTip {

    private String nearbyKey = "nearbyEnterAdd";
    private String radarKey = "radarEnterAdd";
    /**
     * This is the preference key read by needsShow and written by both buttons; it starts as
     * radarKey.
     */
    private String currentKey = radarKey;
    public Dialog dialog;
    AlertDialog.Builder builder;
    private Window window;
    private SharedPrefs prefsStore;
    /**
     * Loaded in the constructor and reloaded in needsShow, so a value written by a button is seen
     * at the next check.
     */
    private boolean shortcutAdded = false;

    public NearbyRadarShortcutDialog(Context context) {
        super(context);
        this.prefsStore = SharedPrefs.getDefault(context);
        shortcutAdded = prefsStore.getBoolean(currentKey, false);
    }

    @Override
    protected void present() {
        // All of presentation, including super.present, is skipped when the context is not an
        // Activity or is finishing, leaving the dialog unshown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.present();
            dialog.show();
            // Together with setCancelable(false) in display, this leaves the two buttons as the
            // user's only way to close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            // The buttons come from the inflated layout rather than AlertDialog button slots, so
            // they are looked up in the dialog's window after show and wired by hand.
            Button okButton = (Button) dialog.getWindow()
                    .findViewById(R.id.usertip_nearby_OK);
            Button cancelButton = (Button) dialog.getWindow()
                    .findViewById(R.id.usertip_nearby_Cancel);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance()
                            .sendStatAction("replacenb_y");
                    onUpgradeSuccess();
                    Toast.makeText(context, "快捷入口身边雷达已添加", Toast.LENGTH_LONG).show();
                    wakeQueue();
                    // Storing true here makes needsShow return false from then on, whichever
                    // button was pressed.
                    prefsStore.putBoolean(currentKey, true);
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance()
                            .sendStatAction("replacenb_n");
                    wakeQueueAll();
                    prefsStore.putBoolean(currentKey, true);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * On MIUI, the radar shortcut is created only when no shortcut named with component_radar_name
     * exists yet, and the RadarManager marker is set first. On other systems the launcher
     * components are toggled instead. The upgrade toast appears in both cases, ahead of the
     * caller's own toast.
     */
    private void onUpgradeSuccess() {
        Toast.makeText(context, "升级成功", Toast.LENGTH_LONG).show();
        if (isMiui()) {
            if (!SystemUtil.hasShortcut(context, context
                    .getString(R.string.component_radar_name), null)) {
                new RadarManager(context).markShortcutCreated();
                enableRadarEntrance();
            }
        } else {
            switchToRadarEntrance();
        }
    }

    private void enableRadarEntrance() {
        RadarManager.createShortcut(context);
        SystemUtil.removeNearbyShortcut(context);
    }

    /**
     * Disables NearbyEntranceActivity and enables RadarEntranceActivity. DONT_KILL_APP keeps the
     * running process alive across the component changes, and a null PackageManager skips both
     * steps.
     */
    private void switchToRadarEntrance() {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm != null) {
            ComponentName nearByMapName = new ComponentName(context
                    .getApplicationContext(), NearbyEntranceActivity.class);
            pm.setComponentEnabledSetting(nearByMapName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        if (pm != null) {
            ComponentName nearByMapName = new ComponentName(context
                    .getApplicationContext(), RadarEntranceActivity.class);
            pm.setComponentEnabledSetting(nearByMapName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * On MIUI this adds a nearby launcher shortcut through ShareUtils; elsewhere it sets
     * NearbyEntranceActivity to enabled and shows the added toast.
     */
    protected void addShortcut() {
        if (isMiui()) {
            addNearbyShortcut();
        } else {
            disableNearbyEntrance();
        }
    }

    /*
     * 添加快捷方式
     */
    private void addNearbyShortcut() {
        Bundle bundle = new Bundle();
        bundle.putString("wherefrom", "NearbyShortcutEntrance");
        Intent intent = LaunchModeHelper.createIntent("shortcut_nearby", LaunchModeHelper.LaunchMode.CLEAN_MODE, bundle);
        ShareUtils.addShortcut(context.getApplicationContext(), "附近",
                R.drawable.icon_laucher_nearby, intent, R.string.nearby_entrance_added);
    }

    /**
     * Sets NearbyEntranceActivity to COMPONENT_ENABLED_STATE_ENABLED without killing the app, then
     * shows the nearby_entrance_added toast. A null PackageManager skips only the component
     * change.
     */
    private void disableNearbyEntrance() {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm != null) {
            ComponentName nearByMapName = new ComponentName(context
                    .getApplicationContext(), NearbyEntranceActivity.class);
            pm.setComponentEnabledSetting(nearByMapName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
        Toast.makeText(context, R.string.nearby_entrance_added, Toast.LENGTH_LONG).show();
    }

    // 通过系统属性判断是否为MIUI
    @SuppressWarnings("rawtypes")
    private boolean isMiui() {
        // Calls android.os.SystemProperties.get(String) by reflection for ro.miui.ui.version.name.
        // A non-null, non-empty value means true, and any reflection failure returns false.
        try {
            final Class classType = Class.forName("android.os.SystemProperties");
            final Method getMethod = classType
                    .getDeclaredMethod("get", new Class[] { String.class });
            // get is static, so invoke ignores the Class object passed as the receiver.
            final String miui = (String) getMethod.invoke(classType,
                    new Object[] { "ro.miui.ui.version.name" });
            return (miui != null && !miui.equals(""));
        } catch (final Exception e) {
            return false;
        }
    }

    @Override
    boolean canSkip() {
        return false;
    }

    @Override
    boolean needsShow() {
        shortcutAdded = prefsStore.getBoolean(currentKey, false);
        if (!shortcutAdded) {
            return true;
        }
        return false;
    }

    @Override
    void display() {
        dialog = new Dialog(context, R.style.Dialog_NoBackground);
        View view = LayoutInflater.from(context).inflate(
                R.layout.usertip_nearby, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The cast requires an Activity context here, even though present checks the type only
        // later.
        WindowManager.LayoutParams params2 = ((Activity) context).getWindow()
                .getAttributes();
        // Copying the host Activity window's height and width into the dialog's window gives the
        // background-free dialog the same size as that window.
        params.height = params2.height;
        params.width = params2.width;
        window.setAttributes(params);
    }

}

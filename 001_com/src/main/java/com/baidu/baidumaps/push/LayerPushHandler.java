/*
 * Handles pushes that ask the map to switch on layers. onMessage calls parseJson, which fills the
 * title, layer-list and on-flag fields. Without a title it posts nothing; otherwise it posts a
 * notification whose launch intent carries the list under lyr. onClick2 reads that list back,
 * applies each known layer and opens the main map page. It shows an error if the list is missing
 * or if applying it throws.
 */
package com.baidu.baidumaps.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.common.event.overlay.OverlayMarker;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import org.json.JSONObject;

/**
 * 图层推送处理器
 * 
 *
 */
public class LayerPushHandler extends BasePushHandler {
    /**
     * Set from aps.alert; stays null when parsing fails before that point.
     */
    private String title;
    /**
     * Comma-separated layer names from ext.d.lyr, such as its, sat or indoor.
     */
    private String layerNames;
    /**
     * Assigned only when ext.d has an on key; otherwise it keeps its default of 0.
     */
    private int layerOn;
    
    public LayerPushHandler(Context context) {
        super(context);
    }

    @Override
    protected int getNotificationId() {
        return R.layout.undefined_push_notification;
    }

    @Override
    protected String getStatKey() {
        return "lyr_notification_used";
    }

    /* (non-Javadoc)
     * @see com.baidu.baidumaps.push.BasePushHandler#onMessage(java.lang.String)
     */
    @Override
    public void onMessage(String strJson) {
        parseJson(strJson);
        if (title == null 
                || "".equals(title)) {
            return;
        }
        NotificationManager notificationManager 
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
        Intent intent = LaunchModeHelper.createIntent();
        Bundle bundle = new Bundle();
        bundle.putString("push_type", getPushType());
        long time_stamp = System.currentTimeMillis();
        bundle.putLong("timestamp", time_stamp);
        bundle.putString("lyr", layerNames);
        bundle.putInt("on", layerOn);
        bundle.putString("mi", getMsgId(strJson));
        intent.putExtras(bundle);
        PendingIntent pintent = PendingIntent.getActivity(context, getNotificationId(), 
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification shows only the title; its content text is null.
        notification.setLatestEventInfo(context, title, null, pintent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(getNotificationId(), notification);
    }

    /* (non-Javadoc)
     * @see com.baidu.baidumaps.push.BasePushHandler#onClick2(android.os.Bundle, com.baidu.baidumaps.launcher.MapEntryController)
     */
    @Override
    public void onClick2(Bundle bundle, MapEntryController controller) {
        StatisticsManager.getInstance().sendStatAction("layermsgclick");
        reportClick(bundle);
        // putString with a null value still creates the key, so a null list passes this check,
        // fails in split below and reaches the catch.
        if (bundle == null || !bundle.containsKey("lyr")) {
            controller.showError("");
            return;
        }
        String lyr = bundle.getString("lyr");
        try {
            // Example: sat,indoor switches the map to satellite and turns the indoor switch on;
            // names that match nothing are skipped without error.
            String[] arrLayers = lyr.split(",");
            for (String layer : arrLayers) {
                if ("its".equals(layer)) {
                    de.greenrobot.event.EventBus.getDefault().postStickyDelayed(new OverlayMarker(), 300L);
                } else if ("sat".equals(layer)) {
                    MapViewConfig.getInstance().setMapLayerType(MapViewConfig.MapLayerType.SATELLITE);
                    MapViewManager.getInstance().getMapView().setSatelliteEnabled(true);
                } else if ("indoor".equals(layer)) {
                    // Writes the preference only when it is off, so a switch that is already on is
                    // left untouched.
                    if(!AppPrefs.getInstance().isIndoorLayerSwitch()) {
                        AppPrefs.getInstance().setIndoorLayerSwitch(true);
                    }
                }
            }
            // Reached only when every listed layer was applied without throwing.
            PageAction pageRedirector = new PageAction(controller, LaunchModeHelper.LaunchMode.NORMAL_MODE);
            pageRedirector.openPage(MapFramePage.class);
        } catch (Exception e) {
            controller.showError("");
        }
    }

    /**
     * 解析Push Json字串，存放到当前类成员变量中
     * 
     */
    private void parseJson(String strJson) {
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            // getJSONObject and getString throw when a key is missing, so the catch below ends
            // parsing early and leaves the later fields unset.
            JSONObject jsonAps = jsonObj.getJSONObject("aps");
            if (jsonAps != null) {
                title = jsonAps.getString("alert");
            }
            JSONObject jsonExt = jsonObj.getJSONObject("ext");
            JSONObject jsonD = jsonExt.getJSONObject("d");
            if (jsonD != null) {
                layerNames = jsonD.getString("lyr");
                if (jsonD.has("on")) {
                    layerOn = jsonD.getInt("on");
                }
            }
        } catch (Exception e) {}
    }
}

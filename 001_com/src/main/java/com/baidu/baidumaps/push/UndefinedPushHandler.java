/*
 * Posts a notification that hands a link from the push straight to the system. parseJson resets
 * title and url, reads aps.alert and ext.l, and discards the url unless URLUtil accepts it.
 * onMessage posts only when both values are non-empty. Tapping fires an ACTION_VIEW intent
 * directly, so it does not go through the app's launch path.
 */
package com.baidu.baidumaps.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.launcher.MapEntryController;

import org.json.JSONObject;

/**
 * 未定义类型Push消息处理器，Push中的链接交给系统打开
 * 
 *
 */
public class UndefinedPushHandler extends BasePushHandler {
    private String title;
    private String url;
    
    public UndefinedPushHandler(Context context) {
        super(context);
    }

    @Override
    protected int getNotificationId() {
        // Shared with the layer handler, so a new push from either replaces the other's
        // notification.
        return R.layout.undefined_push_notification;
    }

    @Override
    protected String getStatKey() {
        return "undefined_notification_used";
    }

    /* (non-Javadoc)
     * @see com.baidu.baidumaps.push.BasePushHandler#onMessage(java.lang.String)
     */
    @Override
    public void onMessage(String strJson) {
        parseJson(strJson);
        if (title == null 
                || "".equals(title)
                || url == null
                || "".equals(url)) {
            return;
        }
        NotificationManager notificationManager 
                 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification 
                 = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
        // Whatever app handles the URI opens it; no extras are attached here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PendingIntent pintent 
                 = PendingIntent.getActivity(context, getNotificationId(), 
                                             intent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, null, pintent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(getNotificationId(), notification);
    }

    /* (non-Javadoc)
     * @see com.baidu.baidumaps.push.BasePushHandler#onClick2(android.os.Bundle, com.baidu.baidumaps.launcher.MapEntryController)
     */
    @Override
    public void onClick2(Bundle bundle, MapEntryController controller) {
        //打开地址交给系统
    }

    /**
     * 解析Push Json字串，存放到当前类成员变量中
     * 
     */
    private void parseJson(String strJson) {
        // Clearing first stops values from an earlier call from being reused when this parse
        // fails.
        title = null;
        url = null;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            JSONObject jsonAps = jsonObj.getJSONObject("aps");
            if (jsonAps != null) {
                title = jsonAps.getString("alert");
            }
            JSONObject jsonExt = jsonObj.getJSONObject("ext");
            url = jsonExt.getString("l");
            // Example: a string without a scheme, such as a bare host name, fails this check,
            // which leaves url null and suppresses the notification.
            if (!URLUtil.isValidUrl(url)) {
                url = null;
            }
        } catch (Exception e) {}
    }

}

/*
 * Turns a JSON push payload into a plain system notification whose text is the "alert" string
 * inside "aps". onMessage parses first, which stores the title in a field, and then posts only
 * when that title is non-empty. The tap intent carries no target or extras, and onClick2 does
 * nothing. The notification id and stat key are the same values UrlPushHandler returns, so a newer
 * notification from either handler replaces the other.
 */
package com.baidu.baidumaps.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.launcher.MapEntryController;

import org.json.JSONObject;

public class AlertPushHandler extends BasePushHandler {

    /**
     * Set by parseMessage and read straight after in onMessage; it is not cleared after posting,
     * so a later payload that fails to parse keeps the previous title.
     */
    private String title;

    /**
     * Public, as PushAction creates each handler through its public (Context) constructor.
     */
    public AlertPushHandler(Context context) {
        super(context);
    }

    @Override
    public void onMessage(String strJson) {
        parseMessage(strJson);
        
        // A missing or empty alert means no notification is posted.
        if (title != null && !"".equals(title)) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.app_icon, title,
                    System.currentTimeMillis());
            Intent intent = new Intent();
            // With FLAG_UPDATE_CURRENT, a matching PendingIntent with this request code is reused
            // and its extras are replaced instead of a new one being made.
            PendingIntent pintent = PendingIntent.getActivity(context,
                    R.layout.undefined_push_notification, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, null, pintent);
            // The notification is dismissed when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(getNotificationId(), notification);
        }
    }
    
    @Override
    public void onClick2(Bundle bundle, MapEntryController controller) {
        //do nothing
    }

    @Override
    protected int getNotificationId() {
        return R.layout.undefined_push_notification;
    }
    
    @Override
    protected String getStatKey() {
        return "undefined_notification_used";
    }

    private void parseMessage(String strJson) {
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // org.json's getters throw for a missing key, so a missing "aps" or "alert", or
            // malformed text, ends in the catch with title unchanged.
            JSONObject json = jsonObject.getJSONObject("aps");
            if (json != null) {
                title = json.getString("alert");
            }
        } catch (Exception e) {
            //do nothing
        }
    }

}

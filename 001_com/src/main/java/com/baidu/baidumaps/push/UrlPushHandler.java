/*
 * Posts a notification for a payload with an "aps.alert" title and an "ext.l" URL, and on tap
 * opens that URL in the in-app web shell. onMessage parses into the title and pushUrl fields and
 * builds the app's launch intent. When the URL passed validation, it attaches push_type,
 * timestamp, url and the message id, and it clears both fields after posting. onClick2 records
 * click statistics, checks the url again, and either sends a WEBSHELL intent through IntentAction
 * or shows an error through the controller.
 */
package com.baidu.baidumaps.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.IntentAction;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import org.json.JSONObject;

public class UrlPushHandler extends BasePushHandler {

    private String title;
    /**
     * Null when "ext.l" is missing or fails URLUtil.isValidUrl.
     */
    private String pushUrl;

    public UrlPushHandler(Context context) {
        super(context);
    }

    @Override
    public void onMessage(String strJson) {
        parseMessage(strJson);

        if (title != null && !"".equals(title)) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.app_icon, title,
                    System.currentTimeMillis());
            
            Intent intent = LaunchModeHelper.createLaunchIntent();

            // Without a valid URL the notification still shows, but the launch intent gets no
            // extras at all.
            if (!TextUtils.isEmpty(pushUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("push_type", getPushType());
                long time = System.currentTimeMillis();
                // The time the notification was posted, not the time it is tapped.
                bundle.putLong("timestamp", time);
                bundle.putString("url", pushUrl);
                bundle.putString(MSG_ID_KEY, getMsgId(strJson));
                intent.putExtras(bundle);
            }

            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with this
            // request code, so an older unopened notification would open the newest URL.
            PendingIntent pintent = PendingIntent.getActivity(context,
                    R.layout.undefined_push_notification, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, null, pintent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(getNotificationId(), notification);

            // Cleared so that a later payload that fails to parse cannot reuse this message's
            // title or URL.
            title = null;
            pushUrl = null;
        }
    }

    @Override
    public void onClick2(Bundle bundle, MapEntryController controller) {
        // Sent on every tap, while reportClick sends its statistic only when the bundle has a
        // message id.
        StatisticsManager.getInstance().sendStatAction("undefinmsgclick");
        reportClick(bundle);

        if (bundle != null && bundle.containsKey("url")) {
            String url = bundle.getString("url");
            // Checked again because the value comes from the tap bundle, not from parseMessage.
            if (!URLUtil.isValidUrl(url)) {
                controller.showError("");
                return;
            }
            
            Bundle opt = new Bundle();
            opt.putString("placedeepurl", url);
            Intent intent = new Intent();
            intent.setAction("baidumaps.intent.action.WEBSHELL");
            intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", opt);
            // NEW_TASK lets the web shell activity start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentAction intentDispatcher = new IntentAction(controller, LaunchModeHelper.LaunchMode.NORMAL_MAP_MODE);
            intentDispatcher.startIntent(intent);
        } else {
            controller.showError("");
        }
    }

    @Override
    protected int getNotificationId() {
        return R.layout.undefined_push_notification;
    }

    @Override
    protected String getStatKey() {
        return "undefined_notification_used";
    }

    /**
     * title is set before "ext" is read, so a payload with an alert but no "ext" still gets a
     * title, while pushUrl keeps its earlier value, which is null after the last post.
     */
    private void parseMessage(String strJson) {
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject json = jsonObject.getJSONObject("aps");
            if (json != null) {
                title = json.getString("alert");
            }

            JSONObject jsonExt = jsonObject.getJSONObject("ext");
            pushUrl = jsonExt.getString("l");
            if (!URLUtil.isValidUrl(pushUrl)) {
                pushUrl = null;
            }
        } catch (Exception e) {
            //do nothing
        }
    }
}

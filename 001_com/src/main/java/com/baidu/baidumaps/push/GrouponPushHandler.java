/*
 * Handles group-buying pushes the same way as discount pushes. DiscountMessage.parse reads the
 * JSON, and a null result drops the message. Otherwise the fields become extras on the launch
 * intent behind an auto-cancelling notification. A tap arrives in onClick2, which records the
 * groupon click statistic before the inherited reporting and click handling.
 */
package com.baidu.baidumaps.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.platform.comapi.statistics.StatisticsManager;

/**
 * 团购推送处理器
 * 
 *
 */
public class GrouponPushHandler extends BasePushHandler {
    
    public GrouponPushHandler(Context context) {
        super(context);
    }

    @Override
    protected int getNotificationId() {
        // Same id as the discount and nearby-search handlers, so a new push of any of the three
        // replaces the shown notification and its pending intent extras.
        return R.layout.discount_notification;
    }

    @Override
    protected String getStatKey() {
        // The same key the discount handler uses.
        return "premium_notification_used";
    }

    @Override
    public void onMessage(String strJson) {
        DiscountMessage discountMessage = DiscountMessage.parse(strJson);
        if (discountMessage == null) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.app_icon, discountMessage.title, System.currentTimeMillis());
        Intent intent = LaunchModeHelper.createIntent();
        long timeStamp = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putString("push_type", getPushType());
        // Taken apart from the notification's own time, so the two values may differ by a few
        // milliseconds.
        bundle.putLong("timestamp", timeStamp);
        bundle.putInt("x", discountMessage.x);
        bundle.putInt("y", discountMessage.y);
        bundle.putString("wd", discountMessage.keyword);
        bundle.putInt("r", discountMessage.radius);
        bundle.putString("s", discountMessage.content);
        bundle.putString("pt", discountMessage.parseType);
        bundle.putString("mi", getMsgId(strJson));
        intent.putExtras(bundle);
        PendingIntent pintent 
                = PendingIntent.getActivity(context, getNotificationId(), 
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, discountMessage.title, discountMessage.content, pintent);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(getNotificationId(), notification);
    }
    
    @Override
    public void onClick2(Bundle bundle, MapEntryController controller) {
        StatisticsManager.getInstance().sendStatAction("grouponmsgclick");
        reportClick(bundle);
        handleClick(bundle, controller);
    }

}

/*
 * Manages the system notifications for location sharing and passes new incoming messages on to its
 * own observers. After startReceiving, it observes ShareMessageHub and fetches each message event
 * through ShareLocationController. The message is then shown as an urgent alert, or it is stored
 * in a per-activity ActivityMessageHolder, which posts or updates a notification. Notification IDs
 * fall in bands: 1000 for type-0 activity messages, 2000 and up for urgent alerts, and 3000 for
 * the background-running notice; the cancel methods sweep those bands. Dismissing a message
 * notification or the background notice sends a broadcast, which this class receives and uses to
 * clear the stored texts.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 该类负责管理位置共享中所有的通知（Notification）。</br>
 * 使用前调用 startReceiving 方法开始接收消息。</br>
 */
public class LocationShareNotifier extends Observable implements Observer {

    /**
     * Lazily created singleton, guarded by the class lock in getInstance and release; it is
     * volatile, so the reset to null in release is seen by other threads.
     */
    private static volatile LocationShareNotifier instance = null;

    private Context appContext;
    private NotificationManager notificationManager;

    /**
     * Created on the first startReceiving and reused after that; it clears the stored message
     * texts whenever the dismissal broadcast arrives.
     */
    private BroadcastReceiver stopReceiver;

    /**
     * Holds one entry per activity ID, created on that activity's first message; nothing in this
     * class removes entries, so they last as long as the notifier.
     */
    private HashMap<String, ActivityMessageHolder> holders;

    // 类型为0的消息以alertIdLimit作为通知ID，cancelAlertNotices清除从ALERT_ID_BASE到alertIdLimit的通知。
    private Integer alertIdLimit = 1000;
    private static final int ALERT_ID_BASE = 1000;

    // 紧急消息的通知ID从MESSAGE_ID_BASE开始逐条累加
    private int nextAlertId = MESSAGE_ID_BASE;
    /**
     * Read above by the nextAlertId initializer; as a static constant it is already set when
     * instance fields are initialized.
     */
    private static final int MESSAGE_ID_BASE = 2000;

    // ID范围在ONGOING_ID_BASE之后的为OngoingNotice
    private int nextOngoingId = ONGOING_ID_BASE;
    private static final int ONGOING_ID_BASE = 3000;

    /**
     * Counts the messages accepted by addMessage since the last clearMessages; each message
     * notification shows it as its number.
     */
    private int messageCount = 0;

    /**
     * When true, non-urgent incoming messages are dropped, not queued, and observers are not
     * notified; urgent alerts are still shown.
     */
    private boolean ignoreUpdates = false;

    public LocationShareNotifier() {
        appContext = BaiduMapApplication.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        holders = new HashMap<>();
    }


    /**
     * Registers the singleton with ShareMessageHub, requests account info and registers the
     * dismissal receiver; release undoes the first and last of these steps.
     */
    public void startReceiving(){
        ShareMessageHub.getInstance().addObserver(instance);
        ShareLocationController.getInstance().getAccountInfo();
        if (stopReceiver == null) {
            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    clearMessages();
                }
            };
        }
        IntentFilter filter = new IntentFilter("com.baidu.BaiduMap.ON_LM_NOTIFICATION_FINISHED");
        appContext.registerReceiver(stopReceiver, filter);
    }

    public static LocationShareNotifier getInstance() {
        synchronized (LocationShareNotifier.class) {
            if (instance == null)
                instance = new LocationShareNotifier();
        }
        return instance;
    }

    public static void release() {
        synchronized (LocationShareNotifier.class) {
            if (instance != null) {
                // Teardown order: stop observing, unregister the receiver, then cancel every
                // notice while the ID counters still hold their ranges. Dropping the instance last
                // means the next getInstance builds a fresh notifier with no holders and reset
                // counters.
                ShareMessageHub.getInstance().deleteObserver(instance);
                instance.appContext.unregisterReceiver(instance.stopReceiver);
                instance.cancelAllNotices();
                instance = null;
            }
        }
    }

    public boolean addMessage(String activityId, String activityName, int messageType, String message) {
        boolean ret = false;
        // A null or blank activity ID returns false without counting the message or creating a
        // holder.
        if (activityId != null && activityId.trim().length() > 0) {
            ActivityMessageHolder holder;
            if (holders.containsKey(activityId)) {
                holder = holders.get(activityId);
            } else {
                holder = new ActivityMessageHolder(appContext);
                holder.setAid(activityId);
                holders.put(activityId, holder);
            }
            // Counted before sending, so this message's notification already includes it; for
            // example, the third message since the last clear shows 3. The count rises even if the
            // send then fails.
            messageCount++;
            ret = holder.sendMessage(messageType, message);
        }
        return ret;
    }

    /**
     * 展示紧急消息提示，紧急消息不会被合并，每条使用新的通知ID。
     */
    public void showAlert(String aid, String alert, String alerttype) {
        // Each alert takes the current nextAlertId and then advances it, so the first uses 2000,
        // the next 2001, and no alert replaces an earlier one. The LED is set to one second on and
        // one second off.
        Notification notification = new Notification(R.drawable.app_icon, alert, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0x14A4FF;
        notification.ledOffMS = 1000;
        notification.ledOnMS = 1000;
        // A tap fires a one-shot PendingIntent wrapping an empty Intent, and FLAG_AUTO_CANCEL
        // removes the alert.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(appContext, "百度地图", alert, contentIntent);
        notificationManager.notify(nextAlertId, notification);
        nextAlertId++;
    }

    /**
     * 展示位置共享在后台运行的通知，点击后进入位置共享页面。
     */
    public void showOngoingNotice() {
        Notification notification = new Notification(R.drawable.app_icon, "您正在与好友共享位置，百度地图后台运行中", System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOutside", true);
        Intent contentIntent = LaunchModeHelper.createPageIntent(SharelocationMainPage.class, LaunchModeHelper.LaunchMode.NORMAL_MODE, bundle);
        // The fromOutside flag travels in the bundle handed to the main sharing page.
        notification.contentIntent = PendingIntent.getActivity(appContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent();
        deleteIntent.setAction("com.baidu.BaiduMap.ON_LM_NOTIFICATION_FINISHED");
        // Swiping the notice away fires the broadcast that stopReceiver handles, which clears the
        // stored texts.
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setLatestEventInfo(appContext, "百度地图后台运行中", "您正在与好友共享位置，百度地图后台运行中", notification.contentIntent);
        // nextOngoingId never advances, so repeated calls replace the one notice at 3000 instead
        // of stacking.
        notificationManager.notify(nextOngoingId, notification);
    }

    public void cancelAllNotices() {
        cancelAlertNotices();
        cancelMessageNotices();
        cancelOngoingNotices();
    }

    public void cancelAlertNotices(){
        // The bound is inclusive; alertIdLimit stays at 1000, so only the shared type-0 ID is
        // cancelled.
        for (int i = ALERT_ID_BASE; i <= alertIdLimit; i++) {
            notificationManager.cancel(i);
        }
    }

    public void cancelMessageNotices(){
        // Sweeps from 2000 through nextAlertId, covering every alert issued plus the next unused
        // ID; after three alerts this is 2000 to 2003.
        for (int i = MESSAGE_ID_BASE; i <= nextAlertId ; i++) {
            notificationManager.cancel(i);
        }
    }

    public void cancelOngoingNotices(){
        // With nextOngoingId at 3000, this cancels just the background notice.
        for (int i = ONGOING_ID_BASE; i <= nextOngoingId ; i++) {
            notificationManager.cancel(i);
        }
    }

    /**
     * Called when the user opens location sharing: the alert and message notices and the pending
     * texts are then read.
     */
    public void onEnterShareLocation() {
        cancelAlertNotices();
        cancelMessageNotices();
        // Clears the alert and type-0 notices and the stored texts, but leaves the
        // background-running notice in place.
        clearMessages();
    }

    /**
     * Only the per-ID texts are cleared; the type 1 to 4 lists keep their entries, so later merged
     * text still includes older messages.
     */
    public void clearMessages() {
        if (holders != null) {
            Set<String> keys = holders.keySet();
            for (String key : keys) {
                ActivityMessageHolder holder = holders.get(key);
                if (holder != null && holder.textById != null) {
                    holder.textById.clear();
                }
            }
        }
        // Resetting the count makes the next message's notification show 1.
        messageCount = 0;
    }


    public boolean hasPendingMessages(){
        boolean ret = false;
        // Only type-0 messages write to textById, so this reports whether any activity holds an
        // unread type-0 text.
        Set<String> keys = holders.keySet();
        for (String key : keys) {
            if (holders.get(key).textById.size() > 0){
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void setIgnoreUpdates(boolean ignore) {
        this.ignoreUpdates = ignore;
    }

    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof MessageEvent){
            MessageEvent ret = (MessageEvent)data;
            // Only events with wParam 8 are handled; the message is looked up by the event's
            // lParam.
            switch (ret.wParam){
                case 8:
                    AlertInfo msg = ShareLocationController.getInstance().fetchMessage("updated",ret.lParam);
                    if (msg != null) {
                        String aid = msg.aid;
                        String alert = msg.alert;
                        String alerttype = msg.alertType;
                        // Alert type "51" marks an urgent alert, and a non-numeric type makes
                        // Integer.valueOf throw. Any other message with an aid and text is stored
                        // as type 0 in that activity's holder.
                        if (aid != null && alert != null && alerttype != null && Integer.valueOf(alerttype) == 51) {
                            showAlert(aid, alert, alerttype);
                        } else if (aid != null && alert != null) {
                            if (!ignoreUpdates) {
                                this.addMessage(aid, null, 0, alert);
                                // setChanged must come before notifyObservers, or Observable sends
                                // nothing.
                                setChanged();
                                notifyObservers();
                            }
                        }
                    }
                    break;
            }

        }

    }

    /**
     * Inner class, so it reads the notifier's notificationManager, messageCount and alertIdLimit.
     * It keeps one activity's notification state: an ID per message type, a growing text list for
     * each of types 1 to 4, and type-0 texts keyed by ID.
     */
    class ActivityMessageHolder {

        private String aid;

        private int typeZeroId;
        private int typeOneId;
        private int typeTwoId;
        private int typeThreeId;
        private int typeFourId;

        private ArrayList<String> typeOneMessages;
        private ArrayList<String> typeTwoMessages;
        private ArrayList<String> typeThreeMessages;
        private ArrayList<String> typeFourMessages;

        private SparseArray<String> textById;

        private ActivityMessageHolder(Context context) {
            // Taken from alertIdLimit, so every holder uses ID 1000 for type 0; one activity's
            // type-0 notification replaces another's.
            typeZeroId = alertIdLimit;

            typeOneMessages = new ArrayList<String>();
            typeTwoMessages = new ArrayList<String>();
            typeThreeMessages = new ArrayList<String>();
            typeFourMessages = new ArrayList<String>();

            textById = new SparseArray<String>();
        }

        public void setAid(String id) {
            this.aid = id;
        }

        /**
         * The text is stored or joined before the ID check, so a blank message still enters the
         * lists.
         */
        public boolean sendMessage(int notificationType, String message) {
            boolean ret = true;
            int id = 0;
            String mergedText = null;

            switch (notificationType) {
                case 0:
                    id = typeZeroId;
                    mergedText = storeLocationText(message, id);
                    break;
                case 1:
                    mergedText = joinTypeOne(message);
                    id = typeOneId;
                    break;
                case 2:
                    mergedText = joinTypeTwo(message);
                    id = typeTwoId;
                    break;
                case 3:
                    mergedText = joinTypeThree(message);
                    id = typeThreeId;
                    break;
                case 4:
                    mergedText = joinTypeFour(message);
                    id = typeFourId;
                    break;
                default:
            }

            // Posts only for a positive ID and a non-blank message; an unknown type leaves id at 0
            // and returns false.
            if (id > 0 && message != null && message.trim().length() > 0) {
                Context context = BaiduMapApplication.getInstance().getApplicationContext();
                Notification notification = buildNotification(context, message, id);
                // The ticker shows the new message alone, while the expanded body shows the merged
                // text.
                notification.setLatestEventInfo(context, "百度地图", mergedText, notification.contentIntent);
                notificationManager.notify(id, notification);
            } else {
                ret = false;
            }

            return ret;
        }

        private String joinTypeOne(String message) {
            typeOneMessages.add(message);
            String ret = "";
            // Walks backward and prepends, which keeps insertion order and leaves a trailing
            // separator: "a" then "b" gives "a; b; ".
            for (int i = typeOneMessages.size() - 1; i >= 0; i--) {
                ret = typeOneMessages.get(i) + "; " + ret;
            }
            return ret;
        }

        private String joinTypeTwo(String message) {
            typeTwoMessages.add(message);
            String ret = "";
            for (int i = typeTwoMessages.size() - 1; i >= 0; i--) {
                ret = typeTwoMessages.get(i) + "; " + ret;
            }
            return ret;
        }

        private String joinTypeThree(String message) {
            typeThreeMessages.add(message);
            String ret = "";
            for (int i = typeThreeMessages.size() - 1; i >= 0; i--) {
                ret = typeThreeMessages.get(i) + "; " + ret;
            }
            return ret;
        }

        private String joinTypeFour(String message) {
            typeFourMessages.add(message);
            String ret = "";
            for (int i = typeFourMessages.size() - 1; i >= 0; i--) {
                ret = typeFourMessages.get(i) + "; " + ret;
            }
            return ret;
        }

        private String storeLocationText(String message, int id) {
            // For a repeated key, SparseArray.append replaces the value, so a holder keeps only
            // its newest type-0 text; the returned summary becomes the body.
            textById.append(id, message);
            return "位置共享活动有新消息";
        }

        private Notification buildNotification(Context context, String message, int id) {
            final Notification notification = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            notification.number = messageCount;
            notification.ledARGB = 0x14A4FF;
            notification.ledOffMS = 1000;
            notification.ledOnMS = 1000;

            Bundle bundle = new Bundle();
            bundle.putString("aid", aid);
            // Passes the page the activity ID and this notification's ID.
            bundle.putInt("com.baidu.BaiduMap.SL_NOTIFICATION_ID", id);
            bundle.putBoolean("fromOutside", true);
            Intent intent = LaunchModeHelper.createPageIntent(SharelocationMainPage.class, LaunchModeHelper.LaunchMode.NORMAL_MODE, bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT means an earlier matching PendingIntent is
            // kept but takes these extras.
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent deleteIntent = new Intent();
            deleteIntent.setAction("com.baidu.BaiduMap.ON_LM_NOTIFICATION_FINISHED");
            notification.deleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            return notification;
        }


    }



}

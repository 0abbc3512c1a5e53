/*
 * Shared base for push handlers: subclasses supply onMessage to post a notification, onClick2 to
 * act on a tap, and the notification id and statistics key that the helpers here use. getMsgId
 * reads the message id from a payload's "ext" object, and reportClick sends it to statistics when
 * a click bundle carries it. handleClick reads a point, radius and keyword from the click bundle
 * and runs a nearby search, first showing a one-time notice dialog on the main thread.
 * updateTimestamp and cancelNotification key their preference and notification state by getStatKey
 * and getNotificationId.
 */
package com.baidu.baidumaps.push;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PoiSearchParser;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasePushHandler {

    /**
     * The same key "mi" names the id inside the payload's "ext" object and the Bundle extra that
     * carries it on a notification's intent.
     */
    public static final String MSG_ID_KEY = "mi";
    protected Context context;
    private static final String TAG = BasePushHandler.class.getSimpleName();

    protected BasePushHandler(Context context) {
        this.context = context;
    }

    /**
     * 获取消息的msgId
     */
    protected String getMsgId(String strJson) {
        // Stays empty when the payload is malformed or lacks ext.mi, because the org.json getters
        // throw on a missing key.
        String erid = "";
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jsonExt = jsonObject.getJSONObject("ext");
            erid = jsonExt.getString(MSG_ID_KEY);
        } catch (Exception e) {
            //Ignore
        }
        return erid;
    }

    protected void reportClick(Bundle bundle) {
        // A click without a message id sends no statistic.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(MSG_ID_KEY))) {
            Log.d(TAG, "msgid : " + bundle.getString(MSG_ID_KEY));
            StatisticsManager.getInstance()
                    .putParam("msgid", bundle.getString(MSG_ID_KEY));
            StatisticsManager.getInstance().sendStatActionOnce(
                    "imsgclick");
        }
    }
    
    /**
     * Returns true only when the value was written. -1 is both the default for "never stored" and
     * a rejected input. For example, with 100 stored, passing 100 returns false, while passing 200
     * writes 200 and returns true. Handlers with the same stat key share this one stored value.
     */
    public boolean updateTimestamp(Context context, long timestamp) {
        boolean ret = false;
        
        SharedPreferences mapPref = context.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
        long pushTimestamp = mapPref.getLong(getStatKey(), -1);
        if (pushTimestamp != timestamp && timestamp != -1) {
            SharedPreferences.Editor editor = mapPref.edit();
            editor.putLong(getStatKey(), timestamp);
            editor.commit();
            ret = true;
        }

        return ret;
    }
    
    public void cancelNotification() {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under this handler's id, so handlers that return
        // the same id cancel each other's notifications.
        nm.cancel(getNotificationId());
    }
    
    public abstract void onMessage(String strJson);
    public abstract void onClick2(Bundle bundle, MapEntryController controller);
    protected abstract int getNotificationId();
    protected abstract String getStatKey();
    
    /**
     * The fully qualified class name; UrlPushHandler stores it as the "push_type" extra to record
     * which handler posted.
     */
    public String getPushType() {
        return getClass().getName();
    }
    
    protected void handleClick(Bundle bundle, final MapEntryController controller) {
        // A missing x, y or r reads as 0, and wd and pt may be null.
        final int x = bundle.getInt("x", 0);
        final int y = bundle.getInt("y", 0);
        final int r = bundle.getInt("r", 0);
        final String keyword = bundle.getString("wd");
        final String pt = bundle.getString("pt");

        // Only the positive button clears the first-push flag. Cancelling the dialog shows an
        // error through the controller and leaves the flag set, so the dialog shows again on the
        // next tap.
        if (PushSettings.getInstance(context).isFirstPush()) {
            // Posting to the main looper means the dialog is built and shown on the main thread,
            // whatever thread calls handleClick.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("百度地图为您提供周边优惠团购提醒服务，您可以在设置中关闭。")
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    controller.showError("");
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PushSettings.getInstance(context).setFirstPush(false);
                                    searchNearby(x, y, keyword, r, pt, controller);
                                }
                            }).show();
                }
            });
        } else {
            searchNearby(x, y, keyword, r, pt, controller);
        }
    }
    
    protected void searchNearby(int ptX, int ptY, String keyword, int r, String pt, MapEntryController controller) {
        // The bound comes from the centre point and radius, and the same point and radius are also
        // set on the parser.
        MapBound mapBound = LaunchModeHelper.computeMapBound(new Point(ptX, ptY), r);
        HashMap<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("from", "push");
        // "pt" is forwarded only when the bundle had it.
        if (pt != null) {
            extraParams.put("pt", pt);
        }
        // The search runs only when controller.isIdle() returns false; otherwise the method
        // returns without searching.
        if (!controller.isIdle()) {
            PoiSearchParser searchManager = new PoiSearchParser(controller, LaunchModeHelper.LaunchMode.NORMAL_MAP_MODE);
            searchManager.setBound(mapBound);
            searchManager.setCenter(new Point(ptX, ptY));
            searchManager.setRadius(r);
            searchManager.setExtraParams(extraParams);
            searchManager.parseKeyword(keyword);
        }
    }
}

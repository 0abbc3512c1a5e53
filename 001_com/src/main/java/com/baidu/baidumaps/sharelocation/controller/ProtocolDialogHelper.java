/*
 * Shows a notice dialog whose text and link come from the share-location service, and opens the
 * link in a web shell page when the user confirms. The service response is read from the "ret"
 * entry of the request Bundle and parsed twice, because the first parse yields an alert field that
 * itself holds JSON. The activity is held through a weak reference, and no dialog is shown once it
 * is gone or finishing.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.sharelocation.object.parser.AlertParser;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ProtocolDialogHelper {

    /**
     * Fallback link used when the response is missing or unparseable, or when it carries an empty
     * or invalid url.
     */
    private static final String DEFAULT_URL = "http://mobile.example/map/";
    private WeakReference<Activity> activityRef;
    public ProtocolDialogHelper(Activity activity) {
        this.activityRef=new WeakReference<Activity>(activity);
    }

    public void showProtocolDialog() {
        Bundle param = new Bundle();
        param.putString("type", "protocol");

        ShareLocationManager shareManager = ShareLocationManager.getInstance();
        // Nothing is shown when this call returns false.
        if (shareManager.stopShare(param)) {
            AlertInfo alertInfo = null;
            String alert = null;
            String responseStr = param.getString("ret");
            String url=null;
            try {
                JSONObject json = new JSONObject(responseStr);
                alertInfo = new AlertParser().parse(json);
                alert=alertInfo.alert;
                // The first parse's alert text is itself JSON; the second parse yields the message
                // text and the link.
                json = new JSONObject(alert);
                alertInfo = new AlertParser().parse(json);
                alert=alertInfo.alert;
                url = alertInfo.url;

                if (url==null || url.length()<=0 || !URLUtil.isValidUrl(url)){
                    url = DEFAULT_URL;
                }
            } catch (Exception e) {
                // The dialog is still shown here, with alert either null or holding the
                // first-level text, depending on which step threw.
                url = DEFAULT_URL;
            }
            final String finalurl = url;

            Activity activity=this.activityRef.get();
            if (activity!=null && !activity.isFinishing()){
                new AlertDialog.Builder(activity)
                        .setMessage(alert)
                        .setTitle("提示")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        openWebShell(finalurl);

                                    }

                                }).setNegativeButton("取消",null).create().show();
            }
        }
    }

    /**
     * Starts the web shell with the application instance, passing the link inside a nested Bundle.
     * A page-start timestamp is recorded just before the launch.
     */
    protected void openWebShell(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("placedeepurl", url);
        Intent webShellIntent = new Intent();
        webShellIntent.setAction("baidumaps.intent.action.WEBSHELL");
        webShellIntent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
        PageTimerImpl.getInstance().onPageStart("WebShellPG", System.currentTimeMillis());
        TaskManagers.get().startIntent(BaiduMapApplication.getInstance(), webShellIntent);
    }
}

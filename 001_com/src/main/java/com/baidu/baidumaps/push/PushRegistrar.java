/*
 * Connects the account manager to the push service. register makes the singleton the
 * AccountManager listener. onStatusChanged stores the push token on event 1 and starts push if the
 * user has it enabled, or stops push on event 0 once a token and user id are known. startPush and
 * resumePush both start the service only when a token is stored. onPushMessage handles bind and
 * unbind results by passing the user id with flag 1 or 0 to AccountManager. registerReceiver
 * listens for a connectivity broadcast while there is no token; when the SIM is ready it
 * re-registers and refreshes the account connection on a background thread.
 */
package com.baidu.baidumaps.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.platform.comapi.account.AccountListener;
import com.baidu.platform.comapi.account.AccountManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrar implements AccountListener{

    public Context context;
    /**
     * Created with the first Context passed; later calls ignore their context argument until
     * release sets this back to null.
     */
    private static PushRegistrar instance = null;
    /**
     * userId and pushToken are static, so they outlive release() and a new instance sees the
     * earlier token.
     */
    private static String userId = "";
    private static String pushToken = "";
    private BroadcastReceiver connectivityReceiver;

    public static PushRegistrar getInstance(Context context) {
        if (instance == null) {
            instance = new PushRegistrar(context);
        }
        return instance;
    }

    private PushRegistrar(Context context){
        this.context = context;
    }

    public static void register(Context context){
        AccountManager.getInstance().setListener(PushRegistrar.getInstance(context));
    }

    /**
     * When push is enabled, enables AccountManager and calls isReady and isLoggedIn, discarding
     * their results; otherwise it disables AccountManager.
     */
    public static void updateConnection(Context context) {
        if (PushSettings.getInstance(context).isPushEnabled()) {
            AccountManager.getInstance().setEnable(true);
            AccountManager.getInstance().isReady();
            AccountManager.getInstance().isLoggedIn();
        } else {
            AccountManager.getInstance().setEnable(false);
        }
    }

    public static void release(){
        AccountManager.getInstance().clearListener();
        instance = null;
    }
    
    public void startPush() {
        startWork(0);
    }
    
    public void resumePush() {
        startWork(1);
    }

    // status is not used; push is only started once a token is known
    private void startWork(int status) {
        if (pushToken != null && !pushToken.equals("")) {
            // The application context is passed with the constant 1 and the stored token.
            PushManager.startWork(context.getApplicationContext(),
                                  1,
                                  pushToken);
        }
    }

    public void stopPush() {
        PushManager.stopWork(context.getApplicationContext());
    }

    public void onPushMessage(Intent intent) {
        String method = intent.getStringExtra("method");
        // The code is read from the "error_msg" extra, and a missing extra counts as 0, which is
        // treated as success.
        int errorCode = intent.getIntExtra("error_msg", 0);
        // The content bytes are decoded with the platform default charset.
        String content = new String(intent.getByteArrayExtra("content"));
        if (errorCode == 0 && "method_bind".equals(method)) {
            // userId is overwritten even when parsing returns null; in that case setUserInfo is
            // skipped.
            userId = parseUserId(content);
            if (userId != null) {
                AccountManager.getInstance().setUserInfo(userId, 1);
            }
        } else if ("method_unbind".equals(method)) {
            AccountManager.getInstance().setUserInfo(userId, 0);
        }
    }
    private String parseUserId(String content){
        String strUserID = null;
        try{
            // Reads response_params.user_id and returns null on any JSON failure.
            strUserID = new JSONObject(content).getJSONObject("response_params").getString("user_id");
        } catch(JSONException e) {}
        return strUserID;
    }

    public void unregisterReceiver(){
        try {
            //取消网络注册
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStatusChanged(String result, int eventType) {
        
        switch(eventType){
        case 0:
            // Push stops only when both the token and the user id are non-empty. Setting userId to
            // null afterwards makes a repeated event 0 do nothing until the next bind.
            if (pushToken != null && !pushToken.equals("") &&
                userId != null && !userId.equals("")) {
                stopPush();
                userId = null;
            }
            break;
            
        case 1:
            // Stored as given even when null or empty, in which case startPush does nothing.
            pushToken = result;
            if(PushSettings.getInstance(context).isPushEnabled()) {
                // 启动push服务
                PushRegistrar.getInstance(context).startPush();
            }

            // Once a token has arrived the connectivity receiver is removed, because
            // registerReceiver only waits while no token exists.
            try{
                //取消注册
                if (connectivityReceiver != null) {
                    context.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }
                //取消检测网络
            } catch (Exception e) {
            }
            break;
            
        default:
            break;
        }
    }
    
    private boolean hasPushToken(){
        return !TextUtils.isEmpty(pushToken);
    }

    /**
     * Does nothing when a token is stored. The receiver object is made once and reused across
     * calls.
     */
    public void registerReceiver(){
        // 创建一个新的连接状态监听器
        if(!hasPushToken()){
            if (connectivityReceiver == null) {
                connectivityReceiver = new BroadcastReceiver(){
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Acts only when NetworkUtils reports the SIM ready. updateConnection runs
                        // on a new thread, so the broadcast callback returns without waiting on
                        // it.
                        if (NetworkUtils.isSimReady(context)) {
                            PushRegistrar.register(context);
                            final Context cxt = context;

                            new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        PushRegistrar.updateConnection(cxt);
                                    }
                                }).start();
                        }
                    }
                };
            }

            try {
                //注册
                IntentFilter filter = new IntentFilter();
                // Listens for this app-defined action string, not the platform's connectivity
                // action.
                filter.addAction("com.baidu.BaiduMap.CONNECTIVIY_CHANGED");
                context.registerReceiver(connectivityReceiver, filter);
            } catch(Exception e) {
            }
        }
    }

}

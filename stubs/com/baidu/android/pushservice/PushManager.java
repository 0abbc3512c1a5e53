// Stand-in for the push SDK (com.baidu.android.pushservice.PushManager) and the push service
// behind it. startWork registers the app under the api key it is given and, as the service does,
// answers with a RECEIVE broadcast (method_bind; content {"response_params":{"user_id","channel_id"}},
// ids made from the key and the device); stopWork unregisters and answers method_unbind. A run
// (a test) hands a message to the service with deliver(): while the app is registered it reaches
// the app's receivers as the MESSAGE broadcast with the payload in the "message" extra (UTF-8 bytes).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class PushManager {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    private static String apiKey;
    private static String userId;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        userId = Long.toString((apiKey + "/" + device).hashCode() & 0xffffffffL);
        String content = "{\"response_params\":{\"user_id\":\"" + userId + "\",\"channel_id\":\""
                + Long.toString(device == null ? 0 : device.hashCode() & 0xffffffffL) + "\"}}";
        answer(context, "method_bind", content);
    }

    public static void stopWork(Context context) {
        if (apiKey != null) {
            apiKey = null;
            answer(context, "method_unbind", "{\"response_params\":{\"user_id\":\"" + userId + "\"}}");
        }
    }

    /** The api key the app registered with, or null when it is not registered. */
    public static String getApiKey() {
        return apiKey;
    }

    /** Pushes a message to the app as the service does; false when the app is not registered. */
    public static boolean deliver(Context context, String message) {
        if (apiKey == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("message", message.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
        return true;
    }

    private static void answer(Context context, String method, String content) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra("method", method);
        intent.putExtra("error_msg", 0);
        intent.putExtra("content", content.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }
}

// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager). No push service
// exists here, so starting and stopping it do nothing and no push broadcast ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }
}
